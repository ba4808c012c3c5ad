package com.miravo.cfr.newUI.player.session

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.player.PlayerStateManager
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.RadioSessionPersistence
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.StationStateDao
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.analytics.utility.remote.model.faidr.ContentTypeValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EndedReasonValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryModuleValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.ErrorTypeValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.FallbackReasonValue
import com.miravo.clip.analytics.utility.remote.model.faidr.PlayerStateValue
import com.miravo.clip.analytics.utility.remote.model.faidr.StationBandValue
import com.miravo.clip.audio.AudioCoordinator
import com.miravo.clip.audio.AudioStream
import com.miravo.clip.audio.DJAudio
import com.miravo.clip.audio.IAudioCoordinator
import com.miravo.clip.audio.IAudioCoordinatorDebugListener
import com.miravo.clip.audio.IAudioCoordinatorListener
import com.miravo.clip.audio.SecureAudio
import com.miravo.clip.mfcc.TypeClassifier
import com.miravo.clip.utility.Network
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.util.LinkedHashSet

class PlayerRadioStationSession(
    private val context: Context,
    private val station: StationModel,
    private val listener: Listener,
    private val debugListener: IAudioCoordinatorDebugListener?
) : IAudioCoordinatorListener {
    
    interface Listener {
        fun onRadioStationStateChanged(state: PlayerRadioStationState)
        fun onRadioStationClassification(classification: String)
    }
    
    private var audioCoordinator: IAudioCoordinator? = null
    private var source: String? = null

    private var url: String? = null
    private var audio: JSONObject? = null

    private var audioStartTimeMs = 0L
    private var otpPlayStartPending = false
    private var pendingEntryPoint: EntryPointValue? = null
    private var pendingEntryModule: EntryModuleValue? = null
    private var sessionEndEmitted = false

    private var unresponsiveEventFired = false
    private var bufferingStartTimeMs = 0L

    companion object {
        private enum class MediaSource(val value: String) {
            PRELOAD("PRELOAD"),
            DJ("DJ");

            companion object {
                /**
                 * Matches the exact string only. Any other value returns null.
                 */
                fun fromString(value: String): MediaSource? {
                    return values().find { it.value == value }
                }
            }
        }
    }

    /**
     * Resets only what describes the current audio and the pending play-start. Timers and end
     * flags are reset by callers.
     */
    private fun initializePlaybackState() {
        source = null
        url = null
        audio = null
        otpPlayStartPending = false
        pendingEntryPoint = null
        pendingEntryModule = null
    }

    fun playRadioStation(entryPoint: EntryPointValue? = null, entryModule: EntryModuleValue? = null) {
        // initializePlaybackState clears the pending entry values, so they must be assigned after
        // it. The timers and end flags are reset here because initializePlaybackState leaves them
        // alone.
        initializePlaybackState()
        unresponsiveEventFired = false
        sessionEndEmitted = false
        // Buffering is timed from the play request until the first audio arrives.
        bufferingStartTimeMs = SystemClock.elapsedRealtime()
        audioStartTimeMs = 0L
        pendingEntryPoint = entryPoint
        pendingEntryModule = entryModule
        otpPlayStartPending = true
        val dao: StationStateDao = AppDatabase.getDatabase(context.applicationContext).stationStateDao()
        // startRadioPlayback runs on this IO thread after the last-played write. A failed write
        // does not stop playback from starting.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                dao.upsertStationStateLastPlayed(station.feedCode)
            } catch (e: Exception) {}
            startRadioPlayback()
        }
    }

    private fun startRadioPlayback() {
        val isSubscribed = isSubscribed()
        val genres = MainActivity.getActiveGenres(station.feedCode, station.stationFormatId, isSubscribed, station.skipCommercials, true)
        val markers = ArrayList<String>()
        // If the bumpers cannot be converted, the station plays with no bumpers.
        val stationBumpers = try {
            val jsonArray = JSONArray()
            for (m in station.bumpers) {
                val obj = JSONObject()
                obj.put("url", m.url)
                obj.put("at_feed_start", m.atFeedStart)
                obj.put("at_stream_start", m.atStreamStart)
                jsonArray.put(obj)
            }
            MainActivity.getStationBumpers(jsonArray)
        } catch (e: Exception) {
            emptyList()
        }
        val stream = AudioStream(station.feedCode, station.name, station.streamUrl, station.tileUrl, station.talk, AppPreferences.debugEnabled, station.skipCommercials)
        audioCoordinator = AudioCoordinator(
            this,
            null,
            context.getString(R.string.app_city),
            genres,
            markers,
            stationBumpers,
            isSubscribed,
            false,
            MainActivity.canPlayDJ()
        ).loadStream(stream, false)
        // This must follow coordinator creation because setAudioCoordinatorDebugListener does
        // nothing while the coordinator is null.
        setAudioCoordinatorDebugListener(debugListener)
    }

    fun playDJVoiceOver(event: DJAudio.Event, title: String, subtitle: String) {
        audioCoordinator?.playDJVoiceOver(event, title, subtitle)
    }

    fun pauseRadioStation() {
        // Both the pause and the TSL timer stop are skipped when no coordinator is open.
        audioCoordinator?.let { coordinator ->
            coordinator.pause()
            TSLManager.stopTimer()
        }
    }

    fun endSessionForPause() {
        if (!sessionEndEmitted) {
            endRadioSession(EndedReasonValue.USER_STOP)
        }
    }

    fun endSessionWithReason(endedReason: EndedReasonValue) {
        if (!sessionEndEmitted) {
            endRadioSession(endedReason)
        }
    }

    fun resumeRadioStation() {
        Timber.tag("resumeRadioStation").d(" audioCoordinator called resumed $audioCoordinator")
        // A set flag here means the session end was already sent when playback paused. Resuming
        // starts a new session with a fresh play-start event and a new listening clock. No entry
        // point is passed, so it is reported as UNKNOWN.
        if (sessionEndEmitted) {
            val (contentType, discovrAvailable, fallbackReason) = buildOtpParams()
            eventRadioStationPlay(station.feedCode, contentType = contentType, discovrInventoryAvailable = discovrAvailable, fallbackReason = fallbackReason)
            sessionEndEmitted = false
            audioStartTimeMs = SystemClock.elapsedRealtime()
        }
        audioCoordinator?.let { coordinator ->
            coordinator.resume()
            TSLManager.startTimer(TSLManager.TSLAudioSource.Radio, station.feedCode)
        }
    }

    fun stopRadioStation(endedReason: EndedReasonValue? = null) {
        // The pending play-start is sent before any session end, so an end event never comes
        // before its start.
        if (otpPlayStartPending) {
            val (contentType, discovrAvailable, fallbackReason) = buildOtpParams()
            eventRadioStationPlay(station.feedCode, pendingEntryPoint, pendingEntryModule, contentType, discovrAvailable, fallbackReason)
            otpPlayStartPending = false
        }
        if (endedReason != null && !sessionEndEmitted) {
            endRadioSession(endedReason)
        }
        // Clearing the timers keeps a later error from treating this stopped session as started or
        // buffering.
        bufferingStartTimeMs = 0L
        audioStartTimeMs = 0L
        // The stop event and timer stop happen only if a coordinator was still open.
        audioCoordinator?.let { coordinator ->
            coordinator.close()
            audioCoordinator = null
            eventRadioStationStop()
        }
    }

    fun skipBackRadioStation() {
        // Back and forward are ignored while a preload or DJ item plays. A null or unrecognised
        // source allows them.
        val source = source?.let { MediaSource.fromString(it) }
        if (source == MediaSource.PRELOAD || source == MediaSource.DJ) return
        audioCoordinator?.back()
        eventRadioStationBack()
    }

    fun skipForwardRadioStation() {
        val source = source?.let { MediaSource.fromString(it) }
        if (source == MediaSource.PRELOAD || source == MediaSource.DJ) return
        audioCoordinator?.forward()
        eventRadioStationForward()
    }

    /**
     * Skip has no source guard, unlike back and forward.
     */
    fun skipNextRadioStation() {
        audioCoordinator?.skip()
        eventRadioStationNext()
    }

    fun duckRadioStation() {
        audioCoordinator?.duckAudio()
    }

    fun unduckRadioStation() {
        audioCoordinator?.unduckAudio()
    }

    fun showRadioStationNotification(activity: Activity, audio: JSONObject) {
        audioCoordinator?.showNotification(activity, audio)
    }

    fun station(): StationModel {
        return station
    }

    fun source(): String? {
        return source
    }

    fun url(): String? {
        return url
    }

    fun setAudioCoordinatorDebugListener(debugListener: IAudioCoordinatorDebugListener?) {
        audioCoordinator?.setDebugListener(debugListener)
    }

    fun setGenres() {
        val isSubscribed = isSubscribed()
        val genres = MainActivity.getActiveGenres(station.feedCode, station.stationFormatId, isSubscribed, station.skipCommercials, true)
        val markers = ArrayList<String>()
        audioCoordinator?.setGenres(genres, markers)
    }

    fun setSubscribed(isSubscribed: Boolean) {
        audioCoordinator?.setSubscribed(isSubscribed)
    }

    // Content type, Discovr inventory availability and fallback reason for the play-start event.
    private fun buildOtpParams(): Triple<ContentTypeValue, Boolean, FallbackReasonValue> {
        val ctx = audioCoordinator?.contentContext
        if (ctx != null) {
            val contentType = when (ctx.contentType) {
                "discovr" -> ContentTypeValue.DISCOVR
                "cover" -> ContentTypeValue.COVER
                else -> ContentTypeValue.LIVE_STREAM
            }
            val fallback = when (ctx.fallbackReason) {
                "not_applicable" -> FallbackReasonValue.NOT_APPLICABLE
                "discovr_api_unavailable" -> FallbackReasonValue.DISCOVR_API_UNAVAILABLE
                "no_discovr_tracks" -> FallbackReasonValue.NO_FORMAT_MATCH
                "discovr_exhausted" -> FallbackReasonValue.DISCOVR_EXHAUSTED
                "track_load_failure" -> FallbackReasonValue.TRACK_LOAD_FAILURE
                else -> if (contentType == ContentTypeValue.COVER) FallbackReasonValue.UNKNOWN else FallbackReasonValue.NOT_APPLICABLE
            }
            // Inventory is never reported as available once Discovr is exhausted, even if the
            // coordinator says otherwise.
            val inventoryAvailable = ctx.discovrInventoryAvailable && fallback.firebaseValue != "discovr_exhausted"
            return Triple(contentType, inventoryAvailable, fallback)
        }
        // With no coordinator or no content context, the event describes a plain live stream.
        return Triple(ContentTypeValue.LIVE_STREAM, false, FallbackReasonValue.NOT_APPLICABLE)
    }

    private fun eventRadioStationPlay(
        feedCode: String,
        entryPoint: EntryPointValue? = null,
        entryModule: EntryModuleValue? = null,
        contentType: ContentTypeValue? = null,
        discovrInventoryAvailable: Boolean? = null,
        fallbackReason: FallbackReasonValue? = null
    ) {
        try {
            val formats = SecureAudio.GetAllFormats()
            // Keeps each format id once, in the order returned, before joining with commas.
            val formatList = LinkedHashSet<String>()
            for (i in 0 until formats.length()) {
                val format = formats.getJSONObject(i)
                formatList.add(format.getString("id"))
            }
            val formatListJoined = formatList.joinToString(",")
            val adFormatList = AppPreferences.GetAudioFormatsAdded(feedCode).joinToString(",")
            
            val stationGroups = AppPreferences.GetFavoriteStationFeedCodes()
            // Only a station code ending in "-AM" (any case) counts as AM. Every other code counts
            // as FM.
            val band = if (station.stationCode.endsWith("-AM", ignoreCase = true)) {
                StationBandValue.AM
            } else {
                StationBandValue.FM
            }
            // loadTime is measured from app start, not from the play request, in whole seconds: 42
            // 750 ms gives 42.
            val elapsedTime = SystemClock.elapsedRealtime() - EventManager.appStartRealtimeMs
            val loadTime = elapsedTime / 1000
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.OtpRadioPlayStart(
                    station.id.toString(),
                    entryPoint ?: EntryPointValue.UNKNOWN,
                    loadTime,
                    station.stationFormatId,
                    band,
                    entryModule,
                    contentType,
                    discovrInventoryAvailable,
                    fallbackReason
                )
            )
            EventManager.eventModel.eventPlay(formatListJoined, adFormatList, stationGroups)
        } catch (e: Exception) {
        }
    }

    private fun endRadioSession(endedReason: EndedReasonValue) {
        if (sessionEndEmitted) return
        try {
            // The duration runs from the first audio in whole seconds, e.g. 125 400 ms gives 125.
            // It is 0 if audio never started.
            val duration = if (audioStartTimeMs > 0) ((SystemClock.elapsedRealtime() - audioStartTimeMs) / 1000) else 0L
            val band = if (station.stationCode.endsWith("-AM", ignoreCase = true)) {
                StationBandValue.AM
            } else {
                StationBandValue.FM
            }
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.RadioListeningSessionEnd(
                    station.id.toString(),
                    station.stationFormatId,
                    band,
                    duration,
                    endedReason
                )
            )
            // The flag is set only after the post succeeds. If posting throws, the flag stays
            // false and a later call can send the end event again.
            sessionEndEmitted = true
            RadioSessionPersistence.clearSession()
        } catch (e: Exception) {
        }
    }

    private fun eventRadioStationStop() {
        EventManager.eventModel.eventStop()
        TSLManager.stopTimer()
    }

    private fun eventRadioStationBack() {
        EventManager.eventModel.eventBack()
    }

    private fun eventRadioStationForward() {
        EventManager.eventModel.eventForward()
    }

    private fun eventRadioStationNext() {
        EventManager.eventModel.eventNext()
    }

    /**
     * A null or empty reason sends no error event, but the TSL timer still stops.
     */
    private fun eventRadioStationError(feedCode: String, reason: String?) {
        reason?.let {
            if (it.isNotEmpty()) {
                EventManager.eventModel.eventAppError(feedCode, it)
            }
        }
        TSLManager.stopTimer()
    }

    private fun getSubscriptionReminderMusicRadioFirstPlay(): Boolean {
        return AppPreferences.GetSubscriptionReminder("subscription_reminder_music_radio_first_play", false)
    }

    private fun setSubscriptionReminderMusicRadioFirstPlay() {
        AppPreferences.SetSubscriptionReminder("subscription_reminder_music_radio_first_play", true)
    }

    fun isSubscribed(): Boolean {
        return true
    }

    override fun audioCoordinatorPlayNext(audioCoordinator: AudioCoordinator?) {
        notifyPlayNext()
    }

    override fun audioCoordinatorMixerAvailable(audioCoordinator: AudioCoordinator?, isAvailable: Boolean) {
        notifyMixer(isAvailable)
    }

    override fun audioCoordinatorCanGoBack(audioCoordinator: AudioCoordinator?, enabled: Boolean) {
        notifyCanGoBack(enabled)
    }

    override fun audioCoordinatorCanGoForward(audioCoordinator: AudioCoordinator?, enabled: Boolean) {
        notifyCanGoForward(enabled)
    }

    override fun audioCoordinatorCanSkip(audioCoordinator: AudioCoordinator?, enabled: Boolean) {
        notifyCanSkip(enabled)
    }

    override fun audioCoordinatorAudioChanged(audioCoordinator: AudioCoordinator?, pts: Long) {
        notifyAudioChangedSimple(pts)
    }

    override fun audioCoordinatorAudioChanged(
        audioCoordinator: AudioCoordinator?,
        source: String?,
        url: String?,
        pts: Long
    ) {
        audioCoordinatorAudioChanged(audioCoordinator, source, url, pts, null)
    }

    override fun audioCoordinatorAudioChanged(
        audioCoordinator: AudioCoordinator?,
        source: String?,
        url: String?,
        pts: Long,
        audio: JSONObject?
    ) {
        // The first audio after a start or restart is detected because initializePlaybackState
        // cleared source and url to null. A source counts only when it is PRELOAD, and this check
        // must run before source and url are overwritten further down.
        val sourceChanged = source != null && MediaSource.fromString(source) == MediaSource.PRELOAD && this.source == null
        val urlChanged = url != null && this.url == null

        if (sourceChanged || urlChanged) {
            // The play-start event goes out at most once per playRadioStation call: on the first
            // audio, on an error, or on stop, whichever comes first. Clearing the flag keeps the
            // other two paths from sending it again.
            if (otpPlayStartPending) {
                val (contentType, discovrAvailable, fallbackReason) = buildOtpParams()
                eventRadioStationPlay(station.feedCode, pendingEntryPoint, pendingEntryModule, contentType, discovrAvailable, fallbackReason)
                otpPlayStartPending = false
            }
            if (bufferingStartTimeMs > 0) {
                // Whole seconds, rounded down. Buffering from 10 000 ms to 16 500 ms gives 6,
                // which is reported; 14 900 ms gives 4, which is not.
                val bufferingDuration = (SystemClock.elapsedRealtime() - bufferingStartTimeMs) / 1000
                if (bufferingDuration >= 5) {
                    val playerState = PlayerStateManager.getInstance(context).currentState
                    // FULLSCREEN is reported when the player has no current state.
                    val otpState = playerState ?: PlayerStateValue.FULLSCREEN
                    EventManager.eventModel.postFaidrEvent(
                        FaidrEventPayload.RadioStreamBufferingLong(station.id.toString(), otpState, bufferingDuration)
                    )
                }
                // Zero means no buffering measurement is pending, so later audio changes do not
                // report buffering again.
                bufferingStartTimeMs = 0L
            }
            // A zero start time means audio has not started yet. It is set only once per session,
            // so later track changes neither restart the listening clock nor save the session
            // again.
            if (audioStartTimeMs == 0L) {
                audioStartTimeMs = SystemClock.elapsedRealtime()
                val band = if (station.stationCode.endsWith("-AM", ignoreCase = true)) "AM" else "FM"
                RadioSessionPersistence.saveSession(station.feedCode, station.stationFormatId, band, audioStartTimeMs)
            }
            TSLManager.startTimer(TSLManager.TSLAudioSource.Radio, station.feedCode)
            // The first-play reminder flag is set on the first audio for any skipCommercials
            // station, whether or not the reminder event was sent.
            if (station.skipCommercials) {
                if (!isSubscribed() && !getSubscriptionReminderMusicRadioFirstPlay()) {
                    eventSubscribeActionPerformed()
                }
                setSubscriptionReminderMusicRadioFirstPlay()
            }
        }
        this.source = source
        this.url = url
        this.audio = audio
        notifyAudioChangedDetailed(source, url, pts, audio, false)
    }

    override fun audioCoordinatorApproximateLiveCommercialBreakDetected(audioCoordinator: AudioCoordinator?) {
        notifyLiveCommercialBreakDetected()
    }

    override fun audioCoordinatorClassification(
        audioCoordinator: AudioCoordinator?,
        source: String?,
        recognitions: List<TypeClassifier.Recognition>?
    ) {
        // Only the first recognition is used. MUSIC becomes SONG and TALK becomes DJ. Other titles
        // pass through uppercased, and no recognition gives UNKNOWN.
        var category = recognitions?.firstOrNull()?.title?.uppercase() ?: "UNKNOWN"
        when (category) {
            "MUSIC" -> category = "SONG"
            "AD" -> category = "AD"
            "TALK" -> category = "DJ"
        }
        notifyRadioStationClassification(category)
    }

    override fun audioCoordinatorError(audioCoordinator: AudioCoordinator?, source: String?, response: Int, error: String?) {
        if (otpPlayStartPending) {
            val (contentType, discovrAvailable, fallbackReason) = buildOtpParams()
            eventRadioStationPlay(station.feedCode, pendingEntryPoint, pendingEntryModule, contentType, discovrAvailable, fallbackReason)
            otpPlayStartPending = false
        }
        var err = error
        // A missing network overrides every other message. The raw error text is shown only in
        // debug mode, for response -1, and when it is non-empty. Otherwise a generic message is
        // shown, with a retry hint for 403.
        if (!Network.IsNetworkAvailable()) {
            err = "Network is currently unavailable."
        } else if (TextUtils.isEmpty(err) || response != -1 || !AppPreferences.debugEnabled) {
            err = if (response == 403) "Station is currently unavailable. Please try again later." else "Station is currently unavailable."
        }
        eventRadioStationError(station.feedCode, err)
        // The order matters. Once audio has started, any error counts as a stall, even with no
        // network. Before that, a missing network counts as a stream failure and response -1
        // counts as a timeout.
        val errorType = when {
            audioStartTimeMs > 0 -> ErrorTypeValue.BUFFERING_STALL
            !Network.IsNetworkAvailable() -> ErrorTypeValue.STREAM_FAIL
            response == -1 -> ErrorTypeValue.TIMEOUT
            else -> ErrorTypeValue.STREAM_FAIL
        }
        val duration = if (audioStartTimeMs > 0) ((SystemClock.elapsedRealtime() - audioStartTimeMs) / 1000) else 0L
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.RadioStreamError(station.id.toString(), errorType, duration)
        )
        // This runs after the stream-error event. It ends the session with ERROR unless the
        // session end was already sent.
        endRadioSession(EndedReasonValue.ERROR)
        bufferingStartTimeMs = 0L
        // The unresponsive event fires once per playRadioStation call; the flag is reset only
        // there.
        if (!unresponsiveEventFired) {
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.RadioStationUnresponsive(station.id.toString(), 3)
            )
            unresponsiveEventFired = true
        }
        err?.let {
            notifyPlaybackError(response, it)
        }
    }

    override fun audioCoordinatorStationOutToLunch(audioCoordinator: AudioCoordinator?, stationName: String) {
        notifyStationOutToLunch(stationName)
    }

    override fun audioCoordinatorStationCoffeeBreak(audioCoordinator: AudioCoordinator?, stationName: String) {
        notifyStationCoffeeBreak(stationName)
    }

    private fun notifyPlayNext() {
        notifyListener(PlayerRadioStationState.PlayNext(source, audio))
    }

    private fun notifyMixer(isAvailable: Boolean) {
        notifyListener(PlayerRadioStationState.Mixer(isAvailable))
    }

    private fun notifyCanGoBack(enabled: Boolean) {
        notifyListener(PlayerRadioStationState.CanGoBack(enabled))
    }

    private fun notifyCanGoForward(enabled: Boolean) {
        notifyListener(PlayerRadioStationState.CanGoForward(enabled))
    }

    private fun notifyCanSkip(enabled: Boolean) {
        notifyListener(PlayerRadioStationState.CanSkip(enabled))
    }

    private fun notifyAudioChangedSimple(pts: Long) {
        notifyListener(PlayerRadioStationState.AudioChangedSimple(pts))
    }

    private fun notifyAudioChangedDetailed(
        source: String?,
        url: String?,
        pts: Long,
        audio: JSONObject?,
        isOutOfService: Boolean
    ) {
        notifyListener(
            PlayerRadioStationState.AudioChangedDetailed(
                source,
                url,
                pts,
                audio,
                isOutOfService
            )
        )
    }

    private fun notifyLiveCommercialBreakDetected() {
        notifyListener(PlayerRadioStationState.LiveCommercialBreakDetected)
    }

    private fun notifyPlaybackError(response: Int, error: String) {
        notifyListener(PlayerRadioStationState.Error(response, error))
    }

    private fun notifyRadioStationClassification(title: String) {
        // Classification results are also delivered on the main thread.
        Handler(Looper.getMainLooper()).post {
            listener.onRadioStationClassification(title)
        }
    }

    private fun notifyStationOutToLunch(stationName: String) {
        notifyListener(PlayerRadioStationState.StationOutToLunch(stationName))
    }

    private fun notifyStationCoffeeBreak(stationName: String) {
        notifyListener(PlayerRadioStationState.StationCoffeeBreak(stationName))
    }
    
    override fun audioCoordinatorStationRecovered(audioCoordinator: AudioCoordinator?, stationName: String) {
        notifyListener(PlayerRadioStationState.StationRecovered(stationName))
    }

    /**
     * Coordinator callbacks can arrive off the main thread, for example from the coordinator
     * created on the IO thread. The listener is always called on the main thread, in posting
     * order.
     */
    private fun notifyListener(state: PlayerRadioStationState) {
        Handler(Looper.getMainLooper()).post {
            listener.onRadioStationStateChanged(state)
        }
    }

    private fun eventSubscribeActionPerformed() {
    }
}
