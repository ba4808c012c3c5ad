/*
 * Holds one search result that mixes feed-style and station-style fields, and lets Android carry
 * it between components as a Parcel. The private Parcel constructor reads values in exactly the
 * order writeToParcel writes them, so adding, removing or reordering a field means changing both
 * in step. CREATOR is a static field, and the framework uses it to reach Creator, which calls that
 * constructor. The nullable lastPlayed and the two lists are each preceded by an int, a presence
 * flag or an element count, that tells the reader how much follows.
 */
package com.miravo.cfr.fragment.search

import android.os.Parcel
import android.os.Parcelable
import com.miravo.cfr.utility.database.models.StationBumperModel
import com.miravo.cfr.utility.database.models.StationMarketModel
import kotlinx.parcelize.parcelableCreator

/**
 * As a data class, equals, hashCode and copy cover every constructor property, including the var
 * ones, so changing dbKey, bookmarked or similar after the object is placed in a hash-based
 * collection changes its hash.
 */
data class SearchDynamicModel(
    var dbKey: Long,
    var filterId: Int,
    val id: String,
    val title: String,
    var description: String,
    val author: String,
    val explicit: Boolean,
    val language: String,
    val RssFeedUrl: String,
    val genresListInStr: String,
    val imageUrl: String,
    val thumbnailUrl: String,
    val lastPubDate: String,
    val lastPlayed: Long?,


    var bookmarked: Boolean,

    var following: Boolean,

    val subtitle: String,

    val published: Boolean,
    val pubDate: String,
    val url: String,
    val type: String,
    val formats: String,
    val stationCode: String,
    val allowedCountries: String,
    val feedCode: String,
    val callSign: String,
    val frequency: String,
    val skipCommercials: Boolean,
    val tileUrl: String,

    val streamUrl: String,


    val feedType: String,


    var stationFormat: String,
    val stationFormatId: String,
    val talk: Boolean,
    val partner: Boolean,
    val recentlyAdded: Boolean,
    val inCurrentMarket: Boolean,
    val markets: List<StationMarketModel>,
    val bumpers: List<StationBumperModel>
) : Parcelable {
    /**
     * Each read consumes the next value in the order writeToParcel produced it. The !! on
     * readString throws if a null string comes back, which the non-null String fields never write.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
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
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        ArrayList<StationMarketModel>().apply {
            // Reads the count written by writeToParcel before the markets, so a count of 0 yields
            // an empty list.
            val size = parcel.readInt()
            repeat(size) {
                // Each element consumes exactly the bytes its own writeToParcel wrote, which keeps
                // the following bumper count aligned.
                add(StationMarketModel.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<StationBumperModel>().apply {
            val size = parcel.readInt()
            repeat(size) {
                // Gets the creator for StationBumperModel through kotlinx.parcelize instead of a
                // CREATOR field, and each element is read back in the order it was written.
                add(parcelableCreator<StationBumperModel>().createFromParcel(parcel))
            }
        },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(dbKey)
        parcel.writeInt(filterId)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(author)
        // Booleans travel as 1 or 0 and are read back as != 0, so any nonzero int becomes true.
        parcel.writeInt(if (explicit) 1 else 0)
        parcel.writeString(language)
        parcel.writeString(RssFeedUrl)
        parcel.writeString(genresListInStr)
        parcel.writeString(imageUrl)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(lastPubDate)
        // A null time writes only 0. A value such as 1234 writes 1 and then 1234, matching the
        // flag check in the constructor.
        if (lastPlayed == null) {
            parcel.writeInt(0) // null
        } else {
            parcel.writeInt(1) // not-null
            parcel.writeLong(lastPlayed) // write actual time
        } // write as long to store in Parcel
        parcel.writeInt(if (bookmarked) 1 else 0)
        parcel.writeInt(if (following) 1 else 0)
        parcel.writeString(subtitle)
        parcel.writeInt(if (published) 1 else 0)
        parcel.writeString(pubDate)
        parcel.writeString(url)
        parcel.writeString(type)
        parcel.writeString(formats)
        parcel.writeString(stationCode)
        parcel.writeString(allowedCountries)
        parcel.writeString(feedCode)
        parcel.writeString(callSign)
        parcel.writeString(frequency)
        parcel.writeInt(if (skipCommercials) 1 else 0)
        parcel.writeString(tileUrl)
        parcel.writeString(streamUrl)
        parcel.writeString(feedType)
        parcel.writeString(stationFormat)
        parcel.writeString(stationFormatId)
        parcel.writeInt(if (talk) 1 else 0)
        parcel.writeInt(if (partner) 1 else 0)
        parcel.writeInt(if (recentlyAdded) 1 else 0)
        parcel.writeInt(if (inCurrentMarket) 1 else 0)
        // The count goes before the elements, so two markets write 2 followed by two encoded
        // markets.
        parcel.writeInt(markets.size)
        markets.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(bumpers.size)
        bumpers.forEach { it.writeToParcel(parcel, flags) }
    }

    /**
     * Returning 0 reports that the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SearchDynamicModel> {
        override fun createFromParcel(parcel: Parcel): SearchDynamicModel {
            return SearchDynamicModel(parcel)
        }

        /**
         * Gives the framework an array of the requested size, filled with nulls, for it to
         * populate.
         */
        override fun newArray(size: Int): Array<SearchDynamicModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchDynamicModel> = Creator()
    }
}
