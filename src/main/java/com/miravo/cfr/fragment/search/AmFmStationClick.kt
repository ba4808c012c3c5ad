/*
 * Handles a tap on an AM/FM search result. It highlights the tapped station in the result adapter,
 * then either brings up the player for a station that is already playing, or lets the activity
 * check the station's allowed countries. After that check it either stores the station as current,
 * plays it from the search entry point and logs the play, or shows a location-denied dialog.
 */
package com.miravo.cfr.fragment.search

import androidx.lifecycle.lifecycleScope
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AmFmStationClick(
	private val fragment: SearchFragment,
	private val station: StationModel,
	private val mainActivity: MainActivity
) {
	suspend fun run() {
		// The stored current station is read before switching to the main thread; it is compared
		// with the tapped feed code to detect a repeat tap.
		val currentStation = AppPreferences.GetCurrentStation()

		// Adapter and activity calls must run on the main thread.
		withContext(Dispatchers.Main) {
			fragment.amfmSearchAdapter.setCurrentStationId(station.feedCode)
			// Every row rebinds against the new current id, so the highlight moves to the tapped
			// row.
			fragment.amfmSearchAdapter.notifyDataSetChanged()

			if (currentStation != null && currentStation == station.feedCode) {
				// The same station was tapped again and is already playing, so the player is only
				// maximized and the country check is skipped.
				if (mainActivity.isPlayingStation(station.feedCode)) {
					mainActivity.maximizePlayer(true)
					return@withContext
				}

				// joinToString separates with ", ", so ["US","CA"] becomes "US, CA"; a null list
				// becomes an empty string.
				val countries = station.allowedCountries?.joinToString() ?: ""
				if (mainActivity.canPlayStation(countries, station.feedCode) {
						fragment.lifecycleScope.launch(Dispatchers.IO) {
							AppPreferences.SetCurrentStation(station.feedCode)
						}
						mainActivity.play(station, EntryPointValue.SEARCH_RESULT)
						EventManager.eventModel.eventSearchResultPlayed(null, null, station.feedCode)
					}) {
					fragment.lifecycleScope.launch(Dispatchers.IO) {
						AppPreferences.SetCurrentStation(station.feedCode)
					}
					mainActivity.play(station, EntryPointValue.SEARCH_RESULT)
					EventManager.eventModel.eventSearchResultPlayed(null, null, station.feedCode)
				} else {
					// canPlayStation returned false, so nothing is played or stored.
					mainActivity.displayLocationDeniedDialog(station.name)
				}
			} else {
				// A different station, or none stored, goes through the same country check without
				// the already-playing shortcut.
				val countries = station.allowedCountries?.joinToString() ?: ""
				if (mainActivity.canPlayStation(countries, station.feedCode) {
						fragment.lifecycleScope.launch(Dispatchers.IO) {
							AppPreferences.SetCurrentStation(station.feedCode)
						}
						mainActivity.play(station, EntryPointValue.SEARCH_RESULT)
						EventManager.eventModel.eventSearchResultPlayed(null, null, station.feedCode)
					}) {
					// The preference write runs on the IO dispatcher so the main thread doesn't
					// wait on it.
					fragment.lifecycleScope.launch(Dispatchers.IO) {
						AppPreferences.SetCurrentStation(station.feedCode)
					}
					mainActivity.play(station, EntryPointValue.SEARCH_RESULT)
					EventManager.eventModel.eventSearchResultPlayed(null, null, station.feedCode)
				} else {
					mainActivity.displayLocationDeniedDialog(station.name)
				}
			}
		}
	}
}

/**
 * A tap on an AM/FM result row: highlights the row, then plays the station.
 */
suspend fun SearchFragment.playAmfmStation(station: StationModel, mainActivity: MainActivity) =
	AmFmStationClick(this, station, mainActivity).run()
