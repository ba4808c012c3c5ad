/*
 * Three error types, each paired with a lowercase snake_case firebaseValue.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class ErrorTypeValue(val firebaseValue: String) {
    TIMEOUT("timeout"),
    STREAM_FAIL("stream_fail"),
    BUFFERING_STALL("buffering_stall")
}
