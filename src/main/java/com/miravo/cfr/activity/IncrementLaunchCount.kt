/*
 * Increments the stored launch count by one through a read, add and write-back.
 */
package com.miravo.cfr.activity

import com.miravo.cfr.utility.AppPreferences

internal fun updateLaunchCount() {
    var launchCount = AppPreferences.launchCount
    launchCount++
    AppPreferences.launchCount = launchCount
}
