/*
 * Keeps home tab state across view recreation and exposes database streams of stations and
 * podcasts with activity newer than a cutoff the caller passes. Callers may cache emitted results
 * in the two list fields.
 */
package com.miravo.cfr.fragment.home.tab_home

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class HomeTabViewModel: ViewModel() {
    var animateList: Boolean = true

    /**
     * Computed once when the view model is created, so this cutoff does not move forward while the
     * instance lives.
     */
    var last30Days = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)

    var listOfInProgressStations: List<StationModel> = emptyList()
    var listOfInProgressPodcasts: List<PodcastModel> = emptyList()


    fun getStationsInProgress(appDatabase: AppDatabase, newerThanMillis: Long): Observable<List<StationModel>> {
        return appDatabase.stationStateDao().getStationsInProgress(newerThanMillis)
    }
    fun getPodcastsInProgress(appDatabase: AppDatabase, newerThanMillis: Long): Observable<List<PodcastModel>> {
        return appDatabase.podcastDao().getPodcastsInProgress(newerThanMillis)
    }
}
