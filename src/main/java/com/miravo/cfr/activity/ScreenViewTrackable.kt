package com.miravo.cfr.activity

/**
 * Implemented by screens that must know when the player uncovers them.
 */
interface ScreenViewTrackable {

    /**
     * Notifies the implementing class when the screen is uncovered by the player.
     * */
    fun onScreenUncoveredByPlayer()
}
