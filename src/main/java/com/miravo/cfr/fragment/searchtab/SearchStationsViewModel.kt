/*
 * Holds station search state for the search tab, passes station queries through to the DAO as
 * Flowables, and merges cached local stations with fetched ones into entireStationList.
 */
package com.miravo.cfr.fragment.searchtab

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.StationModel
import io.reactivex.Flowable

class SearchStationsViewModel : ViewModel() {

    var localStationList: List<StationModel> = listOf()
    var entireStationList: List<StationModel> = listOf()
    var searchPhrase: String = ""

    fun getAllStations(appDatabase: AppDatabase): Flowable<List<StationModel>> {
        return appDatabase.stationDao().readAllStations()
    }

    fun getStationsFromFormat(appDatabase: AppDatabase, stationFormatId: String): Flowable<List<StationModel>> {
        return appDatabase.stationDao().getStationsByFormat(stationFormatId)
    }

    fun populateEntireStationList(stations: List<StationModel>) {
        var tempStationList = mutableListOf<StationModel>()

        //Check if we have a locally cached list of radios
        if (localStationList.isNotEmpty()) {
            tempStationList.addAll(localStationList)
        }

        //Add the given radios after any local radios
        tempStationList.addAll(stations)

        //Check our list of radios for duplications
        val mySet = HashSet<String>()
        // HashSet.add returns false on a repeated name, so only the first station of each name
        // survives: local [A, B] plus given [B, C] gives [A, B, C], with B taken from the local
        // list.
        tempStationList = tempStationList.filterTo(java.util.ArrayList()) { mySet.add(it.name) }

        entireStationList = tempStationList.toList()
    }
}
