/*
 * Stores a non-null artist model in mArtistModel while the fragment has a view; null keeps the old
 * one.
 */
package com.miravo.cfr.newUI.player

import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse

internal fun PlayerFragment.setNowPlayingStationArtist(artistModel: DiscoverArtistResponse.ArtistModel?) {
    if (!isAdded || view == null) return
    if (artistModel != null) {
        mArtistModel = artistModel
    }
}
