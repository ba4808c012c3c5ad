package com.miravo.cfr.utility.database.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// Model class for parcelable serialization and deserialization

@Parcelize
data class StationBumperModel(
    val url: String,
    val atFeedStart: Boolean,
    val atStreamStart: Boolean,

) : Parcelable
