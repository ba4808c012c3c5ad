/*
 * Picks a DJ voiceover clip for a playback event from a cached list of DJ audio entries and wraps
 * it as a TopicUpdate carrying title, artwork, stream link and duration. RefreshAudios fetches the
 * list over the network and SetCachedAudios keeps it in memory and as JSON in shared preferences;
 * GetCachedAudios reloads it from preferences when memory is empty. Consumption is tracked in two
 * sets: app-scope IDs persisted as a comma-joined preference string, and session-scope IDs held
 * only in memory. GetNext loads both caches before searching, so the private lookups can
 * dereference them.
 */
package com.miravo.clip.audio

import android.media.MediaMetadataRetriever
import android.text.TextUtils

import com.miravo.clip.audio.network.DJAudiosCallResponse.Audios
import com.miravo.clip.audio.network.DJAudiosCallResponse.DJAudiosResponse
import com.miravo.clip.audio.network.NetworkClient
import com.miravo.clip.audio.network.NetworkController
import com.miravo.clip.audio.network.NetworkDJAudiosInterface
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object DJAudio {

    private const val DJ_AUDIOS = "DJ_AUDIOS"
    private const val DJ_APP_AUDIOS_CONSUMED = "DJ_APP_AUDIOS_CONSUMED"

    enum class Event {
        AD_BREAK,
        ENABLE_AD_REDUCE_VOICEOVER,
        ENABLE_LIVE_VOICEOVER,
        LIVE_AD_OVERLAY,
        PLAY,
        PLAY_NEW_MUSIC,
        PLAY_TALK_NO_CONTENT,
        RETURN_TO_STREAM,
        WELCOME_AD_REDUCE_VOICEOVER
    }

    enum class Scope {
        app,
        session
    }

    enum class Select {
        random
    }

    enum class Frequency {
        every_time,
        first_time,
        after_first_time
    }

    /**
     * Null until loaded. FindEvent and IsConsumed dereference these with !!, so GetCachedAudios
     * and GetAppAudiosConsumed must run first, as GetNext does.
     */
    private var mDJAudios: DJAudiosResponse? = null
    private var mAppAudiosConsumed: MutableSet<String>? = null
    /**
     * Never persisted and not cleared anywhere here, so session-scope entries stay consumed for
     * the life of the process.
     */
    private val mSessionAudiosConsumed: MutableSet<String> = HashSet()

    @JvmStatic
    fun GetNext(event: Event?, commercialFree: Boolean, title: String?, subTitle: String?, pad: Boolean): TopicUpdate? {
        // Once created, the update is returned even if a later step fails
        var update: TopicUpdate? = null
        // With no list in memory or preferences, no search happens and null is returned.
        if (GetCachedAudios()) {
            GetAppAudiosConsumed()
            try {
                val next = FindNext(event, commercialFree)
                if (next != null) {
                    val audio = JSONObject()
                    audio.put("song_detail_track_name", title).put("title", title)
                    audio.put("song_detail_artist_name", subTitle).put("subtitle", subTitle)
                    audio.put("album_art_url", next.imageUrl)
                    // An empty select takes the first link. "random" draws an index from
                    // General.Random. Any other select string makes Select.valueOf throw; the
                    // catch below then returns null.
                    val link = if (TextUtils.isEmpty(next.select)) {
                        next.links[0]
                    } else if (Select.valueOf(next.select) == Select.random) {
                        next.links[General.Random(0, next.links.size - 1)]
                    } else {
                        null
                    }
                    if (TextUtils.isEmpty(link)) {
                        return null
                    }
                    // Duration metadata is in milliseconds; padding adds 1000 before truncating to
                    // whole seconds. For example, 4500 ms with pad gives 5500 ms, stored as 5. A
                    // missing or unparsable duration counts as 0.
                    val mmr = MediaMetadataRetriever()
                    try {
                        mmr.setDataSource(link, HashMap())
                        audio.put(
                            "track_length",
                            TimeUnit.MILLISECONDS.toSeconds((if (pad) 1000 else 0) + (mmr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0))
                        )
                    } finally {
                        mmr.release()
                    }
                    val file = JSONObject()
                    file.put("file_url", link)
                    audio.put("feed", file)
                    val topicUpdate = CreateTopicUpdate(audio)
                    update = topicUpdate
                    // Both times are epoch seconds stored as strings; the end is the start plus
                    // track_length. For example, a start of 1000 with a length of 5 gives "1005".
                    topicUpdate.mStartTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
                    topicUpdate.mEndTime = (
                            (topicUpdate.mStartTime?.toLongOrNull() ?: 0) +
                            (General.GetText(topicUpdate.mAudio, "track_length")?.toIntOrNull() ?: 0)
                    ).toString()
                    General.Log.d(topicUpdate.toJSON().toString())
                    // App-scope IDs are marked consumed and persisted unless their frequency is
                    // `every_time`. In session scope only `first_time` entries are recorded, so the
                    // other frequencies stay eligible.
                    when (Scope.valueOf(next.scope)) {
                        Scope.app -> {
                            // Frequency strings may use hyphens, so "after-first-time" maps to
                            // after_first_time.
                            if (Frequency.valueOf(next.freq.replace('-', '_')) != Frequency.every_time) {
                                mAppAudiosConsumed!!.add(next.id)
                                SetAppAudiosConsumed()
                            }
                        }
                        else -> {
                            when (Frequency.valueOf(next.freq.replace('-', '_'))) {
                                Frequency.first_time -> {
                                    mSessionAudiosConsumed.add(next.id)
                                }

                                else -> {
                                }
                            }
                        }
                    }
                    return topicUpdate
                }
            } catch (ignored: Exception) {
            }
        }
        return update
    }

    private fun CreateTopicUpdate(audio: JSONObject): TopicUpdate =
        TopicUpdate("Clipstream", "confirmation", "DJ", true, null, null, null, null, false, "genre", "dj", null, audio, false, null)

    private fun FindNext(event: Event?, commercialFree: Boolean): Audios? {
        // All app-scope entries are tried before session-scope ones. Within a scope, every_time is
        // tried before first_time, then after_first_time. The first matching entry in list order
        // wins.
        return FindScope(event, commercialFree, Scope.app) ?: FindScope(event, commercialFree, Scope.session)
    }

    private fun FindScope(event: Event?, commercialFree: Boolean, scope: Scope): Audios? {
        return FindEvent(event, commercialFree, Frequency.every_time, scope) ?: FindEvent(event, commercialFree, Frequency.first_time, scope) ?: FindEvent(event, commercialFree, Frequency.after_first_time, scope)
    }

    private fun FindEvent(event: Event?, commercialFree: Boolean, frequency: Frequency, scope: Scope): Audios? {
        mDJAudios!!.audios.forEach { dj ->
            try {
                // Entries whose event, freq or scope names are not enum constants throw in valueOf
                // and are skipped. Because valueOf never yields null, a null event matches no
                // entry. An entry also needs the same commercialFree flag, at least one link, and
                // an ID not yet consumed.
                if (Event.valueOf(dj.event) == event && dj.commercialFree == commercialFree && Frequency.valueOf(dj.freq.replace('-', '_')) == frequency && Scope.valueOf(dj.scope) == scope && dj.links.size > 0 && !IsConsumed(dj.id)) {
                    return dj
                }
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    private fun IsConsumed(id: String?): Boolean {
        // An ID counts as consumed if it is in either the app set or the session set.
        return mAppAudiosConsumed!!.contains(id) || mSessionAudiosConsumed.contains(id)
    }

    fun RefreshAudios(djAudioCallback: IDJAudioCallback?) {
        NetworkController(NetworkClient.create("https://storage.googleapis.com/cfr-assets/dj/", Preferences.GetContext()))
            .pullListOfDJAudios(object : NetworkDJAudiosInterface {
                // A successful fetch replaces both the in-memory and the stored copy.
                override fun onDJAudiosResult(djAudios: DJAudiosResponse) {
                    SetCachedAudios(djAudios)
                    djAudioCallback?.onDJAudiosRefreshed()
                }

                // On failure the stored preference copy is loaded instead. The callback fires on
                // both paths, so callers cannot tell whether the list is fresh.
                override fun onDJAudiosException(error: Throwable) {
                    GetCachedAudios()
                    djAudioCallback?.onDJAudiosRefreshed()
                }
            })
    }

    internal fun SetCachedAudios(djAudios: DJAudiosResponse?) {
        // A null response is ignored, so the previous cache stays in place.
        if (djAudios != null) {
            mDJAudios = djAudios
            Preferences.SetSharedPreference(DJ_AUDIOS, Gson().toJson(djAudios))
        }
    }

    internal fun GetCachedAudios(): Boolean {
        // Preferences are read only while memory is empty. A missing preference leaves the list
        // null, and the method returns false.
        if (mDJAudios == null) {
            mDJAudios = Gson().fromJson(Preferences.GetSharedPreference(DJ_AUDIOS, null), DJAudiosResponse::class.java)
        }
        return mDJAudios != null
    }

    private fun SetAppAudiosConsumed() {
        // An empty set is stored as a null preference rather than an empty string.
        if (mAppAudiosConsumed == null || mAppAudiosConsumed!!.size == 0) {
            Preferences.SetSharedPreference(DJ_APP_AUDIOS_CONSUMED, null)
        } else {
            Preferences.SetSharedPreference(DJ_APP_AUDIOS_CONSUMED, TextUtils.join(",", mAppAudiosConsumed!!.toTypedArray()))
        }
    }

    private fun GetAppAudiosConsumed() {
        if (mAppAudiosConsumed == null) {
            val saved = Preferences.GetSharedPreference(DJ_APP_AUDIOS_CONSUMED, null)
            // The saved string is split on commas with any surrounding whitespace, and trailing
            // empty pieces are dropped. For example, "a, b," becomes {a, b}.
            mAppAudiosConsumed = if (saved == null) HashSet() else HashSet(saved.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() })
        }
    }
}
