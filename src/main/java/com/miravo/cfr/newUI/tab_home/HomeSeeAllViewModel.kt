/*
 * Exposes the podcast DAO's stream of bookmarked podcasts, unchanged, to the home "see all"
 * screen.
 */
package com.miravo.cfr.newUI.tab_home

import androidx.lifecycle.ViewModel

import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.PodcastModel

import io.reactivex.Observable

class HomeSeeAllViewModel : ViewModel() {
    fun getFavPodcasts(appDatabase: AppDatabase): Observable<List<PodcastModel>> {
        return appDatabase.podcastDao().getPodcastsBookmarked()
    }
}
