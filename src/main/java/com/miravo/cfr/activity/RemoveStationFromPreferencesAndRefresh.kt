/*
 * Removes a station by feed code by dropping its predictive model, its favorite entry and its
 * skip-commercials setting, then refreshes the player fragment on the main thread unless it is
 * minimized.
 */
package com.miravo.cfr.activity

import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.removeStationFromPreferencesAndRefresh(feedCode:String)
{
    PredictiveModelManager.removeModel(feedCode)

    AppPreferences.RemoveFavoriteStation(feedCode)

    Preferences.SetSkipCommercials(feedCode, null)

    // Refresh the player view state
    withContext(Dispatchers.Main) {
        if (!mPlayerFragment!!.isMinimized())
            mPlayerFragment!!.refreshState()
    }

}
