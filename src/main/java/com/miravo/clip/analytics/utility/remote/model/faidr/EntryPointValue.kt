/*
 * Five entry points with their snake_case strings, including an UNKNOWN member.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class EntryPointValue(val firebaseValue: String) {
    RADIO_TAB("radio_tab"),
    SEARCH_RESULT("search_result"),
    JUMP_BACK_IN("jump_back_in"),
    MY_STUFF("my_stuff"),
    UNKNOWN("unknown")
}
