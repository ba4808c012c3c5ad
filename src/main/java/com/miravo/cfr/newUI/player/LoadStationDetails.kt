/*
 * Chooses the title and details shown for a radio station and applies them on the main thread. A
 * PRELOAD or DJ station source shows the ad-break title, unless the stored station audio marks it
 * as from discover; in that case it shows the station's name and info. Any other station source
 * always shows the name and info.
 */
package com.miravo.cfr.newUI.player

import com.miravo.cfr.R
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerFragment.loadStationDetails(
    session: PlayerRadioStationSession,
    stationSource: String?,
    source: String?,
) {
    val station = session.station()
    var title = ""
    var details = ""
    // For example, station source "DJ" with source "PRELOAD" and no is_from_discovr flag gives the
    // ad-break title and empty details.
    val isStationListPreload = !stationSource.isNullOrEmpty() && (stationSource == "PRELOAD" || stationSource == "DJ")

    if (isStationListPreload) {
        try {
            var isFromDiscover = false
            if (mStationAudio?.has("is_from_discovr") == true) {
                mStationAudio?.getBoolean("is_from_discovr")?.let {
                    isFromDiscover = it
                }
            }
            // Text is set here only for a PRELOAD source, so any other source leaves both title
            // and details empty.
            if (!source.isNullOrEmpty() && source == "PRELOAD") {
                if (!isFromDiscover) {
                    title =
                        mainActivity.resources.getString(R.string.player_ad_break_title)
                } else {
                    title = station.name
                    details =
                        StationFormatListUtil()
                            .stationInfo(station)
                }
            }
        } catch (e: Exception) {
            // Any exception is printed, and the text set so far is still applied.
            e.printStackTrace()
        }
    } else {
        title = station.name
        details =
            StationFormatListUtil()
                .stationInfo(station)
    }

    withContext(Dispatchers.Main) {
        applyStationDetails(title, details)
    }
}
