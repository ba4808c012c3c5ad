/*
 * Two platforms, mapped to the lowercase strings android and ios.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class PlatformValue(val firebaseValue: String) {
    ANDROID("android"),
    IOS("ios")
}
