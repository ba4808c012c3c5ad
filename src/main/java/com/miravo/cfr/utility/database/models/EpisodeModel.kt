package com.miravo.cfr.utility.database.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * These are named values for currentPosition: 0 for a new episode and -1 for a finished one.
 */
const val CURRENT_POSITION_NEW_EPISODE = 0
const val CURRENT_POSITION_FINISHED_EPISODE = -1

/**
 * A second insert with the same guid conflicts on this index, unless the insert call chooses a
 * conflict strategy.
 */
@Entity(indices = [Index(value = ["guid"], unique = true)])
data class EpisodeModel(
    @PrimaryKey(autoGenerate = true) var dbKey: Long,
    val guid: String,
    @ColumnInfo(name = "podcast_id") val podcastId: String,
    val title: String,
    val description: String?,
    @ColumnInfo(name = "pub_date") val pubDate: String,
    val duration: String?,
    @ColumnInfo(name = "current_duration") var currentDuration: Int,
    @ColumnInfo(name = "current_position") var currentPosition: Int,
    val link: String?,
    val url: String?,
    @ColumnInfo(name = "image_url") val imageUrl: String?,
    var bookmarked: Boolean,
    var downloaded: Boolean,
    @ColumnInfo(name = "last_played") var lastPlayed: Long?
) :Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(dbKey)
        parcel.writeString(guid)
        parcel.writeString(podcastId)
        parcel.writeString(title)
        // description may be null; writeString accepts null, and the plain readString in
        // createFromParcel returns it unchanged.
        parcel.writeString(description)
        parcel.writeString(pubDate)
        parcel.writeString(duration)
        parcel.writeInt(currentDuration)
        parcel.writeInt(currentPosition)
        parcel.writeString(link)
        parcel.writeString(url)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (bookmarked) 1 else 0)
        parcel.writeInt(if (downloaded) 1 else 0)
        // With the flag, a null lastPlayed writes a single 0, and 1700 writes 1 followed by 1700.
        lastPlayed.let {
            if (it == null) {
                parcel.writeInt( 0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<EpisodeModel> {
        override fun createFromParcel(parcel: Parcel): EpisodeModel {
            // The reads must match writeToParcel one for one. Only guid, podcastId, title and
            // pubDate are asserted non-null, so a null in any of those four throws here.
            return EpisodeModel(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<EpisodeModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android finds the static CREATOR field by name when it rebuilds an EpisodeModel from a
         * Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeModel> = Creator()
    }
}
