package com.miravo.cfr.utility.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miravo.cfr.utility.database.models.StationFormatCategoryModel
import com.miravo.cfr.utility.database.models.StationModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe

@Dao
interface StationDao {
    /**
     * The Flowable emits again on every change to the stations table. readAllStationsOnce emits
     * once.
     */
    @Query("SELECT * FROM stations")
    fun readAllStations(): Flowable<List<StationModel>>

    @Query("SELECT COUNT(*) FROM stations")
    fun getCount(): Flowable<Int>

    @Query("SELECT * FROM stations")
    fun readAllStationsOnce(): Maybe<List<StationModel>>

    @Query("SELECT * FROM stations where formatId=:stationFormatId")
    fun getStationsByFormat(stationFormatId: String): Flowable<List<StationModel>>

    @Query("SELECT * FROM stations where formatId=:stationFormatId")
    fun getStationsByFormatOnce(stationFormatId: String): Maybe<List<StationModel>>

    @Query("SELECT * FROM stations WHERE station_feed_code=:stationFeedCode")
    fun getStationByFeedCode(stationFeedCode: String): Flowable<StationModel?>

    // load stations
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addStations(stations: List<StationModel>): Completable

    @Query("DELETE FROM stations")
    fun deleteStationsDB(): Completable

    /**
     * DISTINCT is applied to the formatId and format pair, giving one row per combination, sorted
     * by format name.
     */
    @Query("SELECT distinct formatId, format FROM stations ORDER BY format asc")
    fun readStationFormatBrowseRowsOnce(): Maybe<List<StationFormatCategoryModel>>

    @Query("SELECT distinct formatId, format FROM stations")
    fun readDistinctStationCategoriesOnce(): Maybe<List<StationFormatCategoryModel>>
}
