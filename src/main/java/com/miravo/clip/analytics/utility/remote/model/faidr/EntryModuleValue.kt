/*
 * Three entry modules, each carrying the snake_case string that firebaseValue exposes to callers.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class EntryModuleValue(val firebaseValue: String) {
    LIKED_TRACKS_RADIO("liked_tracks_radio"),
    RECENTLY_PLAYED_RADIO("recently_played_radio"),
    LIKED_TRACKS_STUFF("liked_tracks_stuff")
}
