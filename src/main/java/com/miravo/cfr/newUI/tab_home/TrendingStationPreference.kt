/*
 * Stores the given station's feed code as the current station in app preferences.
 */
package com.miravo.cfr.newUI.tab_home

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel

internal fun setTrendingStationPreference(station: StationModel) {
    AppPreferences.SetCurrentStation(station.feedCode)
}
