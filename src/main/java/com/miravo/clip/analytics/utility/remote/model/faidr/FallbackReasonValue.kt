/*
 * Six fallback reasons with explicit snake_case strings; NOT_APPLICABLE and UNKNOWN are separate
 * members with separate strings.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class FallbackReasonValue(val firebaseValue: String) {
    DISCOVR_EXHAUSTED("discovr_exhausted"),
    NO_FORMAT_MATCH("no_format_match"),
    DISCOVR_API_UNAVAILABLE("discovr_api_unavailable"),
    TRACK_LOAD_FAILURE("track_load_failure"),
    NOT_APPLICABLE("not_applicable"),
    UNKNOWN("unknown")
}
