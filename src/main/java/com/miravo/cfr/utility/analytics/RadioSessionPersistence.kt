/*
 * Stores one radio session as five string preferences and reads it back as an UnclosedSession.
 * saveSession writes all five keys and sets last-active equal to the start time.
 * updateLastActiveTimeMs moves last-active forward only while a station id is stored. clearSession
 * sets every key to null.
 */
package com.miravo.cfr.utility.analytics

import com.miravo.clip.utility.Preferences

/**
 * Keeps the current radio session in shared preferences so that a session
 * that was never closed can be read back on the next start.
 */
object RadioSessionPersistence {

    private const val KEY_LAST_ACTIVE_TIME_MS = "radio_session_last_active_time_ms"
    private const val KEY_SESSION_START_TIME_MS = "radio_session_start_time_ms"
    private const val KEY_STATION_BAND = "radio_session_station_band"
    private const val KEY_STATION_FORMAT = "radio_session_station_format"
    private const val KEY_STATION_ID = "radio_session_station_id"

    fun saveSession(
        stationId: String,
        stationFormat: String,
        stationBand: String,
        sessionStartTimeMs: Long,
    ) {
        Preferences.SetSharedPreference(KEY_STATION_ID, stationId)
        Preferences.SetSharedPreference(KEY_STATION_FORMAT, stationFormat)
        Preferences.SetSharedPreference(KEY_STATION_BAND, stationBand)
        Preferences.SetSharedPreference(KEY_SESSION_START_TIME_MS, sessionStartTimeMs.toString())
        // Because last-active starts at the start time, a session that is never updated reports 0
        // seconds.
        Preferences.SetSharedPreference(KEY_LAST_ACTIVE_TIME_MS, sessionStartTimeMs.toString())
    }

    /** Updates the last-active time, only while a session is saved. */
    fun updateLastActiveTimeMs(lastActiveTimeMs: Long) {
        // With no stored station id there is no session, so a late update cannot create a partial
        // record.
        if (Preferences.GetSharedPreference(KEY_STATION_ID, null).isNullOrEmpty()) return
        Preferences.SetSharedPreference(KEY_LAST_ACTIVE_TIME_MS, lastActiveTimeMs.toString())
    }

    fun clearSession() {
        Preferences.SetSharedPreference(KEY_STATION_ID, null)
        Preferences.SetSharedPreference(KEY_STATION_FORMAT, null)
        Preferences.SetSharedPreference(KEY_STATION_BAND, null)
        Preferences.SetSharedPreference(KEY_SESSION_START_TIME_MS, null)
        Preferences.SetSharedPreference(KEY_LAST_ACTIVE_TIME_MS, null)
    }

    fun getUnclosedSession(): UnclosedSession? {
        val stationId = Preferences.GetSharedPreference(KEY_STATION_ID, null) ?: return null
        // An empty id counts as no session, the same test updateLastActiveTimeMs applies.
        if (stationId.isEmpty()) return null
        val stationFormat = Preferences.GetSharedPreference(KEY_STATION_FORMAT, null) ?: return null
        val stationBand = Preferences.GetSharedPreference(KEY_STATION_BAND, null) ?: return null
        val sessionStartStr = Preferences.GetSharedPreference(KEY_SESSION_START_TIME_MS, null) ?: return null
        val lastActiveStr = Preferences.GetSharedPreference(KEY_LAST_ACTIVE_TIME_MS, null) ?: return null
        // An unparseable start time drops the whole session, but an unparseable last-active time
        // falls back to the start, giving a duration of 0.
        val sessionStartMs = sessionStartStr.toLongOrNull() ?: return null
        val lastActiveTimeMs = lastActiveStr.toLongOrNull() ?: sessionStartMs
        return UnclosedSession(
            stationId = stationId,
            stationFormat = stationFormat,
            stationBand = stationBand,
            sessionStartTimeMs = sessionStartMs,
            lastActiveTimeMs = lastActiveTimeMs
        )
    }

    data class UnclosedSession(
        val stationId: String,
        val stationFormat: String,
        val stationBand: String,
        val sessionStartTimeMs: Long,
        val lastActiveTimeMs: Long,
    ) {
        /**
         * Whole seconds, truncated: a start of 1_000_000 and a last-active of 1_125_500 give 125.
         * A last-active before the start gives 0, not a negative value.
         */
        val listeningDurationSeconds: Long
            get() = ((lastActiveTimeMs - sessionStartTimeMs) / 1000).coerceAtLeast(0L)
    }
}
