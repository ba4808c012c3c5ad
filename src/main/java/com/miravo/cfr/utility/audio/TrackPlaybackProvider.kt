/*
 * An indexed track queue that a player reads, jumps within and may trim.
 */
package com.miravo.cfr.utility.audio

import com.miravo.cfr.model.TrackItem

interface TrackPlaybackProvider {
    fun getTrackAt(index: Int): TrackItem?

    fun playTrack(index: Int)

    val currentTrackIndex: Int
    val trackCount: Int

    /**
     * By default it reports that nothing was removed.
     */
    fun removeTrack(trackId: Long) : Boolean {return false}

}
