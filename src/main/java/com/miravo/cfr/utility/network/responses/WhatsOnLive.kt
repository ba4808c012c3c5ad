/*
 * Gson deserialises now-playing metadata for a live mount from capitalised JSON keys, and Android
 * passes it between components as a Parcelable. The companion keeps a process-wide map from mount
 * name to the latest item, filled by addOrUpdateWhatsOnLive and searched by findByUrl.
 */
package com.miravo.cfr.utility.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap

data class WhatsOnLive(
    @SerializedName("MountName")
    val mountName: String?,
    @SerializedName("StartTime")
    val startTime: String?,
    @SerializedName("Artist")
    val artist: String?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Album")
    val album: String?,
    @SerializedName("AudioId")
    val audioId: String?,
    @SerializedName("ImageUrl")
    val imageUrl: String?,
    @SerializedName("LyricsUrl")
    val lyricsUrl: String?,
    @SerializedName("NextTrack")
    val nextTrack: String?,
    @SerializedName("Duration")
    val duration: String?
):Parcelable{

    /**
     * Write order must match the argument order in Creator.createFromParcel, or values land in the
     * wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mountName)
        parcel.writeString(startTime)
        parcel.writeString(artist)
        parcel.writeString(title)
        parcel.writeString(album)
        parcel.writeString(audioId)
        parcel.writeString(imageUrl)
        parcel.writeString(lyricsUrl)
        parcel.writeString(nextTrack)
        parcel.writeString(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WhatsOnLive> {
        override fun createFromParcel(parcel: Parcel): WhatsOnLive {
            return WhatsOnLive(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WhatsOnLive?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * ConcurrentHashMap lets updates and lookups run on different threads without extra
         * locking.
         */
        private val whatsOnLiveMap = ConcurrentHashMap<String, WhatsOnLive>()

        /**
         * Items without a mount name are dropped, and a newer item for the same mount replaces the
         * older one.
         */
        fun addOrUpdateWhatsOnLive(newItem: WhatsOnLive) {
            newItem.mountName?.let {
                whatsOnLiveMap[it] = newItem
            }
        }

        fun findByUrl(url: String): WhatsOnLive? {
            return whatsOnLiveMap.values.find { item ->
                item.mountName?.let { mountName ->
                    url.contains(mountName, ignoreCase = true)
                } ?: false
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<WhatsOnLive> = Creator()
    }
}
