/*
 * Loads the channel catalog that is stored as a JSON string in preferences, parses it once with
 * Gson and caches it in channels. It then exposes the catalog's broadcast and on-demand lists to
 * the search screen. searchPhrase holds the current query written by the fragment.
 */
package com.miravo.cfr.newUI.tab_radio.search

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.network.responses.ChannelsResponse.BroadcastShow
import com.miravo.cfr.utility.network.responses.ChannelsResponse.Channels
import com.miravo.cfr.utility.network.responses.ChannelsResponse.OnDemandChannel
import com.google.gson.Gson

class RadioSearchViewModel() : ViewModel() {
    var channels: Channels? = null
    var searchPhrase = ""

    /**
     * If the stored string is empty, channels stays null, so later calls read preferences again
     * and callers get empty lists.
     */
    private fun retrieveChannels(): Channels? {
        if (channels == null) {
            val jsonChannels = AppPreferences.GetChannelsCatalog()

            if (jsonChannels.isNotEmpty()) {
                val gson = Gson()
                channels = gson.fromJson(jsonChannels, Channels::class.java)
            }
        }
        return channels
    }

    fun getMusicStations(): List<BroadcastShow> {
        val channels = retrieveChannels()
        return channels?.broadcastChannels ?: listOf()
    }

    fun getMusicCasts(): List<OnDemandChannel> {
        val channels = retrieveChannels()
        return channels?.onDemandChannels ?: listOf()
    }
}
