/*
 * Supplies the music-stations screen with two kinds of data: reactive streams of broadcasts read
 * through the database's broadcast DAO, and a station catalog parsed from JSON kept in app
 * preferences. The catalog is parsed on demand and cached in a private field, while the two public
 * lists only hold what callers assign to them.
 */
package com.miravo.cfr.newUI.tab_radio.music_stations

import androidx.lifecycle.ViewModel

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.Observable

class MusicStationsViewModel : ViewModel() {

    private var channels: ChannelsResponse.Channels? = null

    var musicStationsJumpBackIn: List<ChannelBroadcastModel> = emptyList()
    var musicStationsBookmarked: List<ChannelBroadcastModel> = emptyList()

    fun getMusicStationsInProgress(
        appDatabase: AppDatabase,
        newerThanMillis: Long
    ): Observable<List<ChannelBroadcastModel>> =
        appDatabase.channelBroadcastDao().getBroadcastsInProgress(newerThanMillis)

    fun getMusicStationsBookmarked(appDatabase: AppDatabase): Flowable<List<ChannelBroadcastModel>> =
        appDatabase.channelBroadcastDao().getBroadcastsBookmarked()

    val musicStations : List<ChannelsResponse.BroadcastShow> get() {
        return retrieveChannels()?.broadcastChannels ?: emptyList()
    }

    private fun retrieveChannels(): ChannelsResponse.Channels? {
        // Parses only while nothing is cached; an empty stored catalog leaves the cache null, so a
        // later access reads preferences again and can pick up a catalog saved since.
        if (this.channels == null) {
            val channelsJson: String = AppPreferences.GetChannelsCatalog()
            if (channelsJson.isNotEmpty()) {
                this.channels =
                    Gson().fromJson(channelsJson, ChannelsResponse.Channels::class.java)
            }
        }
        return channels
    }

}
