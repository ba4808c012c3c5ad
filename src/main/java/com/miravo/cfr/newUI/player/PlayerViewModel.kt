/*
 * Thin pass-through from the player screen to AppDatabase DAOs, with the database handed in on
 * each call rather than held by the view model. Only the bookmark update suspends and runs on the
 * IO dispatcher; every other method returns the DAO's RxJava Maybe as is, so the caller decides
 * where it subscribes and on which thread.
 */
package com.miravo.cfr.newUI.player

import androidx.lifecycle.ViewModel

import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.PodcastModel

import io.reactivex.Maybe

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlayerViewModel : ViewModel() {
    suspend fun updateStationStateBookmarked(appDatabase: AppDatabase, feedCode: String, isBookmarked: Boolean) {
        // withContext suspends the caller until the upsert finishes, keeping database work off the
        // calling thread.
        withContext(Dispatchers.IO) {
            appDatabase.stationStateDao().upsertStationStateBookmarked(feedCode, isBookmarked)
        }
    }

    fun getPodcastById(appDatabase: AppDatabase, id: String): Maybe<PodcastModel> {
        return appDatabase.podcastDao().maybeGetPodcastById(id)
    }

    fun getMusicStationById(appDatabase: AppDatabase, id: String): Maybe<ChannelBroadcastModel> {
        return appDatabase.channelBroadcastDao().maybeGetBroadcastById(id)
    }

    fun addMusicStation(appDatabase: AppDatabase, broadcastChannel: ChannelBroadcastModel): Maybe<Long> {
        return appDatabase.channelBroadcastDao().maybeAddBroadcast(broadcastChannel)
    }

    fun getMusicCastById(appDatabase: AppDatabase, id: String): Maybe<ChannelOnDemandModel> {
        return appDatabase.channelOnDemandDao().maybeGetOnDemandById(id)
    }

    fun addMusicCast(appDatabase: AppDatabase, onDemandChannel: ChannelOnDemandModel): Maybe<Long> {
        return appDatabase.channelOnDemandDao().maybeAddOnDemand(onDemandChannel)
    }
}
