/*
 * Records in app preferences that the more-explore feature has been displayed.
 */
package com.miravo.cfr.newUI.player

import com.miravo.cfr.utility.AppPreferences

private fun PlayerFragment.markMoreExploreShown() {
    AppPreferences.setIsMoreExploreDisplayed(true)
}
