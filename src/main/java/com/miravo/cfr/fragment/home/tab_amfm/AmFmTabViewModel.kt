/*
 * Holds the tab's state across view recreation: saved coordinates, local and database station
 * lists, their grouped rows and a one-shot animation flag, with stations streamed from the
 * database as a Flowable.
 */
package com.miravo.cfr.fragment.home.tab_amfm

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.StationModel
import io.reactivex.Flowable

class AmFmTabViewModel : ViewModel() {
    var lat: String = ""
    var lon: String = ""

    var animateList: Boolean = true

    var listOfLocalStations: List<StationModel> = emptyList()
    var listOfStations: List<StationModel> = emptyList()
    var sortedMainListOfStations: List<List<StationModel>> = emptyList()

    fun getAllStations(appDatabase: AppDatabase): Flowable<List<StationModel>> {
        return appDatabase.stationDao().readAllStations()
    }
}
