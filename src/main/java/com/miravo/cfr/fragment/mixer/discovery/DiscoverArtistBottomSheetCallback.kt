/*
 * Lets a host react once the discover-artist bottom sheet is dismissed.
 */
package com.miravo.cfr.fragment.mixer.discovery

interface DiscoverArtistBottomSheetCallback{
    fun onDiscoverArtistBottomSheetComplete()
}
