/*
 * Describes the events a radio-station player can report: mixer availability, audio changes with
 * their lag behind live, skip and navigation permissions, errors, live commercial breaks and
 * station status changes. Because the class is sealed, a when over it can cover every case with no
 * else branch.
 */
package com.miravo.cfr.newUI.player.state

import org.json.JSONObject

sealed class PlayerRadioStationState {
    data class Mixer(val available: Boolean): PlayerRadioStationState()
    /**
     * updateUI is true when omitted, and source, url and audio may each be null.
     */
    data class AudioChangedDetailed(val source: String?, val url: String?, val secondsBehindLive: Long, val audio: JSONObject?, val cached: Boolean, val updateUI: Boolean = true): PlayerRadioStationState()
    data class PlayNext(val source: String?, val audio: JSONObject?): PlayerRadioStationState()
    data class AudioChangedSimple(val secondsBehindLive: Long): PlayerRadioStationState()
    data class CanSkip(val allowed: Boolean): PlayerRadioStationState()
    data class CanGoBack(val allowed: Boolean): PlayerRadioStationState()
    data class CanGoForward(val allowed: Boolean): PlayerRadioStationState()
    data class Error(val code: Int, val message: String): PlayerRadioStationState()
    object LiveCommercialBreakDetected: PlayerRadioStationState()
    data class StationCoffeeBreak(val stationName: String): PlayerRadioStationState()
    data class StationRecovered(val stationName: String): PlayerRadioStationState()
    data class StationOutToLunch(val stationName: String): PlayerRadioStationState()
}
