/*
 * Models podcast player updates as a sealed set, so a `when` over them can be exhaustive; data
 * classes wrap controller values, while objects are payload-free signals.
 */
package com.miravo.cfr.newUI.player.state

import com.miravo.cfr.utility.AudioPlayerController

sealed class PlayerPodcastState {
    data class Metadata(val audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) :
        PlayerPodcastState()

    /**
     * Pairs the controller's position with a content length that may be null.
     */
    data class Position(
        val audioPlayerPosition: AudioPlayerController.AudioPlayerPosition,
        val contentLength: String?,
    ) :
        PlayerPodcastState()

    object Playing : PlayerPodcastState()
    object Paused : PlayerPodcastState()
    object Resumed : PlayerPodcastState()
    object Stopped : PlayerPodcastState()
    object NextEpisode : PlayerPodcastState()
    data class Error(val message: String) : PlayerPodcastState()
}
