/*
 * Stores the wrapped station's feed code as the current station in AppPreferences.
 */
package com.miravo.cfr.fragment.search

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel

class CurrentStationSetter(private val station: StationModel) {
	fun setCurrent() = AppPreferences.SetCurrentStation(station.feedCode)
}
