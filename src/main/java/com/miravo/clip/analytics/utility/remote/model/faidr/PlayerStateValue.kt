/*
 * Four player states, each holding the snake_case string exposed as firebaseValue.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class PlayerStateValue(val firebaseValue: String) {
    FULLSCREEN("fullscreen"),
    MINI("mini"),
    BACKGROUND_APP("background_app"),
    LOCKED_PHONE("locked_phone")
}
