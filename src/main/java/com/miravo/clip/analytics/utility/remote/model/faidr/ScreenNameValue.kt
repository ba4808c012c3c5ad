/*
 * Lists screen names, each with an explicit snake_case string equal to the lowercased constant
 * name. Because the string is stored, not derived, renaming a constant keeps its value.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class ScreenNameValue(val firebaseValue: String) {
    SPLASH("splash"),
    TAB_RADIO("tab_radio"),
    TAB_PODCAST("tab_podcast"),
    TAB_MY_STUFF("tab_my_stuff"),
    TAB_SEARCH("tab_search"),
    SETTINGS("settings"),
    PLAYER("player"),
    MY_RADIO("my_radio"),
    MY_PODCAST("my_podcast"),
    SEE_ALL("see_all"),
    RADIO_CATEGORY_LIST("radio_category_list"),
    ARTIST_PROFILE("artist_profile"),
    DISCOVER_ARTIST("discover_artist"),
    LIKED_DISCOVR_TRACKS("liked_discovr_tracks"),
    RECENT_DISCOVR_TRACKS("recent_discovr_tracks"),
    JUMP_BACK_IN_LIST("jump_back_in_list"),
    /**
     * Distinct from SEE_ALL and PODCAST_SEE_ALL; each of the three see-all screens has its own
     * string.
     */
    HOME_SEE_ALL("home_see_all"),
    PODCAST_SEE_ALL("podcast_see_all"),
    PODCAST_CATEGORY_LIST("podcast_category_list"),
    PODCAST_EPISODE_LIST("podcast_episode_list"),
    PODCAST_EPISODE_DETAIL("podcast_episode_detail"),
    TRENDING_RADIO_LIST("trending_radio_list"),
    TRENDING_PODCAST_LIST("trending_podcast_list")
}
