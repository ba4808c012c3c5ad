/*
 * Enumerates end reasons, each holding an explicit snake_case string, so renaming a constant does
 * not change its firebaseValue.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class EndedReasonValue(val firebaseValue: String) {
    STATION_CHANGE("station_change"),
    USER_STOP("user_stop"),
    SWITCH_TO_ON_DEMAND("switch_to_on_demand"),
    SWITCH_TO_PODCAST("switch_to_podcast"),
    APP_BACKGROUND_STOP("app_background_stop"),
    APP_CLOSED("app_closed"),
    ERROR("error"),
    TIMEOUT_INFERRED("timeout_inferred")
}
