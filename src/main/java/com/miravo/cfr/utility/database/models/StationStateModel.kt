package com.miravo.cfr.utility.database.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StationStateModel(
	val feedCode: String,
	var lastPlayed: Long?,
	var bookmarked: Boolean = false,
): Parcelable
