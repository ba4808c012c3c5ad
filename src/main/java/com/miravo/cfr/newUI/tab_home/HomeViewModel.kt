/*
 * Serves as the state holder and data gateway for the home tab. Many methods hand back DAO streams
 * from the given AppDatabase unchanged, and the caller subscribes to them. Two catalogs stored as
 * JSON strings in AppPreferences are parsed with Gson: the channel catalog is parsed once and kept
 * in a private field, while the podcast catalog is parsed again on every read. Radio and podcast
 * category lists are filled by callers through the update methods, and each has a flag that
 * records whether it has been filled.
 */
package com.miravo.cfr.newUI.tab_home

import androidx.lifecycle.ViewModel

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationWithStateClass
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.Observable

class HomeViewModel : ViewModel() {
    /**
     * These plain lists hold whatever callers assign; no code in this class writes them.
     */
    var trendingAmFm: List<StationModel> = emptyList()
    var favAmFm: List<StationWithStateClass> = emptyList()
    var favPodcasts: List<PodcastModel> = emptyList()
    var favMusicCasts: List<ChannelOnDemandModel> = emptyList()
    var favMusicStations : List<ChannelBroadcastModel> = emptyList()

    /**
     * Only updateAllStationList sets this to true, and only invalidateRadioCategories sets it back
     * to false.
     */
    var isRadioCategoryFetched = false
        private set
    private val _radioCategoryItems = mutableListOf<RadioCategoryItem>()
    /**
     * Each read returns a new copy, so callers cannot change the backing list, and later updates
     * do not change a copy they already hold.
     */
    val radioCategoryItems: List<RadioCategoryItem> get() = _radioCategoryItems.toList()

    /**
     * Unlike the radio flag, nothing in this class sets this back to false once an update has run.
     */
    var isPodcastCategoryFetched = false
        private set
    private val _podcastCategoryItems = mutableListOf<PodcastResponse.PodcastShow>()
    val podcastCategoryItems: List<PodcastResponse.PodcastShow> get() = _podcastCategoryItems.toList()

    /**
     * These are caller-assigned holders as well; this class never writes to them.
     */
    var trendingRadioCasts: List<ChannelOnDemandModel> = emptyList()
    var trendingRadioStations : List<ChannelBroadcastModel> = emptyList()
    var trendingPodcasts: List<PodcastResponse.PodcastShow> = emptyList()

    /**
     * The view model neither subscribes to nor keeps any returned stream, so the subscription and
     * its disposal belong to the caller.
     */
    fun getAllStations(appDatabase: AppDatabase): Flowable<List<StationModel>> {
        return appDatabase.stationDao().readAllStations()
    }

    fun getStationsStateBookmarked(appDatabase: AppDatabase): Flowable<List<StationWithStateClass>> {
        return appDatabase.stationStateDao().getStationsStateBookmarked()
    }

    /**
     * newerThanMillis is passed to the DAO unchanged; the filtering happens in the DAO query.
     */
    fun getStationsStateInProgress(appDatabase: AppDatabase, newerThanMillis: Long): Observable<List<StationWithStateClass>> {
        return appDatabase.stationStateDao().getStationsStateInProgress(newerThanMillis)
    }

    /* Podcast */
    fun getPodcastsInProgress(
        appDatabase: AppDatabase,
        newerThanMillis: Long,
    ): Observable<List<PodcastModel>> {
        return appDatabase.podcastDao().getPodcastsInProgress(newerThanMillis)
    }

    fun getFavPodcasts(appDatabase: AppDatabase): Observable<List<PodcastModel>> {
        return appDatabase.podcastDao().getPodcastsBookmarked()
    }

    /* Radio Casts */
    fun getRadioCastsInProgress(
        appDatabase: AppDatabase,
        newerThanMillis: Long,
    ): Observable<List<ChannelOnDemandModel>> {
        return appDatabase.channelOnDemandDao().getOnDemandsInProgress(newerThanMillis)
    }

    fun getFavRadioCasts(appDatabase: AppDatabase): Flowable<List<ChannelOnDemandModel>> {
        return appDatabase.channelOnDemandDao().getOnDemandsBookmarked()
    }

    /* Radio stations */
    fun getRadioStationsInProgress(
        appDatabase: AppDatabase,
        newerThanMillis: Long,
    ): Observable<List<ChannelBroadcastModel>> {
        return appDatabase.channelBroadcastDao().getBroadcastsInProgress(newerThanMillis)
    }

    fun getFavRadioStations(appDatabase: AppDatabase): Flowable<List<ChannelBroadcastModel>> {
        return appDatabase.channelBroadcastDao().getBroadcastsBookmarked()
    }

    /**
     * This stays null until a non-empty channel catalog string has been parsed, and it is reused
     * after that.
     */
    private var channels: ChannelsResponse.Channels? = null

    /**
     * Both channel getters go through retrieveChannels, so the JSON is parsed at most once after
     * it succeeds; with no catalog stored, each getter returns an empty list.
     */
    fun getBroadcastChannels(): List<ChannelsResponse.BroadcastShow> {
        val channelsResponse = retrieveChannels()
        return channelsResponse?.broadcastChannels ?: emptyList()
    }

    fun getOnDemandChannels(): List<ChannelsResponse.OnDemandChannel> {
        val channelsResponse = retrieveChannels()
        return channelsResponse?.onDemandChannels ?: emptyList()
    }

    private fun retrieveChannels(): ChannelsResponse.Channels? {
        // If the stored string is empty, channels stays null and the next call reads the
        // preferences again.
        if (channels == null) {
            val channelsString = AppPreferences.GetChannelsCatalog()
            if (channelsString.isNotEmpty())
                channels = Gson().fromJson(
                    channelsString,
                    ChannelsResponse.Channels::class.java
                )
        }
        return channels
    }

    /**
     * Nothing is cached here, so every read re-parses the stored JSON; a missing string or any
     * exception during parsing gives an empty list.
     */
    val catalog: List<PodcastResponse.PodcastShow> get() {
        val catalogString = AppPreferences.GetPodcastCatalog()
        if (!catalogString.isNullOrEmpty()) {
            try {
                val initialResponse = Gson().fromJson(
                    catalogString,
                    PodcastResponse.InitialResponse::class.java)
                // If Gson returns null, the !! throws, and the catch below turns that into an
                // empty list.
                return UtilityHelper.getAllCategories(initialResponse!!)
            } catch (ex:Exception) {
                return emptyList()
            }
        }
        return emptyList()
    }

    /**
     * The contents are replaced rather than appended. Passing an empty list still marks the radio
     * categories as fetched, with no items.
     */
    fun updateAllStationList(categoryItems: List<RadioCategoryItem>) {
        _radioCategoryItems.clear()
        _radioCategoryItems.addAll(categoryItems)
        isRadioCategoryFetched = true
    }

    fun updateAllPodcastList(categoryItems: List<PodcastResponse.PodcastShow>) {
        _podcastCategoryItems.clear()
        _podcastCategoryItems.addAll(categoryItems)
        isPodcastCategoryFetched = true
    }

    fun getPodcastById(appDatabase: AppDatabase, podcastId: String): Flowable<PodcastModel> {
        return appDatabase.podcastDao().getPodcastById(podcastId)
    }

    /**
     * Only the flag is cleared; radioCategoryItems keeps its old entries until the next
     * updateAllStationList replaces them.
     */
    fun invalidateRadioCategories() {
        isRadioCategoryFetched = false
    }
}
