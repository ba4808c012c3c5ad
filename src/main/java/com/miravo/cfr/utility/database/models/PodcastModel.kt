/*
 * Stores one podcast as a Room table row and also passes it between Android components as a
 * Parcelable. writeToParcel writes every field in declaration order, and CREATOR.createFromParcel
 * reads them back in that same order, so any added or reordered field must change both in step.
 * Booleans go into the parcel as ints 0 or 1. Nullable Boolean and Long fields go in as a presence
 * int (0 absent, 1 present) followed by the value only when present. The ad_free key is shared by
 * the Room column and Gson's JSON name.
 */
package com.miravo.cfr.utility.database.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The unique index on podcast_id keeps two rows from sharing a podcastId, while dbKey is filled in
 * by Room on insert.
 */
@Entity(indices = [Index(value = ["podcast_id"], unique = true)])
data class PodcastModel(
    @PrimaryKey(autoGenerate = true) var dbKey: Long,
    @ColumnInfo(name = "podcast_id") val podcastId: String,
    val title: String,
    var description: String,
    val author: String,
    val explicit: Boolean?,
    val language: String?,
    @ColumnInfo(name = "url") val rssFeedUrl: String,
    @ColumnInfo(name = "itunes_genre") val genresListInStr: String,
    @ColumnInfo(name = "image_url") val imageUrl: String,
    @ColumnInfo(name = "thumbnail_url") val thumbnailUrl: String,
    @ColumnInfo(name = "last_pub_date") var lastPubDate: String?,
    var email: String?,
    var bookmarked: Boolean,
    var following: Boolean,
    @ColumnInfo(name = "new_episodes_auto_donwload") var newEpisodesAutoDownload: Boolean,
    @ColumnInfo(name = "new_episodes_notifications") var newEpisodesNotifications: Boolean,
    @ColumnInfo(name = "playback_speed") var playbackSpeed: Float,
    @ColumnInfo(name = "last_played") var lastPlayed: Long?,
    @ColumnInfo(name = "ad_free") @SerializedName("ad_free") val adFree: Boolean?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PodcastModel> = object : Parcelable.Creator<PodcastModel> {


            // Reads follow writeToParcel's order exactly, so a mismatch shifts every later read.
            // The !! on non-null strings throws NullPointerException if a null string was written
            // there.
            override fun createFromParcel(source: Parcel): PodcastModel =
                PodcastModel(
                    source.readLong(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    if (source.readInt() == 0) null else source.readInt() != 0,
                    source.readString(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readFloat(),
                    if (source.readInt() == 0) null else source.readLong(),
                    if (source.readInt() != 0) source.readInt() != 0 else null
                )

            override fun newArray(size: Int): Array<PodcastModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(dbKey)
        writeString(podcastId)
        writeString(title)
        writeString(description)
        writeString(author)
        // With explicit true this writes 1 then 1, and with null it writes only 0, so a null field
        // takes one int and a present one takes two.
        if (explicit == null) writeInt(0) else {
            writeInt(1)
            writeInt(if (explicit) 1 else 0)
        }
        writeString(language)
        writeString(rssFeedUrl)
        writeString(genresListInStr)
        writeString(imageUrl)
        writeString(thumbnailUrl)
        writeString(lastPubDate)
        writeString(email)
        writeInt(if (bookmarked) 1 else 0)
        writeInt(if (following) 1 else 0)
        writeInt(if (newEpisodesAutoDownload) 1 else 0)
        writeInt(if (newEpisodesNotifications) 1 else 0)
        writeFloat(playbackSpeed)
        if (lastPlayed == null) writeInt(0) else {
            writeInt(1)
            // lastPlayed is a var, so Kotlin won't smart-cast it after the null check and !! is
            // needed, unlike the val fields explicit and adFree.
            writeLong(lastPlayed!!)
        }
        if (adFree == null) writeInt(0) else {
            writeInt(1)
            writeInt(if (adFree) 1 else 0)
        }
    }
}
