package com.miravo.cfr.utility.database

import android.content.Context
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DatabaseController(private val databaseInterface : DatabaseInterface, private val applicationContext : Context) {

    /**
     * Empty JSON does nothing and never calls onDBComplete. Otherwise the raw JSON is saved to
     * preferences first, then onDBComplete is called once whether the write succeeds or fails. On
     * failure that call runs on the IO thread.
     */
    fun writeStationsToDB(stationsJSONString: String, reconcile: Boolean) {
        if (stationsJSONString.count() > 0) {
            val modelConverter = ModelConverter()
            var dbStations = modelConverter.convertStationResponse(stationsJSONString)
            //store as json
            AppPreferences.SetStations(stationsJSONString)

            CoroutineScope(Dispatchers.IO).launch {
                val database = AppDatabase.getDatabase(applicationContext)
                val stationDao = database.stationDao()
                try {
                    // Room runs each Rx DAO call on its own query thread, so these two cannot share
                    // a transaction opened here: a runInTransaction around them deadlocks.
                    stationDao.deleteStationsDB().blockingAwait()
                    stationDao.addStations(dbStations).blockingAwait()

                    withContext(Dispatchers.Main) {
                        // Reconciling runs only after the new stations are committed, so it sees
                        // the fresh list.
                        if (reconcile) {
                            reconcileStationState()
                            reconcileFavoriteStations(dbStations)
                        }
                        databaseInterface.onDBComplete()
                    }
                } catch (e: Exception) {
                    databaseInterface.onDBComplete()
                }
            }
        }
    }

    private fun reconcileStationState() {
        AppDatabase.getDatabase(applicationContext).stationStateDao().reconcileStationState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * Favorites are stored as comma-separated feed codes. Each favorite still in the new list gets
     * its saved JSON refreshed, and any code left over is removed as no longer offered. Any
     * exception skips the remaining work.
     */
    private fun reconcileFavoriteStations(stations: List<StationModel>) {
        try {
            //turn the feedcodes of the saved favorites into an array of strings. We will remove the codes that exist and
            //leave the ones that need to be removed since they do not exist in the force refresh call...
            val savedFavorites = AppPreferences.GetFavoriteStationFeedCodes().split(",").toMutableList()
            //make sure we have stations before iterating through them
            if (stations.isNotEmpty() && savedFavorites[0].length > 0) {
                var modelConverter = ModelConverter()
                for (i in stations.indices) {
                    //we only care about stations that are favorites
                    //the remaining array of strings after this for loop represents the deleted stations
                    if (savedFavorites.contains(stations[i].feedCode)) {
                        AppPreferences.ReplaceFavoriteStation(stations[i].feedCode, modelConverter.convertModelToJSONObj(stations[i]))
                        //we only care about the non existent code that need to be removed, so remove the feedcodes from the savedFavorites array
                        savedFavorites.remove(stations[i].feedCode)
                        savedFavorites.size
                    }
                }

                for(code in savedFavorites){
                    AppPreferences.RemoveFavoriteStation(code)
                }

            }

        } catch (e: Exception) {
        }
    }

}
