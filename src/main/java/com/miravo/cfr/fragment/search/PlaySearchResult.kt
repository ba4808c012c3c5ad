/*
 * Starts playback of a tapped search result on the main thread after reading the saved current
 * station id. If that id matches the station and it is already playing, the player is only
 * maximized. Otherwise canPlayStation decides between playing the station and showing the
 * location-denied dialog. Each play saves the feed code as current on the IO dispatcher, starts
 * playback with the search-result entry point and logs a played event. playAmfmStationFromAll
 * takes the same path.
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

suspend fun SearchFragment.playSearchResult(mainActivity: MainActivity, station: StationModel) {
    // The id is read before switching to Main, on whatever dispatcher the caller uses.
    val currentStation = AppPreferences.GetCurrentStation()
    withContext(Dispatchers.Main) {
        // A null saved id always takes the else branch, the same as a different station.
        if (currentStation != null && currentStation == station.feedCode) {
            if (mainActivity.isPlayingStation(station.feedCode)) {
                mainActivity.maximizePlayer(true)
            } else {
                // A null allowedCountries becomes an empty string, and a list such as [US, CA]
                // joins as "US, CA". The lambda repeats the play steps for canPlayStation to use.
                if (mainActivity.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode, {
                        lifecycleScope.launch(Dispatchers.IO) { AppPreferences.SetCurrentStation(station.feedCode) }
                        mainActivity.play(
                            station,
                            EntryPointValue.SEARCH_RESULT
                        )
                        EventManager.eventModel.eventSearchResultPlayed(
                            null,
                            null,
                            station.feedCode
                        )
                    })
                ) {
                    // The save is launched in lifecycleScope, so it is cancelled if the fragment's
                    // lifecycle is destroyed first, and playback does not wait for it.
                    lifecycleScope.launch(Dispatchers.IO) { AppPreferences.SetCurrentStation(station.feedCode) }
                    mainActivity.play(station, EntryPointValue.SEARCH_RESULT)
                    EventManager.eventModel.eventSearchResultPlayed(null, null, station.feedCode)
                } else {
                    mainActivity.displayLocationDeniedDialog(station.name)
                }
            }
        } else {
            if (mainActivity.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode, {
                    lifecycleScope.launch(Dispatchers.IO) { AppPreferences.SetCurrentStation(station.feedCode) }
                    mainActivity.play(
                        station,
                        EntryPointValue.SEARCH_RESULT
                    )
                    EventManager.eventModel.eventSearchResultPlayed(
                        null,
                        null,
                        station.feedCode
                    )
                })
            ) {
                lifecycleScope.launch(Dispatchers.IO) { AppPreferences.SetCurrentStation(station.feedCode) }
                mainActivity.play(station, EntryPointValue.SEARCH_RESULT)
                EventManager.eventModel.eventSearchResultPlayed(null, null, station.feedCode)
            } else {
                mainActivity.displayLocationDeniedDialog(station.name)
            }
        }
    }
}

/**
 * A tap on a station in the All results plays it without touching the AM/FM list.
 */
suspend fun playAmfmStationFromAll(station: StationModel, mainActivity: MainActivity, fragment: SearchFragment) =
    fragment.playSearchResult(mainActivity, station)
