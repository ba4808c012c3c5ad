/*
 * Has a single member, GRANTED, so only that status string exists.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class PermissionStatusValue(val firebaseValue: String) {
    GRANTED("granted")
}
