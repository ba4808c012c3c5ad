/*
 * Three prior states, IDLE included, each with a snake_case string.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class PreviousStateValue(val firebaseValue: String) {
    ON_DEMAND_ACTIVE("on_demand_active"),
    RADIO_ACTIVE("radio_active"),
    IDLE("idle")
}
