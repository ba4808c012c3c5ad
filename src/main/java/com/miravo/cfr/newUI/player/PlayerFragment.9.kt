/*
 * Drives the player screen for four kinds of audio: radio stations, podcast episodes, music
 * stations and music-cast episodes. resume() and stop() check which context is active, radio
 * first, and pass the call to the matching session object, then reset or refresh the shared
 * controls. A listening-time tracker holds the current track's id, type and duration and reports
 * its start, progress, duration corrections and end to CoverContentSessionManager. Two timers
 * share the UI: a loading spinner that disables the buttons and hides itself after a timeout, and
 * a preload countdown for radio tracks. mCanPlay is cleared for the whole of stop(), so a resume()
 * that arrives during teardown is ignored.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.clip.analytics.utility.remote.model.faidr.EndedReasonValue
import com.miravo.clip.audio.CoverContentSessionManager
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements the listener interfaces for audio focus, preference changes, seek bar changes and all
 * five session types, so this one fragment receives callbacks from every playback source.
 */
class PlayerFragment constructor() : BaseFragment(), AudioManager.OnAudioFocusChangeListener, PreferenceChangeObserver.OnPreferenceChangeListener, SeekBar.OnSeekBarChangeListener, PlayerSampleSession.Listener, PlayerRadioStationSession.Listener, PlayerPodcastSession.Listener, PlayerMusicStationSession.Listener, PlayerMusicCastSession.Listener {
    private var mMusicCastSession: PlayerMusicCastSession? = null

    private var mMusicStationSession: PlayerMusicStationSession? = null

    private var mPodcastSession: PlayerPodcastSession? = null

    private var mRadioStationSession: PlayerRadioStationSession? = null

    private val TAG: String = PlayerFragment::class.java.simpleName

    /**
     * Only ever reset to false here, in stop().
     */
    private var isPausedByOnDemandSwitch: Boolean = false

    private var mCanGoBack: Boolean = false

    private var mCanGoForward: Boolean = false

    /**
     * Guards resume(). stop() clears it first and sets it again as its last step.
     */
    private var mCanPlay: Boolean = false

    /**
     * The fields from here to mLastListeningTimeUpdate describe the one track being tracked. They
     * are filled in together by startTrackingListeningTime and cleared together by
     * stopTrackingListeningTime.
     */
    private var mCurrentTrackAudioId: String? = null

    private var mCurrentTrackDuration: Long = 0L

    private var mCurrentTrackListeningTime: Long = 0L

    private var mCurrentTrackStartTime: Long = 0L

    private var mCurrentTrackType: String? = null

    private var mIsTrackingListeningTime: Boolean = false

    private var mLastListeningTimeUpdate: Long = 0L

    /**
     * Preload countdown state. cancelPlayingPreloadCountdown zeroes the two counters unless it is
     * told not to.
     */
    private var mPlayingPreloadCountDownTimer: CountDownTimer? = null

    private var mPlayingPreloadMillisecondsElapsed: Long = 0L

    private var mPlayingPreloadMillisecondsRemaining: Long = 0L

    /**
     * Holds only the spinner's 15-second timeout, so setProgressBarVisibility can cancel a pending
     * timeout before it arms a new one.
     */
    private var mProgressBarHandler: Handler? = null

    private var mSkip: ImageView? = null

    private var mMaximizedDurationProgressBar: ProgressBar? = null

    private var mMaximizedDurationProgressElapsed: TextView? = null

    private var mMaximizedDurationProgressRemaining: TextView? = null

    private var mMaximizedDurationSeekBar: SeekBar? = null

    private var mMinimizedDetailsText: TextView? = null

    private var mMinimizedSourceText: TextView? = null

    private var mPlayPause: ImageView? = null

    private var mProgressBar: ProgressBar? = null

    private var mStationAudio: JSONObject? = null

    private var mThumbnail: ImageView? = null

    /**
     * At 0 the throttle check always passes, so every qualifying position update is reported.
     */
    private val LISTENING_TIME_UPDATE_THROTTLE_MS: Long = 0L

    fun resume() {
        Timber.tag(TAG).d("resume called mCanPlay " + mCanPlay)
        android.util.Log.d("AutoP01", "PlayerFragment.resume() called. mCanPlay=" + mCanPlay)
        // Because of short-circuit evaluation, audio focus is requested only when mCanPlay is
        // already true.
        if (mCanPlay && requestAudioFocus()) {

            if (mPlayPause != null) {
                mPlayPause?.setTag(3)
            }

            onAudioStarted()

            // The contexts are checked in this order. A music-station context has no branch of its
            // own, so it falls through to the final else, which only refreshes state.
            if (hasRadioStationContext()) {
                Timber.tag(TAG).d("hasRadioStationContext called mRadioStationSession " + mRadioStationSession)
                if (mRadioStationSession != null) {
                    mRadioStationSession?.resumeRadioStation()

                    unduck()

                    setPausedHandler()

                    val trackLength: Long
                    // track_length is read as seconds, and a missing or non-numeric value becomes
                    // 0.
                    val trackLengthStr = General.GetText(mStationAudio, "track_length", "0")
                    trackLength = (trackLengthStr?.toLongOrNull()) ?: 0L

                    // The countdown resumes with whatever is left of the track. For example, with
                    // track_length "180" and 30000 ms elapsed it restarts at 150000 ms. The
                    // argument is computed before startPlayingPreloadCountdown resets the elapsed
                    // counter.
                    startPlayingPreloadCountdown(
                            TimeUnit.SECONDS.toMillis(trackLength)
                                    - mPlayingPreloadMillisecondsElapsed)
                }
            } else if (hasPodcastEpisodeContext()) {
                if (mPodcastSession != null) {
                    mPodcastSession?.resumePodcastEpisode()
                }

                // Podcasts show the seek bar; music-cast episodes hide it below.
                mMaximizedDurationSeekBar?.visibility = View.VISIBLE

                setPausedHandler()

                updateState()
            } else if (hasMusicCastEpisodeContext()) {
                if (mMusicCastSession != null) {
                    mMusicCastSession?.resumeMusicCastEpisode()
                }

                mMaximizedDurationSeekBar?.visibility = View.INVISIBLE

                setPausedHandler()

                updateState()

            } else {
                Timber.tag(TAG).d("No context resume called")
                updateState()
            }
        }
    }

    private fun startTrackingListeningTime(
        audioId: String,
        type: String,
        durationSeconds: Long,
        trackName: String = ""
    ) {
        // The previous track is closed first, so its end time and final duration are reported
        // before its id is overwritten.
        stopTrackingListeningTime()

        mCurrentTrackAudioId = audioId
        mCurrentTrackType = type
        mCurrentTrackDuration = durationSeconds
        mIsTrackingListeningTime = true

        // Radio tracks pass the station audio's trace value. Other tracks pass a text built from
        // the audio id.
        val playbackCallTime =
            if (hasRadioStationContext() && mStationAudio != null) {
                General.GetText(mStationAudio, "trace") ?: ""
            } else {
                "-- Placeholder Audio ID: $audioId"
            }

        CoverContentSessionManager.trackTrackPlayed(
                audioId,
                type,
                durationSeconds,
                0L,
                trackName,
                playbackCallTime
        )

        Log.d(TAG, "Started tracking listening time for $type audio_id=$audioId duration=${durationSeconds}s title=$trackName")

    }

    /**
     * Does nothing unless a track is being tracked, so calling it twice, or before any start, is
     * harmless.
     */
    private fun stopTrackingListeningTime() {
        if (mIsTrackingListeningTime && mCurrentTrackAudioId != null) {
            val audioId = mCurrentTrackAudioId
            val type = mCurrentTrackType

            if (audioId != null && type != null) {

                CoverContentSessionManager.updateTrackEndedAt(audioId, type)

                // The station's track_length wins when it is positive and differs from the stored
                // duration. For example, a stored 0 with track_length "200" gives 200, which is
                // then reported. A stored 200 with track_length "200" keeps 200 and sends no
                // update.
                val validatedDuration =
                    if (hasRadioStationContext() && mStationAudio != null) {
                        val trackLengthSeconds =
                            General.GetText(mStationAudio, "track_length", "0")
                                ?.toLongOrNull() ?: 0L
                        if (trackLengthSeconds > 0 && trackLengthSeconds != mCurrentTrackDuration) {
                            trackLengthSeconds
                        } else {
                            mCurrentTrackDuration
                        }
                    } else {
                        mCurrentTrackDuration
                    }

                if (validatedDuration > 0 && validatedDuration != mCurrentTrackDuration) {
                    CoverContentSessionManager.updateTrackDuration(
                            audioId,
                            validatedDuration,
                            type
                    )
                }
                Log.d(TAG, "Stopped tracking listening time for $type audio_id=$audioId")

            }

            // All tracking fields are cleared together, so the next start begins from a blank
            // state.
            mCurrentTrackAudioId = null
            mCurrentTrackType = null
            mCurrentTrackStartTime = 0L
            mCurrentTrackListeningTime = 0L
            mCurrentTrackDuration = 0L
            mIsTrackingListeningTime = false
        }
    }

    private fun updateListeningTimeFromPosition(currentPositionMs: Int, totalDurationMs: Int) {
        if (mIsTrackingListeningTime && mCurrentTrackAudioId != null && mCurrentTrackType != null) {
            // Both values are truncated to whole seconds, so 4999 ms becomes 4 s.
            val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(totalDurationMs.toLong())
            val positionSeconds = TimeUnit.MILLISECONDS.toSeconds(currentPositionMs.toLong())
            // A duration change is stored at once. It is reported only when the position is at
            // second 1 or at a multiple of 5, such as 10 s.
            if (durationSeconds > 0 && durationSeconds != mCurrentTrackDuration) {
                mCurrentTrackDuration = durationSeconds

                mCurrentTrackAudioId?.let { audioId ->
                    mCurrentTrackType?.let { type ->
                                if (durationSeconds == 0L || positionSeconds % 5 == 0L || positionSeconds == 1L) {
                                    CoverContentSessionManager.updateTrackDuration(
                                            audioId,
                                            durationSeconds,
                                            type
                                    )
                                }
                            }
                }
            }

            // Listening time is sent only when playback has moved past 0 s and the player is not
            // paused.
            if (positionSeconds > 0 && !isPaused()) {
                val currentRealTime = System.currentTimeMillis()

                if ((currentRealTime - mLastListeningTimeUpdate) >= LISTENING_TIME_UPDATE_THROTTLE_MS) {
                    mCurrentTrackAudioId?.let { audioId ->
                        mCurrentTrackType?.let { type ->
                                    CoverContentSessionManager.updateListeningTimeFromPosition(
                                            audioId,
                                            positionSeconds,
                                            type
                                    )
                                    mLastListeningTimeUpdate = currentRealTime
                                }
                    }
                }
            }
        }
    }

    /**
     * With the defaults, audio focus is released and a radio stop is reported as USER_STOP through
     * stopRadioStation's fallback.
     */
    fun stop(abandonAudioFocus: Boolean = true, radioEndReason: EndedReasonValue? = null) {

        // Tracking ends before anything else, so the track's end is recorded while the radio
        // context and station audio are still in place.
        stopTrackingListeningTime()

        if (abandonAudioFocus) {
            abandonAudioFocus()
        }
        stopSample()
        // Blocks resume() until the teardown below is finished.
        mCanPlay = false

        if (mPlayPause != null) {
            mPlayPause?.isEnabled = false
        }

        setProgressBarVisibility(View.GONE)
        initializeContent()

        if (hasRadioStationContext()) {
            cancelPlayingPreloadCountdown()
        }

        // A max of 0 empties both duration bars until new content sets its own length.
        mMaximizedDurationProgressBar?.max = 0
        mMaximizedDurationSeekBar?.max = 0

        if (mPlayPause != null) {
            mPlayPause?.setTag(0)
        }
        isPausedByOnDemandSwitch = false
        mCanGoBack = false
        mCanGoForward = false

        setPausedHandler()
        setupSkipButton()

        // Each context first stops its session, then rebuilds its maximized controls and loads its
        // content again, leaving the player ready to play.
        if (hasRadioStationContext()) {
            stopRadioStation(radioEndReason)

            // Snooze the DJ
            MainActivity.Companion.snoozeDJ()

            initializeMaximizedRadioStationControls()
            setRadioStation()
        } else if (hasPodcastEpisodeContext()) {
            stopPodcastEpisode()
            initializeMaximizedPodcastControls()
            setPodcastEpisode()
        } else if (hasMusicStationContext()) {
            stopMusicStation()
            initializeMaximizedMusicStationControls()
            setMusicStation()
        } else if (hasMusicCastEpisodeContext()) {
            stopMusicCastEpisode()
            initializeMaximizedMusicCastControls()
            setMusicCastEpisode()
        }


        if (mPlayPause != null) {
            mPlayPause?.isEnabled = true
        }
        updatePlayPauseState()

        mCanPlay = true
    }

    /**
     * Each stop helper checks its own context and calls onAudioStopped only after the session has
     * stopped. Calling the wrong helper does nothing.
     */
    private fun stopRadioStation(radioEndReason: EndedReasonValue? = null) {
        if (hasRadioStationContext()) {

            mRadioStationSession?.stopRadioStation(radioEndReason ?: EndedReasonValue.USER_STOP)

            onAudioStopped()
        }
    }

    private fun stopPodcastEpisode() {
        if (hasPodcastEpisodeContext()) {
            mPodcastSession?.stopPodcastEpisode()

            onAudioStopped()
        }
    }

    private fun stopMusicStation() {
        if (hasMusicStationContext()) {
            mMusicStationSession?.stopMusicStation()

            onAudioStopped()
        }
    }

    private fun stopMusicCastEpisode() {
        if (hasMusicCastEpisodeContext()) {
            mMusicCastSession?.stopMusicCastEpisode()

            onAudioStopped()
        }
    }

    /**
     * Any pending timeout is cancelled first, so at most one auto-hide is waiting at a time.
     */
    private fun setProgressBarVisibility(visibility: Int) {
        if (mProgressBarHandler != null) {
            mProgressBarHandler?.removeCallbacksAndMessages(null)
        }

        mProgressBarHandler = null

        mProgressBar?.visibility = visibility

        // While the spinner shows, skip and play/pause are disabled and drawn at half opacity. Any
        // other visibility enables them again one second later.
        if (visibility == View.VISIBLE) {
            if (mSkip != null) {
                mSkip?.isEnabled = false
            }
            if (mSkip != null) {
                mSkip?.alpha = .5f
            }
            if (mPlayPause != null) {
                mPlayPause?.isEnabled = false
            }
            if (mPlayPause != null) {
                mPlayPause?.alpha = .5f
            }
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                if (mSkip != null) {
                    mSkip?.isEnabled = true
                }
                if (mSkip != null) {
                    mSkip?.alpha = 1f
                }
                if (mPlayPause != null) {
                    mPlayPause?.isEnabled = true
                }
                if (mPlayPause != null) {
                    mPlayPause?.alpha = 1f
                }
            }, 1000)
        }

        // VISIBLE or INVISIBLE arms a 15-second timeout that calls back with GONE, and GONE arms
        // nothing. For example, VISIBLE at 0 s with no further calls hides the spinner at 15 s and
        // enables the buttons at 16 s.
        if (visibility != View.GONE) {
            mProgressBarHandler = Handler(Looper.getMainLooper())
            mProgressBarHandler?.postDelayed({
                Timber.tag(TAG).d(" setProgressBarVisibility time out called " + visibility)
                setProgressBarVisibility(View.GONE)
            }, 15000)
        }
    }

    /**
     * Replaces any running countdown and zeroes the elapsed counter before storing the new
     * remaining time. updateState runs before the timer starts, so the UI sees the new value
     * first.
     */
    internal fun startPlayingPreloadCountdown(millisecondsRemaining: Long) {
        Timber.tag(TAG).d("startPlayingPreloadCountdown duration $millisecondsRemaining")
        cancelPlayingPreloadCountdown()

        mPlayingPreloadMillisecondsRemaining = millisecondsRemaining

        updateState()

        // The timer is given this fragment, which is its only link back to the player.
        mPlayingPreloadCountDownTimer = PreloadCountdownTimer(millisecondsRemaining, this)
        mPlayingPreloadCountDownTimer?.start()
    }

    /**
     * With initialize false, only the running timer is cancelled. The timer object and both
     * counters are kept.
     */
    private fun cancelPlayingPreloadCountdown(initialize: Boolean = true) {
        if (mPlayingPreloadCountDownTimer != null) {
            mPlayingPreloadCountDownTimer?.cancel()
        }

        if (initialize) {
            mPlayingPreloadCountDownTimer = null

            // The duration labels are reset only in the maximized layout.
            if (!isMinimized()) {
                mMaximizedDurationProgressBar?.progress = 0
                mMaximizedDurationProgressElapsed?.setText("0:00")
                mMaximizedDurationProgressRemaining?.setText("-:--")
            }

            mPlayingPreloadMillisecondsRemaining = 0
            mPlayingPreloadMillisecondsElapsed = 0
        }
    }

    /**
     * Runs only in the maximized layout with a radio session present. The source URL is read on
     * the calling thread, and the rest of the work runs on Dispatchers.Default inside
     * lifecycleScope, so it is cancelled with the fragment's lifecycle.
     */
    private fun setStationDetails(source: String) {
        if (!isMinimized()) {
            val radioSession = mRadioStationSession
            if (radioSession != null) {

                val sourceUrl = radioSession.source()
                lifecycleScope.launch(Dispatchers.Default) {
                    setStationDetailsUpdate(radioSession, sourceUrl, this@PlayerFragment, source)
                }
            }
        }
    }

    private fun setRadioStation(source: String, url: String) {
        // The session and views are copied into locals, so the null checks still hold inside the
        // delayed lambdas and the Glide call.
        val radioSession = mRadioStationSession
        if (radioSession != null) {

            val thumbnail = mThumbnail
            val minimizedSourceText = mMinimizedSourceText
            val minimizedDetailsText = mMinimizedDetailsText

            // Old content and any running countdown are cleared before the new station's details
            // are filled in.
            initializeContent()
            cancelPlayingPreloadCountdown()

            val audio = JSONObject()

            // The notification payload gets title and subtitle only when source is non-empty. In
            // the minimized layout, the text views get the source name and station info.
            if (!TextUtils.isEmpty(source)) {
                if (isMinimized()) {
                    minimizedSourceText?.text = source

                    // Setting isSelected after five seconds starts the TextView marquee scrolling,
                    // so the text first sits still long enough to read.
                    Handler(Looper.getMainLooper()).postDelayed({
                        minimizedSourceText?.isSelected = true
                    }, 5000)

                    minimizedDetailsText?.text =
                            StationFormatListUtil().stationInfo(radioSession.station())

                    Handler(Looper.getMainLooper()).postDelayed({
                        minimizedDetailsText?.isSelected = true
                    }, 5000)
                }

                audio.put("title", source)
                audio.put("subtitle", "")
            }

            setStationDetails(source)

            if (hasRadioStationContext()) {
                val albumArtUrl = radioSession.station().tileUrl

                // The tile image loads only while the fragment is added, with a 500 ms cross-fade
                // and a fallback image if loading fails.
                if (isAdded() && thumbnail != null) {
                    Glide.with(thumbnail.context)
                            .load(albumArtUrl)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .error(R.drawable.image_unavailable)
                            .into(thumbnail)
                }

                // An empty source leaves the payload with no keys, so no notification is shown. An
                // empty url also blocks it.
                if (!TextUtils.isEmpty(url) && audio.length() > 0) {
                    audio.put("album_art_url", albumArtUrl)

                    showStationNotification(audio)
                }
            }
        }
    }

}
