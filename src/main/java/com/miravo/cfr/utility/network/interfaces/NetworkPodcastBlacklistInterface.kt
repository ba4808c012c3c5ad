/*
 * Hands over a List of String ids, or the Throwable on failure.
 */
package com.miravo.cfr.utility.network.interfaces

interface NetworkPodcastBlacklistInterface {
    fun onBlacklistComplete(idList: List<String>)
    fun onBlacklistFailed(error: Throwable)

}
