/*
 * Hosts the player screen, reacting to state changes reported by the podcast, music station and
 * music cast sessions, and posting radio analytics events. Each session callback first checks that
 * its matching playback context is active, then branches on the state to reset or refresh the
 * maximized duration widgets, clear the play/pause tag, stop playback, or show an alert. Stop
 * paths follow the same order: end listening-time tracking, reset progress widgets, stop the
 * session, call updateState, then collapse the player through mainActivity. Podcast states are
 * also mirrored into the shared podcast playback view model before the UI branch runs. Exceptions
 * inside every callback are swallowed.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.player.state.PlayerMusicCastState
import com.miravo.cfr.newUI.player.state.PlayerMusicStationState
import com.miravo.cfr.newUI.player.state.PlayerPodcastState
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.clip.analytics.utility.remote.model.faidr.ContentTypeValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.PlayerStateValue
import com.miravo.clip.analytics.utility.remote.model.faidr.PreviousStateValue
import com.miravo.clip.analytics.utility.remote.model.faidr.SourceValue
import com.miravo.clip.utility.PreferenceChangeObserver
import org.json.JSONObject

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
     * The maximized duration widgets are public and nullable, and every access uses a safe call,
     * so a missing view silently skips its update.
     */
    var mMaximizedDurationSeekBar: SeekBar? = null
    var mMaximizedDurationProgressBar: ProgressBar? = null
    var mMaximizedDuration: View? = null
    var mMaximizedDurationProgressElapsed: TextView? = null
    var mMaximizedDurationProgressRemaining: TextView? = null
    /**
     * Its tag is set to 0 on every stop path for both podcast and music content.
     */
    private var mPlayPause: ImageView? = null

    // Session
    private var mRadioStationSession: PlayerRadioStationSession? = null
    /**
     * Used to look up the current episode, both to find the next one and to mirror playback state;
     * when it is null, both lookups yield null.
     */
    private var mPodcastSession: PlayerPodcastSession? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null

    /**
     * Set to null in the music station Stopped branch, just before the station is stopped.
     */
    private var mMusicStationAudio: JSONObject? = null
    /**
     * Set to null in the music cast Stopped branch, before the episode is stopped.
     */
    private var mMusicCastAudio: JSONObject? = null

    /**
     * Only read to choose between the mini and fullscreen analytics source; when it is null, the
     * source is fullscreen.
     */
    private var playerStateManager: PlayerStateManager? = null

    /**
     * The first argument is used as a start timestamp in epoch milliseconds, not as a length, and
     * the elapsed time is measured against the current clock.
     */
    fun callAnalyticsRadioSegmentEnd(
        lastloggedAudioDuration: Long,
        stationId: String,
        contentType: ContentTypeValue
    ) {
        Log.d("duration_________last_audio", "${lastloggedAudioDuration}")


        // Calculate duration in seconds from start time in milliseconds
        val curentTimeStamp = System.currentTimeMillis()
        // Long division truncates toward zero, for example a start of 1,000,000 and a current time
        // of 1,045,900 give 45,900 ms and report 45 seconds.
        val elapsedSeconds = (curentTimeStamp - lastloggedAudioDuration) / 1000
        Log.d("duration_________last_audio_sec", "${elapsedSeconds}")

        // The content type passed in is forwarded unchanged; only the elapsed seconds are derived
        // here.
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.RadioAudioSegmentEnd(stationId, elapsedSeconds,contentType))
    }

    fun callAnalyticsRadioSegmentStart(
        audioId: String?,
        stationId: String,
        state: PlayerRadioStationState.AudioChangedDetailed,
        isDiscovr: Boolean
    ) {
        // Order matters: isDiscovr wins even when the source is "PRELOAD", so a discovr cover is
        // still reported as DISCOVR, and only a non-discovr "PRELOAD" source gives COVER.
        val contentType = when {
            isDiscovr -> ContentTypeValue.DISCOVR
            (state.source == "PRELOAD") -> ContentTypeValue.COVER
            else -> ContentTypeValue.LIVE_STREAM
        }
        // The audio id is sent only for discovr content, so a live or cover segment always carries
        // null even when an id is supplied.
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.RadioAudioSegmentStart(stationId, contentType,if (isDiscovr) audioId else null))
    }


    /**
     * Reports the offline modal, choosing the invalid variant while playing and the valid one
     * otherwise; both variants carry the same arguments.
     */
    fun callAnalyticsOfflineModalShown() {
        val event = if (isPlaying()) {
            // The station id falls back to an empty string when there is no radio session or
            // station, and the previous state is always RADIO_ACTIVE.
            FaidrEventPayload.OfflineErrorInvalid(
                mRadioStationSession?.station()?.id?.toString() ?: "",
                (if (playerStateManager?.getCurrentState() == PlayerStateValue.MINI) SourceValue.PLAYER_MINI else SourceValue.PLAYER_FULLSCREEN),
                PreviousStateValue.RADIO_ACTIVE
            )
        } else {
            FaidrEventPayload.OfflineErrorValid(
                mRadioStationSession?.station()?.id?.toString() ?: "",
                (if (playerStateManager?.getCurrentState() == PlayerStateValue.MINI) SourceValue.PLAYER_MINI else SourceValue.PLAYER_FULLSCREEN),
                PreviousStateValue.RADIO_ACTIVE
            )
        }
        EventManager.eventModel.postFaidrEvent(event)
    }
    //region SessionListener - Podcast Session

    override fun onPodcastStateChanged(state: PlayerPodcastState) {
        // Ignores podcast callbacks that arrive while another kind of content owns the player.
        if (!this.hasPodcastEpisodeContext()) {
            return
        }

        // Emit state for shared ViewModel (filter/mini-player update)
        emitPodcastStateChanged(state)

        // Any exception thrown by a branch is discarded, so a failure partway leaves whatever
        // widgets were already updated.
        try {
            when (state) {
                is PlayerPodcastState.NextEpisode -> {
                    // Passes the current episode guid, or null when the session or episode is
                    // missing, and lets the view model pick the following episode.
                    val nextGuid = getPodcastPlaybackViewModel().getNextPodcastEpisodeGuid(mPodcastSession?.getCurrentEpisode()?.guid)
                    if (nextGuid != null) {
                        playPodcast(getPodcastPlaybackViewModel().currentPodcast, nextGuid)
                    } else {
                        // With no next episode, the stop path also clears the shared playback
                        // state.
                        doOnPodcastStopOrError(true)
                    }
                }
                is PlayerPodcastState.Playing -> {
                    // region Progress
                    this.setProgressBarVisibility(View.GONE)
                    // endregion

                    // region Maximized
                    mMaximizedDurationProgressBar?.also {
                        // A max of 0 leaves the bar empty until Position updates supply real
                        // values.
                        it.progress = 0
                        it.max = 0
                    }

                    mMaximizedDurationSeekBar?.also {
                        it.progress = 0
                        it.max = 0
                        // The seek bar is shown for podcasts, while the music cast Playing branch
                        // keeps it invisible.
                        it.visibility = View.VISIBLE
                    }


                    mMaximizedDurationProgressElapsed?.text = "0:00"

                    // Placeholder shown until the first Position update fills in the remaining
                    // time.
                    mMaximizedDurationProgressRemaining?.text = "-:--"

                    mMaximizedDuration?.visibility = View.VISIBLE
                    // endregion
                }
                is PlayerPodcastState.Position -> {
                    // region Maximized
                    if (!this.isPaused) {
                        val audioPlayerPosition: AudioPlayerController.AudioPlayerPosition = state.audioPlayerPosition

                        // Maximized widgets and the back and forward buttons are only refreshed
                        // while the player is expanded.
                        if (!(this@PlayerFragment).isMinimized) {
                            this@PlayerFragment.updateMaximizedProgress(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedDurationElapsed(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedDurationRemaining(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedBackButton(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedForwardButton(audioPlayerPosition)
                        }
                    }
                    if (!this.isPaused) {
                        // Runs on every unpaused tick, even when minimized, unlike the widget
                        // updates above.
                        this.setupSkipButton()
                    }
                    // endregion
                }
                is PlayerPodcastState.Stopped -> {
                    // region State
                    this.doOnPodcastStopOrError()
                    // endregion
                }
                // Paused and Resumed change nothing in the UI here; their effect is the view model
                // update made before the branch.
                PlayerPodcastState.Paused -> {
                }
                PlayerPodcastState.Resumed -> {
                }
                is PlayerPodcastState.Metadata -> {
                }
                is PlayerPodcastState.Error -> {
                    // region State
                    this.stop()
                    // endregion

                    // region Alert
                    mainActivity.showAlert(state.message)
                    // endregion
                }
            }
        } catch (exception: Exception) {
            // Nothing to do
        }
    }
    //endregion

    private fun doOnPodcastStopOrError(isUpdatePodcastList: Boolean = false) {
        // Only the no-next-episode path passes true; the Stopped path relies on
        // emitPodcastStateChanged having already cleared the state.
        if (isUpdatePodcastList) {
            getPodcastPlaybackViewModel().clearPlaybackState()
        }
        stopTrackingListeningTime()

        setProgressBarVisibility(View.GONE)
        // Only max is reset here; progress keeps its last value until the next Playing state sets
        // it to 0.
        mMaximizedDurationProgressBar?.also {
            it.max = 0
        }
        mMaximizedDurationSeekBar?.also {
            it.max = 0
        }
        mPlayPause?.setTag(0)
        // Playback stops only after tracking and widgets are reset, and updateState and
        // minimizePlayer run last.
        stopPodcastEpisode()
        updateState()
        mainActivity.minimizePlayer()
    }

    /**
     * Mirrors podcast playback into the shared view model, keyed by the current episode guid.
     */
    fun emitPodcastStateChanged(state: PlayerPodcastState) {
        val episode = mPodcastSession?.getCurrentEpisode()
        // With no current episode, nothing is emitted, not even the clear for Stopped or Error.
        if (episode == null) return
        when (state) {
            is PlayerPodcastState.Playing,
            is PlayerPodcastState.Resumed -> {
                getPodcastPlaybackViewModel().updatePlaybackState(episode.guid, true)
            }
            is PlayerPodcastState.Paused -> {
                getPodcastPlaybackViewModel().updatePlaybackState(episode.guid, false)
            }
            is PlayerPodcastState.Stopped,
            is PlayerPodcastState.Error -> {
                getPodcastPlaybackViewModel().clearPlaybackState()
            }
            else -> { /* no-op */ }
        }
    }

    //region SessionListener - Music Station Session
    override fun onMusicStationStateChanged(state: PlayerMusicStationState) {
        // Ignores music station callbacks unless a music station is the active content.
        if (!this.hasMusicStationContext()) {
            return
        }

        try {
            when (state) {
                is PlayerMusicStationState.Metadata -> {
                    // Metadata is converted by createAudioMetadata before it reaches the
                    // now-playing display.
                    this@PlayerFragment.setNowPlayingMusicStation(this@PlayerFragment.createAudioMetadata(state.audioPlayerMetadata))
                }
                is PlayerMusicStationState.Playing -> {
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)
                }
                is PlayerMusicStationState.Stopped -> {
                    // region Progress
                    this@PlayerFragment.stopTrackingListeningTime()
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)
                    // The music station path has no Position branch, so only max is reset here and
                    // the seek bar visibility is left unchanged.
                    mMaximizedDurationProgressBar?.max = 0

                    mMaximizedDurationSeekBar?.max = 0

                    mPlayPause?.setTag(0)
                    // endregion

                    // region Metadata
                    this@PlayerFragment.mMusicStationAudio = null
                    // endregion

                    // region State
                    this@PlayerFragment.stopMusicStation()
                    // endregion

                    // region Metadata
                    this@PlayerFragment.updateState()
                    // endregion

                    // region Collapse
                    this@PlayerFragment.mainActivity.minimizePlayer()
                    // endregion
                }

                is PlayerMusicStationState.Error -> {
                    // region State
                    this@PlayerFragment.stop()
                    // endregion

                    // region Alert
                    this@PlayerFragment.mainActivity.showAlert(state.message)
                    // endregion
                }
            }
        } catch (exception: Exception) {
            // Nothing to do
        }
    }
    //endregion

    //region SessionListener - Music Cast Session
    override fun onMusicCastStateChanged(state: PlayerMusicCastState) {
        // Ignores music cast callbacks unless a music cast episode is the active content.
        if (!this.hasMusicCastEpisodeContext()) {
            return
        }

        try {
            when (state) {
                is PlayerMusicCastState.Metadata -> {

                    this@PlayerFragment.setNowPlayingMusicCastEpisode(
                        this@PlayerFragment.createAudioMetadata(
                            state.audioPlayerMetadata
                        )
                    )
                }
                is PlayerMusicCastState.Playing -> {
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)

                    mMaximizedDurationProgressBar?.also {
                        it.progress = 0
                        it.max = 0
                    }

                    mMaximizedDurationSeekBar?.also {
                        it.progress = 0
                        it.max = 0
                        // INVISIBLE keeps the seek bar's layout space while hiding it, so the
                        // elapsed and remaining labels keep their positions.
                        it.visibility = View.INVISIBLE
                    }
                    mMaximizedDurationProgressElapsed?.text = "0:00"
                    mMaximizedDurationProgressRemaining?.text = "-:--"
                    mMaximizedDuration?.visibility = View.VISIBLE
                }

                is PlayerMusicCastState.Stopped -> {
                    // region Progress
                    this@PlayerFragment.stopTrackingListeningTime()
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)

                    mMaximizedDurationProgressBar?.max = 0

                    mMaximizedDurationSeekBar?.max = 0
                    mPlayPause?.setTag(0)
                    // The audio reference is cleared before the episode is stopped and before
                    // updateState runs.
                    this@PlayerFragment.mMusicCastAudio = null
                    // endregion

                    // region State
                    this@PlayerFragment.stopMusicCastEpisode()
                    // endregion

                    // region Metadata
                    this@PlayerFragment.updateState()
                    // endregion

                    // region Collapse
                    this@PlayerFragment.mainActivity.minimizePlayer()
                    // endregion
                }
                is PlayerMusicCastState.Position -> {

                    if (!this.isPaused) {
                        if (!this@PlayerFragment.isMinimized) {
                            // When the session has no episode, debugMusicCastEpisode is skipped
                            // but the widgets are still updated.
                            val musicCastEpisode: ChannelODEpisodeModel? =
                                mMusicCastSession?.musicCastEpisode()
                            musicCastEpisode?.also { debugMusicCastEpisode(it) }
                            val audioPlayerPosition: AudioPlayerController.AudioPlayerPosition =
                                state.audioPlayerPosition

                            this@PlayerFragment.updateMaximizedProgress(audioPlayerPosition)

                            this@PlayerFragment.updateMaximizedDurationElapsed(audioPlayerPosition)
                            // Unlike the podcast branch, music cast ticks never update the back
                            // and forward buttons.
                            this@PlayerFragment.updateMaximizedDurationRemaining(
                                audioPlayerPosition
                            )
                        }
                    }
                    // Like the podcast path, the skip button is refreshed on every unpaused tick,
                    // even when minimized.
                    if (!this.isPaused) {
                        this.setupSkipButton()
                    }
                }
                is PlayerMusicCastState.Error -> {
                    // region State
                    this@PlayerFragment.stop()
                    // endregion

                    // region Alert
                    this@PlayerFragment.mainActivity.showAlert(state.message)
                    // endregion
                }
            }
        } catch (exception: Exception) {
            // Nothing to do
        }
    }
    //endregion

}
