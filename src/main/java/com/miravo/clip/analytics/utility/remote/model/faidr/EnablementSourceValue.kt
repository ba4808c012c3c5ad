/*
 * Names three enablement sources, each carrying the lowercase string held in firebaseValue.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class EnablementSourceValue(val firebaseValue: String) {
    OS_PROMPT("os_prompt"),
    SETTINGS_RETURN("settings_return"),
    IN_APP_SETTINGS("in_app_settings")
}
