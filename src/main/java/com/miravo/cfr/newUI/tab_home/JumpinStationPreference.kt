/*
 * Records the station's feed code as the saved current station through AppPreferences.
 */
package com.miravo.cfr.newUI.tab_home

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel

internal fun setJumpinStationPreference(station: StationModel) {
    AppPreferences.SetCurrentStation(station.feedCode)
}
