/*
 * Receives a DiscoverArtistResponse.Response when discovery succeeds, or the Throwable when it
 * fails.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse

interface NetworkDiscoverArtistInterface {
    fun onDiscoveredResult(response: DiscoverArtistResponse.Response)
    fun onDiscoverException(error: Throwable)
}
