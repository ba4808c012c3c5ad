/*
 * Has two success callbacks, one taking an ItunesPodcastResponse and one a PodcastShow list,
 * sharing one onError.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.ItunesResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse

interface NetworkPodcastQueryInterface {
    fun onComplete(result: ItunesResponse.ItunesPodcastResponse)
    fun onServerCallComplete(result: List<PodcastResponse.PodcastShow>)
    fun onError(error: Throwable)
}
