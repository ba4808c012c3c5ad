/*
 * Two insertion reasons, each with its snake_case string in firebaseValue.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class InsertionReasonValue(val firebaseValue: String) {
    AD_BREAK("ad_break"),
    DJ_TALK("dj_talk")
}
