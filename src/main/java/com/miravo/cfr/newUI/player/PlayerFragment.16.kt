/*
 * Fragment that drives the audio player: it checks the playing radio audio, fetches the listener's
 * like or dislike reaction and the artist for that audio, and sends play analytics. It also pauses
 * or skips whatever radio, podcast or music cast content is active. The reaction request fills
 * isTrackLiked, isTrackDisliked and mArtistDetails. The icon and menu refreshes,
 * handleFollowArtistUI and getCurrentDiscovrArtistId all read that state later, so they reflect
 * the last successful response. The pause methods record why playback stopped in two flags that
 * only other code reads.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.util.Log
import android.widget.ProgressBar
import android.widget.SeekBar
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.clip.analytics.utility.remote.model.faidr.EndedReasonValue
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

/**
 * Deprecation warnings are suppressed for the whole class, which also acts as the listener for
 * audio focus, preference changes, the seek bar and every player session type.
 */
@Suppress("DEPRECATION")
class PlayerFragment : BaseFragment(), AudioManager.OnAudioFocusChangeListener, PreferenceChangeObserver.OnPreferenceChangeListener, SeekBar.OnSeekBarChangeListener, PlayerSampleSession.Listener,
    PlayerRadioStationSession.Listener, PlayerPodcastSession.Listener, PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener {

    /**
     * Null when no radio session is active; every read uses a safe call, so a missing session
     * gives the "other" source and a null station name.
     */
    private var mRadioStationSession: PlayerRadioStationSession? = null
    /**
     * Holds the audio-details subscriptions started by callApiGetReactionStatus.
     */
    private val disposable = CompositeDisposable()
    /**
     * One-shot flag: when true, the next callApiGetReactionStatus reports the source as
     * "scheduled" and clears the flag.
     */
    private var isFirstTrackPlaying: Boolean = false
    private lateinit var analyticsTracker: AnalyticsTracker
    var mStationAudio: JSONObject? = null
    var mMaximizedDurationProgressBar: ProgressBar? = null
    /**
     * After each reaction response at most one of isTrackLiked and isTrackDisliked is true.
     */
    private var isTrackLiked = false
    private var isTrackDisliked = false
    /**
     * Overwritten only when a response carries a non-empty artist list, so an earlier artist stays
     * if a later response has none.
     */
    private var mArtistDetails: ArtistProfileData? = null

    /**
     * Set by pauseCurrentAudio for the SWITCH_TO_ON_DEMAND reason; nothing here resets it.
     */
    private var isPausedByOnDemandSwitch = false
    /**
     * Set by pauseCurrentAudio when no ended reason is given; nothing here resets it.
     */
    private var isPausedByArtistProfile = false

    companion object {
        /**
         * One shared Gson instance for the whole class.
         */
        val gsonInstance: Gson = Gson()

    }

    /**
     * JSONException can come from getBoolean on "is_from_discovr" when that key holds a
     * non-boolean value.
     */
    @Throws(JSONException::class)
    fun callApiGetReactionStatus() {
        // For example, with the flag false, a "PRELOAD" source maps to "ad_break" and "DJ" maps to
        // "dj_talk". Any other value, including a null session, maps to "other".
        val source = if (isFirstTrackPlaying) "scheduled" else {
            when (mRadioStationSession?.source()) {
                "PRELOAD" -> "ad_break"
                "DJ" -> "dj_talk"
                else -> "other"
            }
        }
        // The flag is cleared before the discovr check, so it is used up even when no request is
        // made.
        isFirstTrackPlaying = false
        Log.d("source______________", source.toString())
        val audioId = General.GetText(mStationAudio, "audio_id") ?: ""
        // The request goes out only for audio marked is_from_discovr true that plays during a
        // PRELOAD or DJ segment.
        if (mStationAudio != null && mStationAudio!!.has("is_from_discovr") &&
            mStationAudio!!.getBoolean("is_from_discovr") &&
            (mRadioStationSession?.source() == "PRELOAD" ||
                    mRadioStationSession?.source() == "DJ")) {
            // A detached fragment or a host that is not a BaseActivity stops the call here, before
            // any request.
            if (!isAdded) {
                return
            }
            val activity = activity as? BaseActivity ?: return
            // The request runs on the io scheduler and delivers on the main thread, so the
            // callbacks can update views directly.
            disposable.add(activity.getAuthNetworkClient().getAudioDetails(audioId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    val errorText: String
                    // A response code of -1 is treated as success; anything else shows the
                    // response message in a dialog.
                    if (response != null && response.code == -1) {
                        val data = response.data
                        if (data != null) {
                            if (data.userReaction != null) {
                                // For example, "1" marks the track liked, "2" marks it disliked,
                                // and any other value clears both flags.
                                when (data.userReaction) {
                                    "1" -> {
                                        isTrackLiked = true
                                        isTrackDisliked = false
                                    }
                                    "2" -> {
                                        isTrackLiked = false
                                        isTrackDisliked = true
                                    }
                                    else -> {
                                        isTrackLiked = false
                                        isTrackDisliked = false
                                    }
                                }
                                updateLikeUnlikeIconStates()
                            } else {
                                isTrackLiked = false
                                isTrackDisliked = false
                                updateLikeUnlikeIconStates()
                            }
                            // The first entry of the track's artist list becomes the current
                            // artist.
                            val track = data.track
                            if (track != null) {
                                val artistDetails = track.artistDetails
                                if (artistDetails != null && artistDetails.isNotEmpty()) {
                                    mArtistDetails = artistDetails[0]
                                }
                            }
                            // The menu is refreshed after mArtistDetails is updated, so it sees
                            // the new artist.
                            updateBottomSheetMenu()
                        } else {
                            isTrackLiked = false
                            isTrackDisliked = false
                            updateLikeUnlikeIconStates()
                            updateBottomSheetMenu()
                        }
                        (this@PlayerFragment.activity as BaseActivity?)?.let { act ->
                            analyticsTracker.trackAudioEvent(
                                playLocation = BaseActivity.PlayLocation.RADIO.value,
                                deviceId = act.getDeviceId_2() ?: "" ,
                                audioId = audioId,
                                artistId = mArtistDetails?.id?.toString() ?: "0",
                                duration = (mMaximizedDurationProgressBar?.max ?: 0).toString(),
                                playerState = if (isPlaying()) "radio_active" else "idle",
                                playType = BaseActivity.PlayType.AIRPLAY.value,
                                stationId = mRadioStationSession?.station()?.id.toString(),
                                stationName = mRadioStationSession?.station()?.name,
                                source = source
                            ).let { act.fireTrackingEvent(it,true) }

                            // This sends the same values as the tracker event above. The artist id
                            // falls back to "0" and the duration is the progress bar maximum, or 0
                            // when there is no bar.
                            EventManager.eventModel.eventAudioPlayEvent(
                                BaseActivity.PlayLocation.RADIO.value,
                                act.getDeviceId_2() ?: "" ,
                                audioId,
                                mArtistDetails?.id?.toString() ?: "0",
                                (mMaximizedDurationProgressBar?.max ?: 0).toString(),
                                if (isPlaying()) "radio_active" else "idle",
                                BaseActivity.PlayType.AIRPLAY.value,
                                mRadioStationSession?.station()?.id.toString(),
                                mRadioStationSession?.station()?.name,
                                source,
                                null,
                                null,
                                false
                            )
                        }
                    } else {
                        errorText = response?.message ?: ""
                        AppAlertDialog.show(this@PlayerFragment.activity, errorText)
                    }
                }, Consumer { throwable ->
                    val error = throwable.localizedMessage ?: ""
                    // A failed request shows its message only while the fragment still has an
                    // activity.
                    this@PlayerFragment.activity?.let {
                        AppAlertDialog.show(it, error)
                    }
                })
            )
        }
    }

    /**
     * The follow flag changes only when artistId matches the stored artist. A true status is
     * stored as 1 and a false one as 0.
     */
    fun handleFollowArtistUI(artistId: Int, followStatus: Boolean) {
        mArtistDetails?.let { artist ->
            if (artist.id == artistId) {
                // Copy of the artist details with the updated follow status
                mArtistDetails = artist.copy(isFollowed = if (followStatus) 1 else 0)
            }
        }
    }

    /**
     * Returns the stored artist id only for discovr audio in a radio station context. It returns
     * null otherwise or when no details have loaded yet.
     */
    fun getCurrentDiscovrArtistId(): Int? {
        return if (mStationAudio != null && mStationAudio!!.has("is_from_discovr") &&
            mStationAudio!!.getBoolean("is_from_discovr") && hasRadioStationContext()) {
            mArtistDetails?.id
        } else {
            null
        }
    }

    /**
     * Pause the current audio without an ended reason.
     */
    fun pauseCurrentAudio() {
        // A null reason sets isPausedByArtistProfile and does not end the radio session.
        pauseCurrentAudio(null)
    }

    /**
     * Pause the current audio.
     *
     * @param endedReason Optional reason for why the radio session is being ended for analytics
     */
    fun pauseCurrentAudio(endedReason: EndedReasonValue?) {
        // End the radio station session with the provided reason
        if (endedReason != null && hasRadioStationContext()) {
            // The radio session is ended only when a reason is given and a radio station context
            // exists.
            mRadioStationSession?.endSessionWithReason(endedReason)
        }

        // Set flag to indicate this is an on-demand pause
        if (endedReason == EndedReasonValue.SWITCH_TO_ON_DEMAND) {
            isPausedByOnDemandSwitch = true
        }
        // Reasons other than null and SWITCH_TO_ON_DEMAND set neither flag, but playback is paused
        // in every case.
        when (endedReason) {
            null -> isPausedByArtistProfile = true
        }

        // Pause the current audio
        pause(1)
    }

    /**
     * Skip current track without showing "Next" confirmation popup.
     */
    fun skipCurrentTrackWithoutPopup() {
        // The checks run in the order radio, podcast, then music cast, and the first active match
        // is skipped. Nothing happens while paused or stopped.
        if (hasRadioStationContext() && isPlaying() && !isPaused()) {
            skipRadioStation()
        } else if (hasPodcastEpisodeContext() && isPlaying() && !isPaused()) {
            skipPodcast()
        } else if (hasMusicCastEpisodeContext() && isPlaying() && !isPaused()) {
            skipMusicCastEpisode()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // No action needed when user starts touching seekbar
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // No action needed when user stops touching seekbar
    }

}
