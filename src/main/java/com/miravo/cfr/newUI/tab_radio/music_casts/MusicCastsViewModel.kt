/*
 * Supplies the music-cast data and keeps the fragment's latest lists. The in-progress and
 * bookmarked lists come from Room DAO queries that return Rx streams. The catalog is parsed with
 * Gson from a JSON string in AppPreferences and cached in channels after the first non-empty read.
 */
package com.miravo.cfr.newUI.tab_radio.music_casts

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.Observable

class MusicCastsViewModel : ViewModel() {

    var channels: ChannelsResponse.Channels? = null
    /**
     * Written by the fragment's setup methods and read by its See All handlers; empty until the
     * first database emission arrives.
     */
    var musicCastsJumpBackIn: List<ChannelOnDemandModel> = emptyList()
    var musicCastsBookmarked: List<ChannelOnDemandModel> = emptyList()

    fun getMusicCastsInProgress(appDatabase: AppDatabase, newerThanMillis: Long): Observable<List<ChannelOnDemandModel>> {
        return appDatabase
            .channelOnDemandDao()
            .getOnDemandsInProgress(newerThanMillis)
    }

    fun getMusicCastsBookmarked(appDatabase: AppDatabase): Flowable<List<ChannelOnDemandModel>> {
        return appDatabase
            .channelOnDemandDao()
            .getOnDemandsBookmarked()
    }

    fun getMusicCasts(): List<ChannelsResponse.OnDemandChannel> {
        return retrieveChannels()?.onDemandChannels ?: emptyList()
    }

    /**
     * When the stored catalog string is empty, channels stays null, so each later call reads
     * preferences again and getMusicCasts returns an empty list. Once a parse succeeds, the cached
     * value is kept even if preferences change afterward.
     */
    private fun retrieveChannels(): ChannelsResponse.Channels? {
        if (channels == null) {
            val appPrefsChannels = AppPreferences.GetChannelsCatalog()
            if (appPrefsChannels.isNotEmpty()) {
                channels = Gson().fromJson(
                    appPrefsChannels,
                    ChannelsResponse.Channels::class.java
                )
            }
        }
        return channels
    }

}
