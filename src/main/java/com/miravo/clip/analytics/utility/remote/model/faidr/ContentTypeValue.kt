/*
 * Maps each content type to the snake_case string stored in firebaseValue.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class ContentTypeValue(val firebaseValue: String) {
    DISCOVR("discovr"),
    LIVE_STREAM("live_stream"),
    COVER("cover")
}
