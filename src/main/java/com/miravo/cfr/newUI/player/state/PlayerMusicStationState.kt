/*
 * Lists the station player events as a sealed set: playing, metadata, stopped, or an error
 * message, with no position event.
 */
package com.miravo.cfr.newUI.player.state

import com.miravo.cfr.utility.AudioPlayerController

sealed class PlayerMusicStationState {
    object Playing : PlayerMusicStationState()
    data class Metadata(val audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) : PlayerMusicStationState()
    object Stopped : PlayerMusicStationState()
    data class Error(val message: String) : PlayerMusicStationState()
}
