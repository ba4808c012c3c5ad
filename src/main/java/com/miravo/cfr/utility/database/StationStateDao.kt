package com.miravo.cfr.utility.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationStateModel
import com.miravo.cfr.utility.database.models.StationWithStateClass
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Dao
interface StationStateDao {
    // Returns -1 when a row for the feed code already exists.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertStationState(stationState: StationStateModel): Long

    @Delete
    fun delete(stationState: StationStateModel): Completable

    @Query(" UPDATE stationstatemodel SET bookmarked = :bookmark WHERE feed_code = :feedCode")
    fun updateBookMarked(feedCode: String, bookmark: Boolean): Int

    @Query("UPDATE stationstatemodel SET last_played = :time WHERE feed_code = :feedCode")
    fun updateLastPlayed(feedCode: String, time: Long): Int

    @Query("DELETE FROM stationstatemodel WHERE feed_code NOT IN (SELECT feed_code FROM stationModel)")
    fun reconcileStationState(): Completable

    @Query("SELECT * FROM StationStateModel WHERE feed_code = :feedCode")
    fun getStationStateByFeedCode(feedCode: String): StationStateModel?

    @Query("SELECT sm.*, ssm.last_played, ssm.bookmarked FROM stationmodel AS sm INNER JOIN stationstatemodel AS ssm ON sm.feed_code = ssm.feed_code WHERE sm.id = :id")
    fun getStationsStateClassById(id: String): Maybe<StationWithStateClass>

    @Query("SELECT sm.* FROM stationmodel AS sm, stationstatemodel AS ssm WHERE sm.feed_code = ssm.feed_code AND ssm.last_played - :newerThanMillis > 0 ORDER BY ssm.last_played DESC")
    fun getStationsInProgress(newerThanMillis: Long): Observable<List<StationModel>>

    @Query("SELECT sm.*, ssm.last_played, ssm.bookmarked FROM stationmodel AS sm INNER JOIN stationstatemodel AS ssm ON sm.feed_code = ssm.feed_code WHERE ssm.last_played - :newerThanMillis > 0 ORDER BY ssm.last_played DESC")
    fun getStationsStateInProgress(newerThanMillis: Long): Observable<List<StationWithStateClass>>

    @Query("SELECT sm.*, ssm.last_played, ssm.bookmarked FROM stationmodel sm INNER JOIN stationstatemodel ssm ON sm.feed_code = ssm.feed_code WHERE ssm.bookmarked = 1 ORDER BY ssm.last_played DESC")
    fun getStationsStateBookmarked(): Flowable<List<StationWithStateClass>>

    /**
     * Stamps the station as played now: a new state row, or last_played on the existing one.
     */
    suspend fun upsertStationStateLastPlayed(feedCode: String) {
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            if (insertStationState(StationStateModel(feedCode, now)) == -1L) {
                updateLastPlayed(feedCode, now)
            }
        }
    }

    /**
     * Sets the bookmark: a new state row (never played), or bookmarked on the existing one.
     */
    suspend fun upsertStationStateBookmarked(feedCode: String, isBookmarked: Boolean) {
        withContext(Dispatchers.IO) {
            if (insertStationState(StationStateModel(feedCode, null, isBookmarked)) == -1L) {
                updateBookMarked(feedCode, isBookmarked)
            }
        }
    }
}
