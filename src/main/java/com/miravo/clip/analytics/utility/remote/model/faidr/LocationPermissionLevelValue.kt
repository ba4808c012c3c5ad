/*
 * Five permission levels with lowercase strings, with UNKNOWN alongside the four named levels.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class LocationPermissionLevelValue(val firebaseValue: String) {
    APPROXIMATE("approximate"),
    PRECISE("precise"),
    WHILE_USING("while_using"),
    ALWAYS("always"),
    UNKNOWN("unknown")
}
