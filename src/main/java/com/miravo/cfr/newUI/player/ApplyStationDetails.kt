/*
 * Shows a station title and details in the maximized views, and does nothing once the fragment is
 * detached or has no view.
 */
package com.miravo.cfr.newUI.player

internal fun PlayerFragment.applyStationDetails(
    title: String,
    details: String,
) {
    if (!isAdded || view == null) return
    mMaximizedTitle?.text = title
    mMaximizedDetails?.text = details
}
