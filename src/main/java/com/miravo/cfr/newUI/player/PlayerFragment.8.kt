/*
 * Runs audio playback for radio stations, podcast episodes, music stations, music-cast episodes
 * and samples, keeping one session object per kind and acting as the listener for each. Every play
 * method follows the same path: it returns early while mCanPlay is false or the content is
 * missing, ends whatever is playing with an ended reason, requests audio focus, resets the
 * playback context and content, starts the matching session, marks the play/pause view as playing,
 * refreshes state and reports the start. The play/pause ImageView tag holds the playback state
 * these methods share. Pausing arms a timer that stops playback if the pause runs too long, and
 * pauses of preloaded radio audio are reported to two analytics sinks.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.UserSessionManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.clip.analytics.utility.remote.model.faidr.EndedReasonValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryModuleValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.audio.IAudioCoordinatorDebugListener
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements the focus, preference, seek bar and per-session listener interfaces, so focus
 * changes, preference changes, seek gestures and callbacks from every session arrive at this one
 * fragment.
 */
class PlayerFragment : BaseFragment(),
    AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener,
    SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener,
    PlayerRadioStationSession.Listener,
    PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener {

    /**
     * Variables
     */
    private val TAG = PlayerFragment::class.java.simpleName
    /**
     * Must be assigned before either trackPauseEvent overload reaches a PRELOAD source, or reading
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var analyticsTracker: AnalyticsTracker

    /**
     * Which of these sessions the pause, duck and isPlaying methods consult is decided by the
     * has...Context checks, not by which field is non-null.
     */
    private var mRadioStationSession: PlayerRadioStationSession? = null
    private var mPodcastSession: PlayerPodcastSession? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null
    private var playerStateManager: PlayerStateManager? = null

    /**
     * Its id, converted to Long, is reported as the station id when a pause is tracked, with 0
     * used when it or its id is null.
     */
    private var mArtistDetails: ArtistProfileData? = null
    private var mCanGoBack: Boolean = false
    private var mCanGoForward: Boolean = false
    /**
     * Gate for every play method: pause clears it while it runs and sets it back to true at the
     * end, so a play request made during a pause returns without doing anything.
     */
    private var mCanPlay: Boolean = true
    var mMaximizedDurationProgressBar: ProgressBar? = null
    var mMaximizedDurationSeekBar: SeekBar? = null
    private var mPausedHandler: Handler? = null
    private var mPlayPause: ImageView? = null
    var mStationAudio: JSONObject? = null
    /**
     * Set back to false each time a radio station starts.
     */
    private var mStreamPlayed: Boolean = false

    var isPausedByArtistProfile: Boolean = false
    var isPausedByOnDemandSwitch: Boolean = false

    /**
     * True only when audio is playing, the radio context is active and the session's station feed
     * code matches; a missing session or station compares unequal to the non-null argument, so the
     * result is false.
     */
    fun isPlayingStation(feedCode: String): Boolean {
        return isPlaying() && hasRadioStationContext() && mRadioStationSession?.station()?.feedCode == feedCode
    }

    fun isPlayingEpisode(url: String?): Boolean {
        return isPlaying() && hasPodcastEpisodeContext() && mPodcastSession?.getCurrentEpisode()?.url == url
    }

    fun isPlayingMusicStation(url: String): Boolean {
        return isPlaying() && hasMusicStationContext() && mMusicStationSession?.musicStation()?.url == url
    }

    fun isPlayingMusicCastEpisode(url: String?): Boolean {
        return isPlaying() && hasMusicCastEpisodeContext() && mMusicCastSession?.musicCastEpisode()?.url == url
    }

    /**
     * Playing Podcast
     */
    fun playPodcast(podcast: PodcastModel?, episodeGuid: String) {
        // Returns silently while a pause is in progress or when there is no podcast to play.
        if (!mCanPlay || podcast == null) {
            return
        }

        // A running stream is ended with the podcast-switch reason; otherwise only the accumulated
        // state duration is cleared, so the new content counts from zero.
        if (isPlaying()) {
            stop(value = EndedReasonValue.SWITCH_TO_PODCAST)
        } else {
            playerStateManager?.resetStateDuration()
        }

        // If focus is refused nothing below runs: the old content stays stopped and no session is
        // started.
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            // The podcast session is built once and reused for later episodes, whereas the music
            // and radio sessions are rebuilt on every call.
            mPodcastSession = mPodcastSession ?:
                PlayerPodcastSession(mainActivity, this)
            mPodcastSession?.playPodcastEpisode(podcast, episodeGuid)

            // Tag 3 marks playing, while 1 and 2 mark permanent and transient pause, so
            // setPausedHandler right after finds no pause and only cancels any pending auto-stop.
            mPlayPause?.tag = 3
            setPausedHandler()
            updateState()
            setPodcastEpisode()
            mainActivity.maximizePlayer(true)

            onAudioStarted()
        }
    }

    /**
     * Same flow as the single-episode version, but it passes the episode guid list to the playback
     * view model before starting, and it does not reset the state duration when nothing was
     * playing.
     */
    fun playPodcast(podcast: PodcastModel?, episodeGuid: String, episodesGuids: List<String>) {
        if (!mCanPlay || podcast == null) {
            return
        }

        if (isPlaying()) {
            stop(value = EndedReasonValue.SWITCH_TO_PODCAST)
        }

        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            podcastPlaybackViewModel.updatePodcastEpisodeList(podcast, episodesGuids)

            mPodcastSession = mPodcastSession ?:
                    PlayerPodcastSession(mainActivity, this)
            mPodcastSession?.playPodcastEpisode(podcast, episodeGuid)

            mPlayPause?.tag = 3
            setPausedHandler()
            updateState()
            setPodcastEpisode()
            mainActivity.maximizePlayer(true)

            onAudioStarted()
        }
    }

    /**
     * Playing Music Station
     */
    fun playMusicStation(musicStation: ChannelBroadcastModel?, resume: Boolean) {
        if (!mCanPlay || musicStation == null) {
            return
        }

        if (isPlaying()) {
            stop(value = EndedReasonValue.SWITCH_TO_ON_DEMAND)

        }
        Timber.tag(TAG).d(" playMusicStation ${musicStation.channelId} ${musicStation.title}")
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            // A fresh session is built for each station, replacing any earlier music station
            // session.
            mMusicStationSession =
                PlayerMusicStationSession(mainActivity, musicStation, this)
            mMusicStationSession?.playMusicStation(resume)

            mPlayPause?.tag = 3
            setPausedHandler()
            updateState()
            // On resume the session restarts quietly: the station view is not refreshed, the
            // player is not maximized and no play broadcast or audio-start record is made.
            if (!resume) {
                setMusicStation()
                mainActivity.maximizePlayer(true)
                onAudioStarted()
            }
        }
    }

    /**
     * Playing Music cast episode
     */
    fun playMusicCast(musicCast: ChannelOnDemandModel?, musicCastEpisode: ChannelODEpisodeModel) {
        // An episode whose currentPosition is -1 is refused before anything is stopped, so the
        // current audio keeps playing.
        if (!mCanPlay || musicCast == null || musicCastEpisode.currentPosition == -1) {
            return
        }

        if (isPlaying()) {
            stop(value = EndedReasonValue.SWITCH_TO_ON_DEMAND)

        }
        Timber.tag(TAG).d(" playMusicCast ${musicCast.channelId} ${musicCast.title}")
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            mMusicCastSession =
                PlayerMusicCastSession(mainActivity, musicCast, musicCastEpisode, this)
            mMusicCastSession?.playMusicCastEpisode()

            mPlayPause?.tag = 3
            setPausedHandler()
            updateState()
            setMusicCastEpisode()
            mainActivity.maximizePlayer(true)

            onAudioStarted()
        }
    }

    /**
     * Playing Radio Managed Stream
     */
    fun playRadioStation(
        station: StationModel?,
        entryPoint: EntryPointValue? = null,
        entryModule: EntryModuleValue? = null
    ) {
        if (!mCanPlay || station == null) {
            return
        }

        if (isPlaying()) {
            stop(value = EndedReasonValue.STATION_CHANGE)

        } else {
            playerStateManager?.resetStateDuration()
        }

        Timber.tag(TAG).d(" playRadioStation ${station.name} ${station.feedCode}")
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            mStreamPlayed = false
            // The activity's debug fragment must implement IAudioCoordinatorDebugListener; the
            // unchecked cast throws ClassCastException otherwise.
            mRadioStationSession =
                PlayerRadioStationSession(
                    mainActivity, station, this,
                    mainActivity.debugFragment as IAudioCoordinatorDebugListener
                )
            mRadioStationSession?.playRadioStation(entryPoint, entryModule)

            mPlayPause?.tag = 3
            setPausedHandler()
            updateState()
            setRadioStation()
            // Radio opens the player with false, where every other content kind passes true.
            mainActivity.maximizePlayer(false)

            onAudioStarted()
        }
    }

    /**
     * Marks audio as playing for the user session and sends a "play" broadcast through
     * MainActivity; the broadcast is skipped when the host is not a MainActivity.
     */
    private fun onAudioStarted() {
        Timber.tag(TAG).d("onAudioStarted")
        UserSessionManager.setAudioPlaying()
        (activity as? MainActivity)?.broadCast("play", null)
    }

    /**
     * Counterpart of onAudioStarted, recording the stop time and sending a "stop" broadcast.
     */
    private fun onAudioStopped() {
        UserSessionManager.updateAudioStopTime()

        (activity as? MainActivity)?.broadCast("stop", null)
    }

    /**
     * Only radio playback is ducked; in any other context this and unduck do nothing.
     */
    fun duck() {
        if (hasRadioStationContext()) {
            mRadioStationSession?.duckRadioStation()
        }
    }

    fun unduck() {
        if (hasRadioStationContext()) {
            mRadioStationSession?.unduckRadioStation()
        }
    }

    // While paused, stops playback entirely after 20 minutes
    private fun setPausedHandler() {
        // Cancels any earlier countdown first, so at most one auto-stop is pending at a time.
        mPausedHandler?.removeCallbacksAndMessages(null)
        mPausedHandler = null

        if (isPaused()) {
            Handler(Looper.getMainLooper()).apply {
                // 1200000 ms is 20 minutes; checking mPausedHandler lets a later call that cleared
                // the field disarm a callback that still fires.
                postDelayed(
                    {
                        if (mPausedHandler != null) {
                            stop()
                        }
                    },
                    1200000L
                )

            }.also { mPausedHandler = it }
        }
    }

    fun isPaused(): Boolean {
        return isPausedPermanent() || isPausedTransient()
    }

    private fun isPausedPermanent(): Boolean {
        // A tag that is missing or not an Int counts as not paused, so a freshly created view
        // reads as neither pause state.
        val tag = mPlayPause?.tag as? Int
        return tag != null && tag == 1
    }

    private fun isPausedTransient(): Boolean {
        val tag = mPlayPause?.tag as? Int
        return tag != null && tag == 2
    }

    /**
     * Tag 1 by default records a permanent pause; callers pass 2 for a transient one, and isPaused
     * treats both alike.
     */
    private fun pause(tag: Int = 1) {
        Log.d("AutoP01", "PlayerFragment.pause() called. Tag=$tag")
        // Tracking runs first, while the progress bar still holds the elapsed value it reports.
        trackPauseEvent()

        mCanPlay = false

        setProgressBarVisibility(View.GONE)
        mPlayPause?.tag = tag
        mCanGoBack = false
        mCanGoForward = false

        // Radio pause also stops any sample and cancels the preload countdown before the session
        // pauses and ends its session, then arms the 20-minute auto-stop.
        if (hasRadioStationContext()) {
            stopSample()

            cancelPlayingPreloadCountdown(false)
            mRadioStationSession?.let { session ->
                session.pauseRadioStation()
                session.endSessionForPause()
                setPausedHandler()
            }

        } else if (hasPodcastEpisodeContext()) {
            mPodcastSession?.pausePodcastEpisode()

            // After a podcast or music-cast pause, the controls for the current player size are
            // rebuilt, and in the maximized player the duration seek bar is hidden.
            if (isMinimized()) {
                initializeMinimizedControls()

            } else {
                initializeMaximizedControls()
                mMaximizedDurationSeekBar?.visibility = View.INVISIBLE
            }

            setPausedHandler()

        } else if (hasMusicCastEpisodeContext()) {
            mMusicCastSession?.pauseMusicCastEpisode()

            if (isMinimized()) {
                initializeMinimizedControls()

            } else {
                initializeMaximizedControls()
                mMaximizedDurationSeekBar?.visibility = View.INVISIBLE
            }

            setPausedHandler()
        }

        onAudioStopped()

        // No branch above handles a music station, and the state refresh is skipped for it as
        // well.
        if (!hasMusicStationContext()) {
            updateState()
        }

        mCanPlay = true
    }

    /**
     * Reports a pause only when the radio session's source is PRELOAD, sending the audio id
     * (default "0"), the artist id (default 0) and the progress bar value as a string to both the
     * activity tracker and EventManager.
     */
    private fun trackPauseEvent() {
        activity?.let {
            if (mRadioStationSession?.source() == "PRELOAD") {
                val content_id = General.GetText(mStationAudio, "audio_id", "0") ?: "0"
                (it as BaseActivity).fireTrackingEvent(
                    analyticsTracker.trackPauseTrack(
                        audioId = content_id,
                        station_id = mArtistDetails?.id?.toLong() ?: 0L,
                        artistDurationSeconds = (mMaximizedDurationProgressBar?.progress
                            ?: 0).toString()
                    ), true
                )
                EventManager.eventModel.eventTrackPause(
                    content_id, mArtistDetails?.id?.toLong() ?: 0,
                    (mMaximizedDurationProgressBar?.progress ?: 0).toString()
                )
            }
        }
    }

    /**
     * Same reporting, but the source and the audio JSON are passed in instead of being read from
     * the radio session and mStationAudio.
     */
    private fun trackPauseEvent(source: String?, jObj: JSONObject?) {
        activity?.let {
            if (source == "PRELOAD") {
                val content_id = General.GetText(jObj, "audio_id", "0") ?: "0"
                (it as BaseActivity).fireTrackingEvent(
                    analyticsTracker.trackPauseTrack(
                        audioId = content_id,
                        station_id = mArtistDetails?.id?.toLong() ?: 0L,
                        artistDurationSeconds = (mMaximizedDurationProgressBar?.progress
                            ?: 0).toString()
                    ), true
                )
                EventManager.eventModel.eventTrackPause(
                    content_id, mArtistDetails?.id?.toLong() ?: 0,
                    (mMaximizedDurationProgressBar?.progress ?: 0).toString()
                )
            }
        }

    }

}
