/*
 * A listener for changes to one track's state or to the whole list.
 */
package com.miravo.cfr.utility.audio

import com.miravo.cfr.model.TrackItem

interface TrackStateChangeCallback {
    fun onTrackStateChanged(index: Int, trackInfo: TrackItem)
    fun onTrackListChanged()
}
