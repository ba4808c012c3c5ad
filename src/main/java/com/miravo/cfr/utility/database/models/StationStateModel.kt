/*
 * Room entity for per-station state, one row per feed code: a nullable last-played value and a
 * bookmark flag, made Parcelable by @Parcelize.
 */
package com.miravo.cfr.utility.database.models

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Entity
@Parcelize
data class StationStateModel(
	@PrimaryKey @ColumnInfo(name = "feed_code") val feedCode: String,
	@ColumnInfo(name = "last_played") var lastPlayed: Long?,
	var bookmarked: Boolean = false,
): Parcelable
