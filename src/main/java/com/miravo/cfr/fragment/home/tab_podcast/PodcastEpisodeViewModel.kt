/*
 * Passes the episode screen's database reads and writes straight through to the podcast and
 * episode DAOs. Each method returns an unsubscribed stream, so the caller supplies the database
 * and picks the threads.
 */
package com.miravo.cfr.fragment.home.tab_podcast

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import io.reactivex.Flowable
import io.reactivex.Maybe

class PodcastEpisodeViewModel: ViewModel() {
    fun getPodcastById(appDatabase: AppDatabase, podcastId: String): Flowable<PodcastModel> {
        return appDatabase.podcastDao().getPodcastById(podcastId)
    }

    /**
     * The Long emitted is stored by the fragment as the podcast's dbKey.
     */
    fun addPodcast(appDatabase: AppDatabase, podcast: PodcastModel): Maybe<Long> {
        return appDatabase.podcastDao().maybeAddPodcast(podcast)
    }

    fun getEpisodeByGuid(appDatabase: AppDatabase, guid: String): Flowable<EpisodeModel> {
        return appDatabase.episodeDao().getEpisodeByGuid(guid)
    }

    fun addEpisode(appDatabase: AppDatabase, episode: EpisodeModel): Maybe<Long> {
        return appDatabase.episodeDao().addEpisode(episode)
    }
}
