/*
 * Eight sources with snake_case strings. Player origins split into fullscreen, menu and mini, and
 * list previews split into recent and liked.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class SourceValue(val firebaseValue: String) {
    PLAYER_FULLSCREEN("player_fullscreen"),
    RECENTLY_PLAYED("recently_played"),
    LIKED_TRACKS("liked_tracks"),
    ARTIST_PROFILE("artist_profile"),
    LIST_PREVIEW_RECENT("list_preview_recent"),
    LIST_PREVIEW_LIKED("list_preview_liked"),
    PLAYER_MENU("player_menu"),
    PLAYER_MINI("player_mini")
}
