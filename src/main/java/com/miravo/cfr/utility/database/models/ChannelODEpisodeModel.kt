/*
 * Stores one episode as a Room row, together with its playback state, and makes it Parcelable so
 * it can move between Android components. Room generates dbKey, and the unique index on id keeps
 * one row per episode. The mutable fields (currentDuration, currentPosition, pubDate, bookmarked,
 * lastPlayed) can be changed on the object before it is saved again. Parcel writing and reading
 * follow one fixed field order, and nullable strings and lastPlayed are handled so that they
 * survive the round trip.
 */
package com.miravo.cfr.utility.database.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * With no tableName given, Room names the table after the class, ChannelODEpisodeModel.
 */
@Entity(indices = [Index(value = ["id"], unique = true)])
data class ChannelODEpisodeModel (
        @PrimaryKey(autoGenerate = true) var dbKey: Long,
        val id: String,
        val title: String,
        val subtitle: String,
        val description: String,
        val explicit: Boolean,
        val url: String?,
        val duration: String?,
        @ColumnInfo(name = "current_duration") var currentDuration: Int,
        @ColumnInfo(name = "current_position") var currentPosition: Int,
        val type: String,
        @ColumnInfo(name = "pub_date") var pubDate: String,
        val published: Boolean,
        var bookmarked: Boolean,
        @ColumnInfo(name = "last_played") var lastPlayed: Long?
) : Parcelable {
    /**
     * This must mirror writeToParcel's order; url and duration are read without !! because
     * writeString(null) reads back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt().let {
                // A flag of 0 means no long was written, so lastPlayed comes back as null.
                if (it == 0) {
                    null
                } else {
                    parcel.readLong()
                }
            }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(dbKey)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(description)
        // A boolean is stored as 1 or 0, matching the reader's readInt() != 0.
        parcel.writeInt(if (explicit) 1 else 0)
        parcel.writeString(url)
        parcel.writeString(duration)
        // These two ints fill the slots right after duration, where the constructor reads them
        // back.
        parcel.writeInt(currentDuration)
        parcel.writeInt(currentPosition)
        parcel.writeString(type)
        parcel.writeString(pubDate)
        parcel.writeInt(if (published) 1 else 0)
        parcel.writeInt(if (bookmarked) 1 else 0)
        // A null lastPlayed writes only 0, while 42 writes 1 and then 42.
        lastPlayed.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeLong(it)
            }
        }
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChannelODEpisodeModel> {
            override fun createFromParcel(parcel: Parcel): ChannelODEpisodeModel {
                return ChannelODEpisodeModel(parcel)
            }

            override fun newArray(size: Int): Array<ChannelODEpisodeModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
