/*
 * Internal extension that only forwards to the fragment's setupUI.
 */
package com.miravo.cfr.newUI.tab_amfm

internal fun TabAmFmFragment.applySetupUI() {
    setupUI()
}
