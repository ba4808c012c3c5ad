/*
 * Unlike the other value enums, these strings are uppercase: AM and FM.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class StationBandValue(val firebaseValue: String) {
    AM("AM"),
    FM("FM")
}
