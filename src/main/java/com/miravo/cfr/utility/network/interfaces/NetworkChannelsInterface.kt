/*
 * Callback pair: a parsed ChannelsResponse.Channels result on success, or the Throwable on
 * failure.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.ChannelsResponse

interface NetworkChannelsInterface {
    fun onChannelsResult(channels: ChannelsResponse.Channels)
    fun onChannelsException(error: Throwable)
}
