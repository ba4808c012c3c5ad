/*
 * Lists the cast player events as a sealed set, so a when over them can be exhaustive. Position
 * pairs the playback position with a content length that may be null.
 */
package com.miravo.cfr.newUI.player.state

import com.miravo.cfr.utility.AudioPlayerController

sealed class PlayerMusicCastState {
    object Playing : PlayerMusicCastState()
    data class Metadata(val audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) : PlayerMusicCastState()
    data class Position(val audioPlayerPosition: AudioPlayerController.AudioPlayerPosition, val contentLength: String?) :
        PlayerMusicCastState()

    object Stopped : PlayerMusicCastState()
    data class Error(val message: String) : PlayerMusicCastState()
}
