/*
 * Adapts one item into a playback provider whose trackCount is always 1. getTrackAt casts the item
 * to TrackItem whatever index is asked, and the current index is kept outside through the two
 * callbacks.
 */
package com.miravo.cfr.utility.audio

import com.miravo.cfr.model.TrackItem

class SingleTrackPlaybackProvider<T>(
    private val item: T,
    private val currentIndexProvider: () -> Int,
    private val currentIndexUpdater: (Int) -> Unit
) : TrackPlaybackProvider {

    override val currentTrackIndex: Int
        get() = currentIndexProvider()

    override val trackCount: Int
        get() = 1

    override fun getTrackAt(index: Int): TrackItem? {
        return item as TrackItem
    }

    override fun playTrack(index: Int) {
        currentIndexUpdater(index)
    }


}
