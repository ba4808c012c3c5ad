/*
 * Sample player playback states, where only playing carries data (an image URL) and the others are
 * singletons.
 */
package com.miravo.cfr.newUI.player.state

sealed class PlayerSampleState {

    object stopped : PlayerSampleState()
    object playbackReady : PlayerSampleState()
    data class playing(val imageUrl: String) : PlayerSampleState()
    object duck : PlayerSampleState()
    object unduck : PlayerSampleState()
}
