/*
 * Hook run after maximizing that just delegates to the fragment's general state refresh.
 */
package com.miravo.cfr.newUI.player

internal fun PlayerFragment.refreshStateAfterMaximize() {
    refreshState()
}
