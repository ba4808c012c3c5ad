/*
 * Keeps screen state that outlives the fragment's view: the fetched and local station lists, the
 * genre-grouped rows, coordinates, and whether the next list submission animates. It also hands
 * out database streams from the station and station-state DAOs.
 */
package com.miravo.cfr.newUI.tab_amfm

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationWithStateClass
import io.reactivex.Flowable
import io.reactivex.Observable

class AmFmViewModel : ViewModel() {

    var listOfStations: List<StationModel> = emptyList()
    var listOfLocalStations: List<StationModel> = emptyList()
    var sortedMainListOfStations: List<List<StationModel>> = emptyList()
    /**
     * Coordinates are kept as strings and start out empty.
     */
    var lat = ""
    var lon = ""
    var animateList = true

    /**
     * Returns an RxJava Observable, while the other two queries return Flowable streams.
     */
    fun getStationsStateInProgress(appDatabase: AppDatabase, newerThanMillis: Long): Observable<List<StationWithStateClass>> {
        return appDatabase.stationStateDao().getStationsStateInProgress(newerThanMillis)
    }

    fun getFavoriteStations(appDatabase: AppDatabase): Flowable<List<StationWithStateClass>> {
        return appDatabase.stationStateDao().getStationsStateBookmarked()
    }


    fun getAllStations(appDatabase: AppDatabase): Flowable<List<StationModel>> {
        return appDatabase.stationDao().readAllStations()
    }
}
