package com.miravo.cfr.utility.database.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index makes Room reject a second row with an existing channel_id, unless the insert
 * call sets a conflict strategy.
 */
@Entity(tableName = "ChannelODModel", indices = [Index(value = ["channel_id"], unique = true)])
data class ChannelOnDemandModel(
    @PrimaryKey(autoGenerate = true) var dbKey: Long,
    @ColumnInfo(name = "channel_id") val channelId: String,
    val title: String,
    val subtitle: String,
    val description: String,
    val formats: String,
    @ColumnInfo(name = "image_url") val imageUrl: String,
    val published: Boolean,
    var bookmarked: Boolean,
    @ColumnInfo(name = "last_played") var lastPlayed: Long?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(dbKey)
        parcel.writeString(channelId)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(description)
        parcel.writeString(formats)
        parcel.writeString(imageUrl)
        // A Parcel has no boolean write here, so flags are stored as 1 or 0 and read back with a
        // != 0 test.
        parcel.writeInt(if (published) 1 else 0)
        parcel.writeInt(if (bookmarked) 1 else 0)
        // Writes a presence flag first, so the reader knows whether a long follows: null writes
        // only 0, while 500 writes 1 and then 500.
        lastPlayed.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ChannelOnDemandModel> {
        override fun createFromParcel(parcel: Parcel): ChannelOnDemandModel {
            // Each !! throws if the parcel holds a null string for a non-null field.
            return ChannelOnDemandModel(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ChannelOnDemandModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelOnDemandModel> = Creator()
    }
}
