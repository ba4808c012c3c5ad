package com.miravo.cfr.newUI.player

import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.clip.analytics.utility.remote.model.faidr.ContentTypeValue

import kotlinx.coroutines.delay

import timber.log.Timber

internal suspend fun PlayerFragment.logRadioSegmentAnalytics(
    state: PlayerRadioStationState,
    audioId: String,
    stationId: String,
    isDiscovr: Boolean,
    segmentKey: String
) {
    // The 1.5 s wait lets a quickly replaced segment be dropped by the key check below before
    // anything is logged.
    delay(1500L)
    // Stop if a newer segment replaced this one or it was already logged
    synchronized(segmentAnalyticsLock) {
        if (pendingSegmentKey != segmentKey || segmentKey == lastLoggedSegmentKey) return
    }
    // Close the previously logged segment before starting the new one
    if (lastloggedAudioDuration != null && lastLoggedState != null) {
        callAnalyticsRadioSegmentEnd(
            lastloggedAudioDuration ?: 0,
            lastLoggedStationId ?: "",
            lastLoggedContentType ?: ContentTypeValue.LIVE_STREAM
        )
        lastloggedAudioDuration = null
        lastLoggedState = null
        lastloggedIsDiscovr = null
        lastLoggedStationId = null
        lastLoggedContentType = null
        // Leaves a one-second gap between the end event and the next start event.
        delay(1000)
    }
    // Throws unless the state is AudioChangedDetailed, so callers must pass only that subtype.
    val detailed = state as PlayerRadioStationState.AudioChangedDetailed
    callAnalyticsRadioSegmentStart(audioId, stationId, detailed, isDiscovr)
    val contentType = when {
        isDiscovr -> ContentTypeValue.DISCOVR
        detailed.source == "PRELOAD" -> ContentTypeValue.COVER
        else -> ContentTypeValue.LIVE_STREAM
    }
    // Despite its name, this holds the start time in epoch milliseconds, not a duration.
    lastloggedAudioDuration = System.currentTimeMillis()
    lastLoggedState = detailed
    lastloggedIsDiscovr = isDiscovr
    lastLoggedStationId = stationId
    lastLoggedContentType = contentType
    lastLoggedSegmentKey = segmentKey

    Timber.tag("duration_________new_audio_sec${lastloggedAudioDuration.toString()}")
    lastLoggedAudioId = audioId
    // Cleared under the same lock as the check, and only if no newer key was set meanwhile.
    synchronized(segmentAnalyticsLock) {
        if (pendingSegmentKey == segmentKey) pendingSegmentKey = null
    }
}
