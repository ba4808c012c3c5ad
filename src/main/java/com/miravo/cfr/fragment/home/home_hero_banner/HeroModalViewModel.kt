/*
 * Keeps the station loaded for the hero modal and returns a Flowable for the station DAO's lookup
 * by feed code.
 */
package com.miravo.cfr.fragment.home.home_hero_banner

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.StationModel
import io.reactivex.Flowable

class HeroModalViewModel : ViewModel() {
    var stationModel: StationModel? = null

    fun getStationsByFeedCode(appDatabase: AppDatabase, stationFormatId: String): Flowable<StationModel> {
        return appDatabase.stationDao().getStationByFeedCode(stationFormatId)
    }
}
