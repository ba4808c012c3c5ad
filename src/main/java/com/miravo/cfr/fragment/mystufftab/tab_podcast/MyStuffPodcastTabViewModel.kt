/*
 * Hands out the database queries the podcast tab fragment subscribes to, each taking the
 * AppDatabase from the caller and returning the DAO's reactive stream.
 */
package com.miravo.cfr.fragment.mystufftab.tab_podcast

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import io.reactivex.Flowable
import io.reactivex.Observable

class MyStuffPodcastTabViewModel: ViewModel() {

    /**
     * Returns a Flowable, so a caller that wants one result limits it itself, as the fragment does
     * with take(1).
     */
    fun getPodcastById(appDatabase: AppDatabase, podcastId: String): Flowable<PodcastModel> = appDatabase.podcastDao().getPodcastById(podcastId)
    fun getPodcastsBookmarked(appDatabase: AppDatabase): Observable<List<PodcastModel>> = appDatabase.podcastDao().getPodcastsBookmarked()
    fun getEpisodesBookmarked(appDatabase: AppDatabase): Observable<List<EpisodeModel>> = appDatabase.episodeDao().getEpisodesBookmarked()
}
