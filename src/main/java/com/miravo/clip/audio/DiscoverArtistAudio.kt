/*
 * Turns the user's selected artists into a stored preload list of audio ids and serves random
 * picks from it. The artist catalogue is read in initialize into a companion-level payload shared
 * by every instance; load filters it by the selection stored under the resolved key and writes the
 * result as JSON to the "preloads_artist" preference. getNext picks a random artist and audio id
 * and requests it through AudioUtil, which answers in onAudioResult or onAudioException; both
 * report to the IDiscoverArtistAudioCallback, with null meaning no audio was produced.
 * audioChanged removes an id from the list, and a change to the selection preference rebuilds it.
 * Calls are expected in the order initialize, load, close.
 */
package com.miravo.clip.audio

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.util.Log

import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAudioModelCallback
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

class DiscoverArtistAudio : IAudioModelCallback, PreferenceChangeObserver.OnPreferenceChangeListener {
    private var mKey: String? = null
    /**
     * Artist id of the most recent request sent by getNext, copied into the result under
     * DISCOVER_ARTIST_ID.
     */
    private var mId: String? = null
    private var mDiscoverArtistAudioCallback: IDiscoverArtistAudioCallback? = null
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null

    /**
     * Fills the genre and audio id into a TopicUpdate whose other arguments are fixed; both the
     * request in getNext and the reported result in onAudioResult are built here.
     */
    private fun createTopicUpdate(
        Genre: String?,
        audioId: String?
    ): TopicUpdate {
        return TopicUpdate(
            "Clipstream",
            "confirmation",
            "PRELOAD",
            true,
            null,
            null,
            null,
            null,
            false,
            "genre",
            Genre,
            audioId,
            null,
            false,
            null
        )
    }

    fun initialize(discoverArtistAudioCallback: IDiscoverArtistAudioCallback?) {
        // Reloads the shared payload from preferences, so every instance sees what the latest
        // initialize read; it is null when nothing is cached.
        mDiscoverArtistPayload = GetCachedAudiosPayload()
        mDiscoverArtistAudioCallback = discoverArtistAudioCallback
    }

    fun load(key: String?) {
        // The key must be set before preload and registration, since both resolve the selection
        // preference from it.
        mKey = key
        preload()
        registerSharedPreferenceChangeListener()
    }

    fun close() {
        // The observer is dereferenced with !! and is only created in load, so close must follow a
        // load.
        unregisterSharedPreferenceChangeListener()
        mKey = null
    }

    private fun preload() {
        // Without a payload or key nothing is written, leaving any earlier preload list in place.
        if (mDiscoverArtistPayload != null && mKey != null) {
            try {
                val artists = JSONArray()
                // The outer loop keeps selection order, and each selected id is matched against
                // every payload artist, so duplicate ids in the payload give duplicate entries.
                for (id in GetSelected(mKey)) {
                    for (artist in mDiscoverArtistPayload!!.artists) {
                        if (artist.id == id) {
                            val artistObject = JSONObject()
                            artistObject.put("id", id)
                            artistObject.put("genre", artist.stationFormat.label)
                            val audioIds = JSONArray()
                            // toInt throws on a non-numeric id, which aborts the whole rebuild
                            // through the catch and leaves the stored list unchanged.
                            for (audioId in artist.audioIds) audioIds.put(audioId.toInt())
                            artistObject.put("audio_ids", audioIds)
                            artists.put(artistObject)
                        }
                    }
                }
                // Example: selection ["7"] with artist 7 holding ids "1" and "2" stores
                // {"artists":[{"id":"7","genre":...,"audio_ids":[1,2]}]}; when nothing matches,
                // the preference is set to null.
                if (artists.length() > 0) {
                    Preferences.SetSharedPreference(
                        "preloads_artist",
                        JSONObject().put("artists", artists).toString()
                    )
                } else Preferences.SetSharedPreference(
                    "preloads_artist",
                    null
                )
            } catch (e: Exception) {
                // Ignored
            }
        }
    }

    /**
     * Removes the given audio_id from every artist's audio_ids in the stored list, at most one
     * occurrence per artist; artists left with no ids stay in the list.
     */
    fun audioChanged(audio: JSONObject) {
        try {
            if (audio.has("audio_id")) {
                val id = General.GetText(audio, "audio_id")
                val preloads =
                    Preferences.GetSharedPreference("preloads_artist", null)
                if (preloads != null) {
                    val preloadsJson = JSONObject(preloads)
                    val artists = preloadsJson.getJSONArray("artists")
                    for (i in 0 until artists.length()) {
                        val artistsAudioIDArtistName = artists.getJSONObject(i).getJSONArray("audio_ids")
                        for (j in 0 until artistsAudioIDArtistName.length()) {
                            // getString returns a stored integer as text, so an id "42" matches
                            // the 42 written by preload.
                            if (artistsAudioIDArtistName.getString(j) == id) {
                                artistsAudioIDArtistName.remove(j)
                                break
                            }
                        }
                    }
                    Preferences.SetSharedPreference(
                        "preloads_artist", preloadsJson.toString()
                    )
                }
            }
        } catch (e: Exception) {
            // Ignored
        }
    }

    /**
     * Same check as getNext without picking or requesting anything, but a miss still rebuilds the
     * preload list.
     */
    fun hasNext(): Boolean {
        return getNext(true)
    }

    fun getNext(): Boolean {
       return getNext(false)
    }

    private fun getNext(peek: Boolean): Boolean {
        if (mDiscoverArtistPayload != null) {
            // Only a payload flagged live serves audio; otherwise the result is false and
            // preferences are not touched.
            if (mDiscoverArtistPayload!!.live) {
                try {
                    val preloads =
                        Preferences.GetSharedPreference("preloads_artist", null)
                    if (preloads != null) {
                        val preloadsJson = JSONObject(preloads)
                        val artists = preloadsJson.getJSONArray("artists")
                        if (artists.length() > 0) {
                            // Only the one randomly drawn artist is checked, so with one artist
                            // holding ids and another holding none, the result depends on which is
                            // drawn.
                            val artist =
                                artists.getJSONObject(General.Random(0, artists.length() - 1))
                            val audioIds = artist.getJSONArray("audio_ids")
                            if (audioIds.length() > 0) {
                                if (!peek) {
                                    val audioId =
                                        audioIds.getString(General.Random(0, audioIds.length() - 1))
                                    val topicUpdate =
                                        createTopicUpdate(artist.getString("genre"), audioId)
                                    // mId is set before the request so onAudioResult can attach
                                    // it; AudioUtil.GetAudio answers on this object's callbacks.
                                    mId = artist.getString("id")
                                    AudioUtil.GetAudio(topicUpdate, this)
                                }
                                return true
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Ignored
                }
                // Reached on a missing, empty or unreadable list or an artist with no ids;
                // rebuilding from the selection refills ids that audioChanged removed, so a later
                // call can succeed.
                preload()
            }
        }
        return false
    }

    // IAudioModelCallback
    override fun onAudioResult(result: String?) {
        // An empty result and any exception both report null to the callback; otherwise the
        // stream's duration is measured before the audio is reported.
        try {
            Log.d("DISCDBG5","result: $result")
            if (mDiscoverArtistAudioCallback != null) {
                if (TextUtils.isEmpty(result)) {
                    mDiscoverArtistAudioCallback!!.onDiscoverArtistAudioNext(null)
                } else {
                    val audio = JSONObject(result)
                    // The retriever opens feed.stream_url to read its duration in milliseconds and
                    // is released in finally, even when setDataSource throws.
                    val mmr = MediaMetadataRetriever()
                    val durationStr = try {
                        val streamUrl = audio.getJSONObject("feed").getString("stream_url")

                        Log.d("DISCDBG5","url: $streamUrl")
                        mmr.setDataSource(streamUrl, HashMap<String, String>())
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    } finally {
                        mmr.release()
                    }
                    Log.d("DISCDBG5","duration: $durationStr")
                    // Example: "215000" ms becomes 215 seconds; a missing or non-numeric duration
                    // becomes 0.
                    audio.put(
                        "track_length",
                        TimeUnit.MILLISECONDS.toSeconds(durationStr?.toLongOrNull() ?: 0)
                    )
                    audio.put(DISCOVER_ARTIST_ID, mId)
                    val topicUpdate = createTopicUpdate(
                        General.GetText(audio, "track_genre"),
                        General.GetText(audio, "audio_id")
                    )
                    topicUpdate.mAudio = audio
                    // Start and end are epoch seconds held as strings, with end = start +
                    // track_length; a start of 1000 and a length of 215 give "1215".
                    topicUpdate.mStartTime =
                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString() + ""
                    topicUpdate.mEndTime = ((topicUpdate.mStartTime?.toLongOrNull() ?: 0) + (General.GetText(topicUpdate.mAudio, "track_length")?.toIntOrNull() ?: 0))
                        .toString() + ""
                    if (mDiscoverArtistAudioCallback != null) {
                        mDiscoverArtistAudioCallback!!.onDiscoverArtistAudioNext(topicUpdate)
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("DISCDBG5","onAudioResult exception: " + ex.message)
            ex.printStackTrace()
            if (mDiscoverArtistAudioCallback != null) {
                mDiscoverArtistAudioCallback!!.onDiscoverArtistAudioNext(null)
            }
        }
    }

    override fun onAudioException(e: Exception?, audioIDArtistName: String?) {
        // The failed id is dropped from the preload list only while the network is up, so ids that
        // failed offline stay available for later picks.
        if (Network.IsNetworkAvailable()) {
            try {
                audioChanged(JSONObject().put("audio_id", audioIDArtistName))
            } catch (ex: Exception) {
                // Ignored
            }
        }
        if (mDiscoverArtistAudioCallback != null) {
            mDiscoverArtistAudioCallback!!.onDiscoverArtistAudioNext(null)
        }
    }

    private fun registerSharedPreferenceChangeListener() {
        val keys : MutableSet<String> = HashSet()
        // Observes only this instance's resolved selection key.
        keys.add(ResolveSelectedKey(mKey))
        mPreferenceChangeObserver =
            PreferenceChangeObserver(Preferences.GetContext(),  keys, this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        mPreferenceChangeObserver!!.unregisterListener()
    }

    // OnPreferenceChangeListener
    override fun onPreferenceChanged(key: String, newValue: String) {
        // Rebuilds the preload list whenever the selection for the current key changes.
        if (key == ResolveSelectedKey(mKey)) {
            preload()
        }
    }

    companion object {
        // Audio source constants
        const val AUDIO_SOURCE_DISCOVER_ARTIST = "_DISCOVER_ARTIST"

        /**
         * Key under which onAudioResult stores the requesting artist id in the audio JSON.
         */
        const val DISCOVER_ARTIST_ID = "discover_artist_id"

        // Preferences
        private const val DISCOVER_ARTIST_AUDIOS = "DISCOVER_ARTIST_AUDIOS"
        private const val DISCOVER_ARTIST_AUDIOS_SELECTED = "DISCOVER_ARTIST_AUDIOS_SELECTED"

        // Active Discover Artist Audios payload, read from preferences
        private var mDiscoverArtistPayload: DiscoverArtist.Payload? = null

        /**
         * Serializes with Gson into the same preference SetCachedAudios writes raw; a null payload
         * leaves the stored value as it is.
         */
        private fun SetCachedAudiosPayload(discoverArtistPayload: DiscoverArtist.Payload?) {
            if (discoverArtistPayload != null) {
                Preferences.SetSharedPreference(
                    DISCOVER_ARTIST_AUDIOS,
                    Gson().toJson(discoverArtistPayload)
                )
            }
        }

        /**
         * Gson returns null when the preference is absent, and malformed JSON throws out of
         * initialize.
         */
        private fun GetCachedAudiosPayload(): DiscoverArtist.Payload? {
            return Gson()
                .fromJson(
                    Preferences.GetSharedPreference(DISCOVER_ARTIST_AUDIOS, null),
                    DiscoverArtist.Payload::class.java
                )
        }

        fun SetCachedAudios(discoverArtistAudios: String?) {
            Preferences.SetSharedPreference(DISCOVER_ARTIST_AUDIOS, discoverArtistAudios)
        }

        fun GetCachedAudios(): String? {
            return Preferences.GetSharedPreference(DISCOVER_ARTIST_AUDIOS, null)
        }

        /**
         * Rewrites the list without id, then appends it when checked, so an id never repeats and
         * re-checking moves it to the end: ["a","b"] with "a" checked gives ["b","a"]. The
         * returned list is read back from preferences.
         */
        fun SetSelected(key: String?, id: String?, checked: Boolean): List<String> {
            val artists = JSONArray()
            for (artist in GetSelected(key)) {
                if (artist!=id) artists.put(artist)
            }
            if (checked) artists.put(id)
            SetSelectedJSON(key, artists)
            return GetSelected(key)
        }

        /**
         * Stores null and returns the resulting empty list.
         */
        fun ClearSelected(key: String?): List<String> {
            SetSelectedJSON(key, null)
            return GetSelected(key)
        }

        fun GetSelected(key: String?): List<String> {
            val selected: MutableList<String> = ArrayList()
            val artists = GetSelectedJSON(key)
            // An element that getString rejects stops the reading, and the entries gathered before
            // it are kept.
            try {
                for (i in 0 until artists.length()) selected.add(artists.getString(i))
            } catch (ex: Exception) {
                // Ignored
            }
            return selected
        }

        private fun SetSelectedJSON(key: String?, selectedArtists: JSONArray?) {
            if (selectedArtists != null) Preferences.SetSharedPreference(
                ResolveSelectedKey(key), selectedArtists.toString()
            ) else Preferences.SetSharedPreference(
                ResolveSelectedKey(key), null
            )
        }

        private fun GetSelectedJSON(key: String?): JSONArray {
            val selectedArtists = JSONArray()
            try {
                val selectedArtistsJSON: String? = Preferences.GetSharedPreference(
                    ResolveSelectedKey(key), null
                )
                // Missing, empty or unparsable values all yield an empty array.
                if (!TextUtils.isEmpty(selectedArtistsJSON)) return JSONArray(selectedArtistsJSON)
            } catch (e: Exception) {
                // Ignored
            }
            return selectedArtists
        }

        /**
         * Example: "home" gives "home_DISCOVER_ARTIST_AUDIOS_SELECTED"; a null or empty key gives
         * the bare constant.
         */
        fun ResolveSelectedKey(key: String?): String {
            return (if (TextUtils.isEmpty(key)) "" else "${key}_") + DISCOVER_ARTIST_AUDIOS_SELECTED
        }

    }
}
