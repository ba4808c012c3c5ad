/*
 * Writes the station's feed code to preferences as the current station.
 */
package com.miravo.cfr.newUI.tab_home

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel

internal fun setTrendingStationFallbackPreference(station: StationModel) {
    AppPreferences.SetCurrentStation(station.feedCode)
}
