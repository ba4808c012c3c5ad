/*
 * Stores one broadcast channel as a Room row and lets the same object be passed between Android
 * components as a Parcelable. Room fills dbKey, and the unique index on channel_id allows only one
 * row per channel. writeToParcel and the Parcel constructor must use the same field order, because
 * reading is purely positional. The nullable lastPlayed goes into the parcel as an int flag,
 * followed by the long only when a value is present.
 */
package com.miravo.cfr.utility.database.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Because channel_id has a unique index, Room treats a second insert with an existing channelId as
 * a conflict.
 */
@Entity(tableName = "BroadcastModel", indices = [Index(value = ["channel_id"], unique = true)])
data class ChannelBroadcastModel (
        @PrimaryKey(autoGenerate = true) var dbKey: Long,
        @ColumnInfo(name = "channel_id") val channelId: String,
        val title: String,
        val subtitle: String,
        val description: String,
        val formats: String,
        val explicit: Boolean,
        val url: String,
        @ColumnInfo(name = "image_url") val imageUrl: String,
        val type: String,
        @ColumnInfo(name = "pub_date") var pubDate: String,
        val published: Boolean,
        var bookmarked: Boolean,
        @ColumnInfo(name = "last_played") var lastPlayed: Long?
) : Parcelable {
    /**
     * Fields are read in exactly the order writeToParcel writes them, and adding or moving one on
     * only one side shifts every later read; the !! reads assume each non-null string was written
     * as non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt().let {
                // A flag of 0 means lastPlayed was null and no long follows it.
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
        parcel.writeString(channelId)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(description)
        parcel.writeString(formats)
        // Booleans are written as 1 or 0 and read back with readInt() != 0.
        parcel.writeInt(if (explicit) 1 else 0)
        parcel.writeString(url)
        parcel.writeString(imageUrl)
        parcel.writeString(type)
        parcel.writeString(pubDate)
        parcel.writeInt(if (published) 1 else 0)
        parcel.writeInt(if (bookmarked) 1 else 0)
        // The flag goes first, so null writes only 0, while lastPlayed = 5 writes 1 and then 5,
        // which matches the reader's branch.
        lastPlayed.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeLong(it)
            }
        }
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChannelBroadcastModel> {
            override fun createFromParcel(parcel: Parcel): ChannelBroadcastModel {
                return ChannelBroadcastModel(parcel)
            }

            override fun newArray(size: Int): Array<ChannelBroadcastModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
