/*
 * Gives every analytics event a fixed snake_case string in firebaseName; in each constant that
 * string equals the constant's name in lowercase. The string is stored rather than derived from
 * name(), so renaming a constant keeps its event string, while editing the string changes the
 * event without touching call sites. The constants are grouped by feature only through inline
 * comments, and the grouping has no effect at runtime.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

/**
 * Firebase event names.
 */
enum class FaidrEventName(val firebaseName: String) {
    // DISCOVr tracks and artists
    DISCOVR_TRACK_PLAY_START("discovr_track_play_start"),
    ON_DEMAND_PLAY_START("on_demand_play_start"),
    LIKED_TRACKS_CONTINUOUS_PLAY("liked_tracks_continuous_play"),
    DISCOVR_TRACK_LISTEN_30S("discovr_track_listen_30s"),
    DISCOVR_TRACK_SKIP("discovr_track_skip"),
    /**
     * Like, dislike, unlike and undislike are four separate events, not one event with a state
     * value.
     */
    DISCOVR_TRACK_LIKE("discovr_track_like"),
    DISCOVR_TRACK_DISLIKE("discovr_track_dislike"),
    DISCOVR_TRACK_UNLIKE("discovr_track_unlike"),
    DISCOVR_TRACK_UNDISLIKE("discovr_track_undislike"),
    ARTIST_PROFILE_VIEW_START("artist_profile_view_start"),
    ARTIST_PROFILE_VIEW_END("artist_profile_view_end"),
    ARTIST_FOLLOW("artist_follow"),
    ARTIST_UNFOLLOW("artist_unfollow"),
    ARTIST_EXTERNAL_LINK_CLICK("artist_external_link_click"),
    PLAYER_STATE_START("player_state_start"),
    PLAYER_STATE_END("player_state_end"),
    // Radio playback
    RADIO_AUDIO_SEGMENT_START("radio_audio_segment_start"),
    RADIO_AUDIO_SEGMENT_END("radio_audio_segment_end"),
    RADIO_LISTENING_SESSION_END("radio_listening_session_end"),
    RADIO_STREAM_ERROR("radio_stream_error"),
    // Offline error
    OFFLINE_ERROR_VALID("offline_error_valid"),
    OFFLINE_ERROR_INVALID("offline_error_invalid"),
    RADIO_STREAM_BUFFERING_LONG("radio_stream_buffering_long"),
    RADIO_STATION_UNRESPONSIVE("radio_station_unresponsive"),
    // App lifecycle
    APP_OPEN("app_open"),
    OTP_RADIO_PLAY_START("otp_radio_play_start"),
    // Screen view
    SCREEN_VIEW_START("screen_view_start"),
    SCREEN_VIEW_END("screen_view_end"),
    // Onboarding
    PUSH_NOTIFICATIONS_ENABLED("push_notifications_enabled"),
    LOCATION_SERVICES_ENABLED("location_services_enabled")
}
