/*
 * Handles selecting a trending station on the home tab. If the station is already current and
 * playing, the player is only expanded. Otherwise the activity is asked whether the station may
 * play, and it is either played or a location-denied dialog is shown. Playing saves the feed code
 * as the current station in the background, then starts playback with the MY_STUFF entry point.
 */
package com.miravo.cfr.newUI.tab_home

import androidx.lifecycle.lifecycleScope
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun TabHomeFragment.selectTrendingStation(station: StationModel, main: MainActivity) {
    // Read before switching to the main thread, then compared with the feed code to tell a replay
    // from a new station.
    val currentStation = AppPreferences.GetCurrentStation()

    withContext(Dispatchers.Main) {
        // A null saved station always takes the different-station branch.
        if (currentStation != null && currentStation == station.feedCode) {
            // Already playing this station exactly, just maximize player
            if (main.isPlayingStation(station.feedCode)) {
                main.maximizePlayer(true)
            } else {
                // Restart this station
                if (main.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode) {
                        // Callback handed to canPlayStation
                        lifecycleScope.launch(Dispatchers.IO) {
                            // Launched on IO without being awaited, so playback starts before the
                            // save is known to finish.
                            AppPreferences.SetCurrentStation(station.feedCode)
                        }
                        main.play(station, EntryPointValue.MY_STUFF)
                    }) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        AppPreferences.SetCurrentStation(station.feedCode)
                    }
                    main.play(station, EntryPointValue.MY_STUFF)
                } else {
                    // Reached when canPlayStation returns false; allowedCountries was passed
                    // joined with joinToString's default separator, or as an empty string when
                    // null.
                    main.displayLocationDeniedDialog(station.name)
                }
            }
        } else {
            // Different station - try to play it
            if (main.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode) {
                    // Callback handed to canPlayStation
                    lifecycleScope.launch(Dispatchers.IO) {
                        AppPreferences.SetCurrentStation(station.feedCode)
                    }
                    main.play(station, EntryPointValue.MY_STUFF)
                }) {
                lifecycleScope.launch(Dispatchers.IO) {
                    AppPreferences.SetCurrentStation(station.feedCode)
                }
                main.play(station, EntryPointValue.MY_STUFF)
            } else {
                main.displayLocationDeniedDialog(station.name)
            }
        }
    }
}
