/*
 * Turns player session callbacks into screen updates and analytics events. Sample states toggle
 * the progress bar, sample playback and ducking. Radio station states update the back and forward
 * buttons, the seconds-behind-live value, the now-playing views, error alerts and the
 * station-offline modals. The fields keep the latest station audio JSON and navigation flags
 * between callbacks. Radio segment analytics are deduplicated under one lock: a segment key is
 * compared with the last logged key and the pending key, the earlier job is cancelled, an IO
 * coroutine posts the FAIDR event, and a completion handler releases the pending key.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.miravo.cfr.R
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.newUI.player.state.PlayerSampleState
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.analytics.utility.remote.model.faidr.ErrorTypeValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.audio.DJAudio
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

class PlayerFragment : BaseFragment(), AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener, SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener, PlayerRadioStationSession.Listener, PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener, PlayerMusicCastSession.Listener {
    /**
     * Tag for the Timber debug lines written by the radio-state handler.
     */
    private val TAG: String
    private var mPlayPause: ImageView? = null
    private var mMaximizedBack: ImageView? = null
    private var mMaximizedForward: ImageView? = null
    private var mRadioStationSession: PlayerRadioStationSession? = null
    /**
     * Latest audio JSON from an AudioChangedDetailed state. While null, the UI falls back to
     * setRadioStation with the stream URL. Otherwise its audio_id, title, subtitle and
     * is_from_discovr fields feed the now-playing views and the segment key.
     */
    private var mStationAudio: JSONObject? = null
    /**
     * Set from both audio-change states. A back click increments it and a forward click decrements
     * it, because going back moves playback further from live.
     */
    private var mSecondsBehindLive: Long = 0
    /**
     * Mirrors the last CanGoBack.allowed and decides both the back icon and whether the button
     * gets a click listener.
     */
    private var mCanGoBack: Boolean = false
    /**
     * Mirrors the last CanGoForward.allowed and controls the forward button the same way.
     */
    private var mCanGoForward: Boolean = false
    /**
     * Latest classification string from the session. It is only stored and logged here.
     */
    private var currentRadioState: String? = null
    /** Tracks the segment key of the last successfully-logged FAIDR playback event */
    private var lastLoggedSegmentKey: String? = null
    /** Tracks the segment key of an in-flight analytics job to prevent duplicate launches */
    private var pendingSegmentKey: String? = null
    /** Job for pending analytics — cancelled when a newer segment arrives */
    private var segmentAnalyticsJob: Job? = null
    /** Lock object for synchronizing access to lastLoggedSegmentKey and pendingSegmentKey */
    private val segmentAnalyticsLock = Any()

    override fun onSampleStateChanged(state: PlayerSampleState) {
        // Sample states are ignored unless a sample context exists, so a stray callback cannot
        // touch sample views.
        if (!this.hasSampleContext()) {
            return
        }

        try {
            when (state) {
                is PlayerSampleState.playbackReady -> {
                    this.setProgressBarVisibility(View.VISIBLE)
                }
                is PlayerSampleState.playing -> {
                    this.samplePlaying(state.imageUrl)
                }
                is PlayerSampleState.stopped -> {
                    this.stopSample()
                }
                is PlayerSampleState.duck -> {
                    this.duck()
                }
                is PlayerSampleState.unduck -> {
                    this.unduck()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Records the classification and logs it with the current audio_id, or null when no station
     * audio is held yet.
     */
    override fun onRadioStationClassification(classification: String) {
        this.currentRadioState = classification
        Log.d("DJADDETECT", "onRadioStationClassification: Classification: $classification | AudioId: ${this.mStationAudio?.optString("audio_id")}")

    }

    override fun onRadioStationStateChanged(state: PlayerRadioStationState) {
        if (!this.hasRadioStationContext()) {
            return
        }

        try {
            // When allowed, the back button shows the enabled drawable and gets a listener. When
            // not, it gets the disabled drawable and a null listener, which removes any earlier
            // listener so taps do nothing.
            if (state is PlayerRadioStationState.CanGoBack) {
                this.mCanGoBack = state.allowed
                this.mMaximizedBack?.let { button ->
                    val imageVector = ResourcesCompat.getDrawable(
                        this.getMainActivity().resources,
                        if (this.mCanGoBack) R.drawable.player_back_button_30_enabled else R.drawable.player_back_button_30_disabled,
                        Preferences.GetContext().theme
                    )
                    button.setImageDrawable(imageVector)
                    // Click order: haptic feedback, source() on the session, the skip back, then
                    // the local lag is bumped so the display follows the skip.
                    val onClick: ((View) -> Unit)? = if (this.mCanGoBack) { _ ->
                        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        this.mRadioStationSession?.source()
                        this.mRadioStationSession?.skipBackRadioStation()
                        this.incrementSecondsBehindLive();
                    } else null
                    button.setOnClickListener(onClick)
                }
                return
            } else if (state is PlayerRadioStationState.CanGoForward) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged CanGoForward")
                this.mCanGoForward = state.allowed
                // Forward mirrors back, using the forward drawables, skipForwardRadioStation and a
                // decrement of the lag.
                this.mMaximizedForward?.let { button ->
                    val imageVector = ResourcesCompat.getDrawable(
                        this.getMainActivity().resources,
                        if (this.mCanGoForward) R.drawable.player_forward_button_30_enabled else R.drawable.player_forward_button_30_disabled,
                        Preferences.GetContext().theme
                    )
                    button.setImageDrawable(imageVector)
                    val onClick: ((View) -> Unit)? = if (this.mCanGoForward) { _ ->
                        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        this.mRadioStationSession?.source()
                        this.mRadioStationSession?.skipForwardRadioStation()
                        this.decrementSecondsBehindLive();
                    } else null
                    button.setOnClickListener(onClick)
                }
                return
            } else if (state is PlayerRadioStationState.CanSkip) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged CanSkip")

                // CanSkip carries no data. It only rebuilds the skip button.
                this.setupSkipButton()
                return
            } else if (state is PlayerRadioStationState.AudioChangedSimple) {
                // The simple change updates only the lag display, leaving the now-playing views
                // and analytics untouched.
                this.mSecondsBehindLive = state.secondsBehindLive
                this.setSecondsBehindLive()
                return
            } else if (state is PlayerRadioStationState.PlayNext) {
                // PlayNext is reported as a pause event for the given source and audio.
                this.trackPauseEvent(state.source, state.audio)
                return
            } else if (state is PlayerRadioStationState.AudioChangedDetailed) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged AudioChangedDetailed    " +
                        state)
                // The lag and audio are stored before the sample check, so the fields stay current
                // even while a sample suppresses the UI update.
                this.mSecondsBehindLive = state.secondsBehindLive
                this.mStationAudio = state.audio
                // While a sample context exists, the views and segment analytics are skipped for
                // this change.
                if (this.hasSampleContext()) {
                    return
                }
                Timber.tag(this.TAG).d("onRadioStationStateChanged not hasSampleContext source: " +
                        state.source)
                Timber.tag(this.TAG).d("onRadioStationStateChanged not hasSampleContext audio:  " +
                        state.audio)
                Timber.tag(this.TAG).d("onRadioStationStateChanged not hasSampleContext station:  " +
                        "${this.mRadioStationSession?.station()}")
                // View changes and the duplicate check run on the UI thread, so segment claims
                // happen in the order the callbacks are posted.
                this.getMainActivity().runOnUiThread {
                    try {
                        Timber.tag(this.TAG).d("onRadioStationStateChanged updateUI " +
                                state.updateUI)
                        if (state.updateUI) {
                            this.mPlayPause?.tag = 3
                            this.updateState()
                            // Clear stale podcast playback state
                            this.getPodcastPlaybackViewModel().clearPlaybackState()
                        }

                        // A null audio object means no track metadata, so the station is shown by
                        // URL. Otherwise the track details are shown with the cached flag.
                        if (this.mStationAudio == null) {
                            this.setRadioStation(state.source, state.url)
                        } else if (this.mStationAudio != null) {
                            this.setNowPlayingStation(state.source, this.mStationAudio!!, state.cached)
                        }

                        // The progress bar is hidden only for a non-empty source. A null or empty
                        // source leaves it as it was.
                        if (!state.source.isNullOrEmpty()) {
                            this.setProgressBarVisibility(View.GONE)
                        }

                        // Update artist visibility, dislike button, and BottomSheet views when song changes
                        updateArtistAndLikeDislikeVisibility()
                        handleBottomSheetOnSongChange()

                        // Track radio segment playback start
                        val audioId: String? = this.mStationAudio?.optString("audio_id")?.takeIf { it.isNotBlank() }
                        // A segment counts as DISCOVR only when it was preloaded from DISCOVR
                        val isDiscovr = if (state.source == "PRELOAD") {
                            this.mStationAudio?.optBoolean("is_from_discovr") ?: false
                        } else false
                        val station = this.mRadioStationSession?.station()
                        // With no station, the id is an empty string, so segments of unknown
                        // stations share that id in their keys.
                        val stationId = station?.id?.toString() ?: ""

                        // Build segment identity key for deduplication (canonical format)
                        this.mStationAudio?.let { audio ->
                            val segmentKey = buildRadioSegmentKey(
                                stationId = stationId,
                                source = state.source,
                                audioId = audioId,
                                title = audio.optString("title"),
                                subtitle = audio.optString("subtitle"),
                                isDiscovr = isDiscovr
                            )

                            // Check for duplicates before any async work
                            // Synchronize to safely check and compare segment keys
                            val isDuplicate = synchronized(segmentAnalyticsLock) {
                                // The segment is skipped when nothing is playing, when it was
                                // already logged, or when a post for it is in flight. Example: two
                                // callbacks for key K while the first post runs, so
                                // pendingSegmentKey == K and the second one stops here.
                                !this.isPlaying() || segmentKey == this.lastLoggedSegmentKey || segmentKey == this.pendingSegmentKey
                            }

                            if (isDuplicate) {
                                return@runOnUiThread
                            }

                            // Claim this segment and take the previous in-flight analytics job
                            val previousJob = synchronized(segmentAnalyticsLock) {
                                // Set pending key immediately to prevent race condition
                                this.pendingSegmentKey = segmentKey
                                this.segmentAnalyticsJob
                            }
                            // A newer segment replaces the older post. The cancelled job's
                            // completion handler later finds that the pending key is not its own
                            // and leaves it alone.
                            previousJob?.cancel()

                            // Launch the analytics coroutine
                            val job = this.lifecycleScope.launch(Dispatchers.IO) {
                                try {
                                    EventManager.eventModel.postFaidrEvent(
                                        FaidrEventPayload.RadioSegmentPlayed(
                                            stationId = stationId,
                                            segmentSource = state.source,
                                            audioId = audioId,
                                            isLive = isDiscovr,
                                        )
                                    )

                                    // Only update success marker after FAIDR posts successfully
                                    // Synchronize to safely update lastLoggedSegmentKey
                                    synchronized(segmentAnalyticsLock) {
                                        // Marks the key as logged only after postFaidrEvent
                                        // returns without throwing.
                                        this@PlayerFragment.lastLoggedSegmentKey = segmentKey
                                    }
                                } catch (e: Exception) {
                                    // On failure the logged key stays unchanged and the completion
                                    // handler clears the pending key, so a later callback for the
                                    // same segment posts again.
                                    Timber.e(e, "Failed to post segment analytics")
                                    // Don't update lastLoggedSegmentKey on failure - allow retry
                                }
                            }

                            // Store job reference for cancellation (synchronized)
                            synchronized(segmentAnalyticsLock) {
                                this.segmentAnalyticsJob = job
                            }

                            // Clear pending key once the job ends so failed segments can be retried
                            job.invokeOnCompletion {
                                synchronized(segmentAnalyticsLock) {
                                    if (this.pendingSegmentKey == segmentKey) {
                                        this.pendingSegmentKey = null
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                return
            } else if (state == PlayerRadioStationState.LiveCommercialBreakDetected) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged LiveCommercialBreakDetected")
                val station: StationModel? = this.mRadioStationSession?.station()
                // The voice-over needs three things: the station opts into skipping commercials,
                // no global skip is active, and the preference still allows the approximate-break
                // voice-over.
                if (station?.skipCommercials != true) {
                    return
                }

                if (this.skipCommercialsGlobally()) {
                    return
                }
                if (!AppPreferences.ShouldPlayApproximateLiveCommercialBreakVoiceOver()) {
                    return
                }

                try {

                    // The spoken message is the app name followed by " Plus".
                    val message: String =
                        Preferences.GetContext().getString(R.string.app_name) + " Plus"
                    this.mRadioStationSession?.playDJVoiceOver(DJAudio.Event.LIVE_AD_OVERLAY, message, "")
                } finally {
                    // The play is recorded in finally, so it is marked even when playDJVoiceOver
                    // throws.
                    AppPreferences.PlayedApproximateLiveCommercialBreakVoiceOver()
                }
                return
            } else if (state is PlayerRadioStationState.Error) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged PlayerRadioStationState.Error " +
                        state.message)
                // Playback stops before the alert is shown.
                this.stop()

                // Show the station name when the station is unavailable
                val message = if (state.message.contains("Station is currently unavailable", ignoreCase = true)) {
                    val stationName = this.mRadioStationSession?.station()?.name ?: "This Station"
                    getString(R.string.cant_connect_station, stationName)
                } else {
                    state.message
                }

                this.getMainActivity().showAlert(message)

                // Post stream error event
                this.lifecycleScope.launch(Dispatchers.IO) {
                    EventManager.eventModel.postFaidrEvent(
                        FaidrEventPayload.RadioStreamError(
                            stationId = this@PlayerFragment.mRadioStationSession?.station()?.id?.toString() ?: "",
                            errorType = ErrorTypeValue.STREAM_FAIL,
                            errorCode = 0L
                        )
                    )
                }
                return
            } else if (state is PlayerRadioStationState.Mixer) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged PlayerRadioStationState.Mixer")
                return
            } else if (state is PlayerRadioStationState.StationOutToLunch) {
                // Unlike the Error branch, this event is posted directly on the calling thread,
                // without a coroutine.
                this.showStationOutToLunchModal(state.stationName)

                // Post stream error event
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.RadioStreamError(
                        stationId = this@PlayerFragment.mRadioStationSession?.station()?.id?.toString() ?: "",
                        errorType = ErrorTypeValue.STREAM_FAIL,
                        errorCode = 0L
                    )
                )
                return
            } else if (state is PlayerRadioStationState.StationCoffeeBreak) {
                this.showStationCoffeeBreakModal(state.stationName)

                // Post station unresponsive event for the coffee break
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.RadioStationUnresponsive(
                        stationId = this@PlayerFragment.mRadioStationSession?.station()?.id?.toString() ?: "",
                        reason = 3
                    )
                )
                return
            } else if (state is PlayerRadioStationState.StationRecovered) {
                // Recovery only dismisses the offline modal. It posts no event and does not
                // restart playback.
                this.dismissStationOfflineModal()
                return
            } else {
                // States not listed above, such as Mixer, which only logs, are ignored.
                return
            }
        } catch (e: Exception) {
        }
    }
}
