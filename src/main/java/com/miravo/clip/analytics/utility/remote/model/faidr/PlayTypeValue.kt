/*
 * Two play types, each paired with its lowercase snake_case firebaseValue.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class PlayTypeValue(val firebaseValue: String) {
    ON_DEMAND("on_demand"),
    AIRPLAY("airplay")
}
