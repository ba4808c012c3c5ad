/*
 * Holds the JSON keys for event parameters, and each key string equals the constant name
 * lowercased. The type is internal, so only code in this module can use these keys. Keys go into a
 * JSONObject through the put(param, value) extension, which writes param.key only when value is
 * non-null. A null argument therefore leaves the key absent instead of storing a JSON null.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

/**
 * FAIDR event-parameter keys.
 */
internal enum class FaidrEventParameter(val key: String) {
    // Cross-cutting
    SOURCE("source"),
    PLAY_TYPE("play_type"),
    ENTRY_POINT("entry_point"),
    ENTRY_MODULE("entry_module"),
    /**
     * Distinct from PREVIOUS_LISTENING_STATE below; the two write under separate JSON keys.
     */
    PREVIOUS_STATE("previous_state"),
    PREVIOUS_LISTENING_STATE("previous_listening_state"),
    PLAYER_STATE("player_state"),
    INSERTION_REASON("insertion_reason"),
    LINK_TYPE("link_type"),
    // Track / artist
    CONTENT_TYPE("content_type"),
    TRACK_ID("track_id"),
    ARTIST_ID("artist_id"),
    STATION_ID("station_id"),
    // Listening / duration
    DURATION_SECONDS("duration_seconds"),
    LISTENING_DURATION_SECONDS("listening_duration_seconds"),
    SKIP_TIME_SECONDS("skip_time_seconds"),
    SKIP_COUNT_CLASS("skip_count_class"),
    LISTENING_STATE("listening_state"),
    ERROR_TYPE("error_type"),
    SECONDS_SINCE_PLAY_START("seconds_since_play_start"),
    ENDED_REASON("ended_reason"),
    RETRY_COUNT("retry_count"),
    BUFFERING_DURATION_SECONDS("buffering_duration_seconds"),
    // App lifecycle
    ENTRY_SCREEN("entry_screen"),
    SECONDS_SINCE_APP_OPEN("seconds_since_app_open"),
    // Radio-specific
    STATION_FORMAT("station_format"),
    STATION_BAND("station_band"),
    MEDIA_TYPE("media_type"),
    SESSION_ID("session_id"),
    // Screen view
    SCREEN_NAME("screen_name"),
    IS_NEW_USER("is_new_user"),
    // Permissions / onboarding
    PERMISSION_STATUS("permission_status"),
    ENABLEMENT_SOURCE("enablement_source"),
    PLATFORM("platform"),
    // Location
    LOCATION_PERMISSION_LEVEL("location_permission_level"),
    DISCOVR_INVENTORY_AVAILABLE("discovr_inventory_available"),
    FALLBACK_REASON("fallback_reason")
}
