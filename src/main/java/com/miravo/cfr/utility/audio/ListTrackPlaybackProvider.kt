/*
 * Exposes a mutable list as a playback queue whose current position is kept outside the class. The
 * position is read through currentIndexProvider and written through currentIndexUpdater, and
 * trackInfoFactory turns elements into TrackItem for lookup and id matching. Inserts and removals
 * before the current position shift the index so that it keeps pointing at the same item.
 */
package com.miravo.cfr.utility.audio

import com.miravo.cfr.model.TrackItem
import timber.log.Timber

class ListTrackPlaybackProvider<T>(
    private val items: MutableList<T>,
    private val currentIndexProvider: () -> Int,
    private val currentIndexUpdater: (Int) -> Unit,
    private val trackInfoFactory: (T) -> TrackItem?
) : TrackPlaybackProvider {

    override val currentTrackIndex: Int
        get() = currentIndexProvider()

    override val trackCount: Int
        get() = items.size

    override fun getTrackAt(index: Int): TrackItem? {
        // Returns null for an out-of-range index and also when the factory yields null.
        return if (index in items.indices) {
            trackInfoFactory(items[index])
        } else {
            null
        }
    }

    override fun playTrack(index: Int) {
        if (index in items.indices) {
            currentIndexUpdater(index)
        }
    }

   override fun removeTrack(trackId: Long): Boolean {
        // The first match wins, and elements that the factory maps to null never match.
        val index = items.indexOfFirst { trackInfoFactory(it)?.id == trackId }
        if (index == -1) return false

        items.removeAt(index)
        val currentIndex = currentIndexProvider()
       Timber.tag("removeTrack").d("$currentIndex == $trackCount  removed $index")

        when {
            index < currentIndex -> currentIndexUpdater(currentIndex - 1)
            index == currentIndex -> {
                //update queue and if is the latest then stop
                if (items.isEmpty()) {
                    currentIndexUpdater(-1)
                } else if (index == trackCount/*end*/) {
                    if(items.isNotEmpty()){
                        clearTracks()
                    }
                    currentIndexUpdater(-1)
                } else {
                    // The next item has slid into the removed slot, so the index stays the same:
                    // removing index 1 of [a,b,c] keeps 1, which now points at c.
                    val newIndex = index.coerceAtMost(items.lastIndex)
                    currentIndexUpdater(newIndex)
                }
            }
        }
        return true
    }

    fun addTrack(item: T): Boolean {
        items.add(item)
        return true
    }

    fun addTrackAt(index: Int, item: T): Boolean {
        return if (index in 0..items.size) {
            items.add(index, item)
            val currentIndex = currentIndexProvider()
            // Inserting at or before the current item moves it one slot, so a current index of 2
            // with an insert at 1 becomes 3. A current index of -1 is never shifted.
            if (index <= currentIndex) {
                currentIndexUpdater(currentIndex + 1)
            }
            true
        } else {
            false
        }
    }

    fun addTracksAt(index: Int, list: List<T>) {
        if (index in 0..items.size) {
            items.addAll(index, list)
            val currentIndex = currentIndexProvider()
            if (index <= currentIndex) {
                currentIndexUpdater(currentIndex + list.size)
            }
        }
    }

    fun addTracks(list: List<T>) {
        items.addAll(list)
    }

    fun clearTracks() {
        items.clear()
    }
}
