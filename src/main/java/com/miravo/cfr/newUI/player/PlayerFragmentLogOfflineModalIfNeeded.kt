/*
 * Fires the offline-modal analytics event only for Error states whose message reports the network
 * unavailable; any other state fails the cast.
 */
package com.miravo.cfr.newUI.player

import com.miravo.cfr.newUI.player.state.PlayerRadioStationState

private fun PlayerFragment.logOfflineModalIfNeeded(state: PlayerRadioStationState) {
    val error = state as PlayerRadioStationState.Error
    if (error.message.contains("Network is currently unavailable")) {
        callAnalyticsOfflineModalShown()
    }
}
