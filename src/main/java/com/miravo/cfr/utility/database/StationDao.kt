/*
 * Room data access for the stationmodel table, exposed through RxJava types. Flowable queries emit
 * again whenever the table changes, Maybe queries emit at most once, and Completable covers
 * writes. Two queries fold stations into one row per format id for category browsing.
 */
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
     * The Flowable emits again on every change to the stationmodel table. readAllStationsOnce emits
     * once.
     */
    @Query("SELECT * FROM stationmodel")
    fun readAllStations(): Flowable<List<StationModel>>

    @Query("SELECT COUNT(id) FROM stationmodel")
    fun getCount(): Flowable<Int>

    @Query("SELECT * FROM stationmodel")
    fun readAllStationsOnce(): Maybe<List<StationModel>>

    /**
     * With a non-null argument, IS behaves like = here, so a station whose format_id is NULL is
     * never matched.
     */
    @Query("SELECT * FROM stationmodel WHERE format_id IS :stationFormatId")
    fun getStationsByFormat(stationFormatId: String): Flowable<List<StationModel>>

    @Query("SELECT * FROM stationmodel WHERE format_id IS :stationFormatId")
    fun getStationsByFormatOnce(stationFormatId: String): Maybe<List<StationModel>>

    /**
     * Under Room, a Flowable of a single non-list row emits nothing while no station has this feed
     * code.
     */
    @Query("SELECT * FROM stationmodel WHERE feed_code IS :stationFeedCode")
    fun getStationByFeedCode(stationFeedCode: String): Flowable<StationModel>

    // load stations
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addStations(stations: List<StationModel>): Completable

    /**
     * Clears every row. The REPLACE insert above overwrites only rows whose keys conflict, so this
     * delete is what removes stations missing from a new list.
     */
    @Query("DELETE FROM stationmodel")
    fun deleteStationsDB(): Completable

    /**
     * One row per non-blank formatId (its first format name), leaving out "jump back in", sorted by
     * format name and capped at 100.
     */
    @Query("SELECT format_id AS formatId, MIN(format) AS format FROM stationmodel WHERE format_id IS NOT NULL AND TRIM(format_id) != '' GROUP BY format_id HAVING LOWER(MIN(format)) NOT LIKE '%jump back in%' ORDER BY MIN(format) COLLATE NOCASE ASC LIMIT 100")
    fun readStationFormatBrowseRowsOnce(): Maybe<List<StationFormatCategoryModel>>

    /**
     * Unlike the browse query, this keeps null and blank format ids and applies no filter, order
     * or limit. MIN(format) picks the lowest name within each group.
     */
    @Query("SELECT format_id AS formatId, MIN(format) AS format FROM stationmodel GROUP BY format_id ")
    fun readDistinctStationCategoriesOnce(): Maybe<List<StationFormatCategoryModel>>
}
