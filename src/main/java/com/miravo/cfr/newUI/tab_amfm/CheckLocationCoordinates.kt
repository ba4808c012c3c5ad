/*
 * Runs locationCheck only when viewModel.lat and viewModel.lon are both non-empty; otherwise does
 * nothing.
 */
package com.miravo.cfr.newUI.tab_amfm

internal fun TabAmFmFragment.checkLocationCoordinates() {
    val coords = arrayOf(viewModel.lat, viewModel.lon)
    if (coords[0].isNotEmpty() && coords[1].isNotEmpty()) {
        locationCheck()
    }
}
