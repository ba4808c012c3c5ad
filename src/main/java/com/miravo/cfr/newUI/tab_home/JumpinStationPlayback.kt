/*
 * Plays a station picked from the jump-back-in entry, either by reopening the player or by
 * starting playback. The saved current station is read first, then all player calls run on the
 * main dispatcher. Preference writes are launched on IO in the fragment's lifecycle scope.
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

internal suspend fun playJumpinStation(
    fragment: TabHomeFragment,
    station: StationModel,
    main: MainActivity
) {
    // Holds the saved feed code, or null when none is stored; null always takes the else branch
    // below.
    val currentStation = AppPreferences.GetCurrentStation()
    withContext(Dispatchers.Main) {
        if (currentStation != null && currentStation == station.feedCode) { // station is already the saved current station
            // When the same station is already playing, only the player is expanded, so playback
            // is not restarted.
            if (main.isPlayingStation(station.feedCode)) {
                main.maximizePlayer(true)
            } else {
                // allowedCountries is joined into one string, or passed as empty when null; if the
                // check fails, the location-denied dialog is shown.
                if (main.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode) {
                        main.play(station, EntryPointValue.JUMP_BACK_IN)
                    }) {
                    main.play(station, EntryPointValue.JUMP_BACK_IN)
                } else {
                    main.displayLocationDeniedDialog(station.name)
                }
            }
        } else {
            // For a different station, allowed playback saves it as current on IO, and that write
            // is not awaited before play starts.
            if (main.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode) {
                    fragment.lifecycleScope.launch(Dispatchers.IO) {
                        setJumpinStationFallbackPreference(station)
                    }
                    main.play(station, EntryPointValue.JUMP_BACK_IN)
                }) {
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    setJumpinStationPreference(station)
                }
                main.play(station, EntryPointValue.JUMP_BACK_IN)
            } else {
                main.displayLocationDeniedDialog(station.name)
            }
        }
    }
}
