/*
 * Saves a station JSON as a favorite, adding it when key is null or empty and otherwise replacing
 * the entry stored under key, then refreshes the player fragment on the main thread unless it is
 * minimized.
 */
package com.miravo.cfr.activity

import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.General

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun MainActivity.addStationToPreferencesAndRefresh(station:JSONObject,
                                                                   key:String?)
{
    // Read before the replace, so that if the replaced station was current, the current station
    // can be moved to the new feed code below.
    val wasCurrent = AppPreferences.GetCurrentStation()
    val feedCode = General.GetText(station,"feed_code")

    if (key.isNullOrEmpty())
    {
        feedCode?.let { onStationFragmentClickRemove(it) }
        AppPreferences.AddFavoriteStation(station)
    }
    else
    {
        AppPreferences.ReplaceFavoriteStation(key,station)
        onStationFragmentClickRemove(key)
        if (wasCurrent  != null && wasCurrent == key)
           AppPreferences.SetCurrentStation(feedCode)
    }

    // Refresh the player view state
    withContext(Dispatchers.Main) {
        if (!mPlayerFragment!!.isMinimized())
            mPlayerFragment!!.refreshState()
    }

}
