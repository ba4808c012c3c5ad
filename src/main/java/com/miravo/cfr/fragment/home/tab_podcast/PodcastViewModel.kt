/*
 * Keeps the fetched episode feed across view recreation and wraps the podcast DAO: reads come back
 * as a Flowable and saves as a Completable, with the caller choosing schedulers and subscribing.
 */
package com.miravo.cfr.fragment.home.tab_podcast

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import io.reactivex.Completable
import io.reactivex.Flowable

class PodcastViewModel: ViewModel() {
    /**
     * Null means no feed has been fetched yet.
     */
    var episodes: EpisodeResponse.InitialResponse? = null

    fun getPodcastById(appDatabase: AppDatabase, podcastId: String): Flowable<PodcastModel> {
        return appDatabase.podcastDao().getPodcastById(podcastId)
    }

    fun addPodcast(appDatabase: AppDatabase, podcast: PodcastModel): Completable {
        return appDatabase.podcastDao()
                .addPodcast(podcast)
    }
}
