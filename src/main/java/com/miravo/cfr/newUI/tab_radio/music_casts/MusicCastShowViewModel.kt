package com.miravo.cfr.newUI.tab_radio.music_casts

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Wraps the on-demand DAO calls and keeps the parsed channel catalogue for as long as the view
 * model lives.
 */
class MusicCastShowViewModel : ViewModel() {

    /**
     * Cached result of retrieveChannels. It stays null until a non-empty saved catalogue has been
     * parsed.
     */
    var channels: ChannelsResponse.Channels? = null

    /**
     * Retrieve a music cast by its id from the database asynchronously.
     *
     * @param channelId the id of the music cast to search for.
     * @return a flowable containing the stored music cast.
     */
    fun getMusicCastById(appDatabase: AppDatabase, channelId: String): Flowable<ChannelOnDemandModel> =
        appDatabase.channelOnDemandDao().getOnDemandById(channelId)

    /**
     * Add the shown music cast to the database.
     *
     * @param channelOnDemand the music cast to store in the database.
     */
    fun addMusicCast(appDatabase: AppDatabase, channelOnDemand: ChannelOnDemandModel): Completable =
        appDatabase.channelOnDemandDao().addOnDemand(channelOnDemand)

    /**
     * Retrieve a list of all music casts and their episodes.
     *
     * @return the entire music cast catalogue.
     */
    fun getOnDemandChannels(): List<ChannelsResponse.OnDemandChannel> {
        // A missing catalogue yields an empty list, so callers never see null here.
        return retrieveChannels()?.onDemandChannels ?: emptyList()
    }

    /**
     * Retrieve all the episodes for a music cast.
     *
     * @param id the unique id of the music cast the episodes belong to.
     * @return a list of the music cast's shows.
     */
    fun getOnDemandShows(id: String): List<ChannelsResponse.OnDemandShow>? {
        // Returns null when no channel has this id. On duplicate ids the first match wins.
        return getOnDemandChannels().firstOrNull { channel -> channel.id == id }?.shows
    }

    /**
     * Retrieve the information for all available channels and fill the local variable.
     *
     * @return the parsed Channels object, or null if none is saved.
     */
    private fun retrieveChannels(): ChannelsResponse.Channels? {
        // The catalogue is parsed once. Later calls reuse it even if the saved preference changes.
        if (channels == null) {
            // The catalogue is currently null, attempt to retrieve its value from the
            // preferences and use the parsed result, otherwise it returns null.

            val savedChannelsCatalog = AppPreferences.GetChannelsCatalog()
            // An empty string means nothing is saved. Channels then stays null and the next call
            // tries again.
            if (savedChannelsCatalog.isNotEmpty())
                channels = Gson().fromJson<ChannelsResponse.Channels>(
                    savedChannelsCatalog,
                    ChannelsResponse.Channels::class.java
                )
        }
        return channels
    }
}
