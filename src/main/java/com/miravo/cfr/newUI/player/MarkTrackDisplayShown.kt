/*
 * Records in app preferences that the track display has been displayed.
 */
package com.miravo.cfr.newUI.player

import com.miravo.cfr.utility.AppPreferences

private fun PlayerFragment.markTrackDisplayShown() {
    AppPreferences.setIsDisplayTrackDisplayed(true)
}
