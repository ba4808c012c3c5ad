/*
 * Gson-mapped models for a nested podcast catalog response: a top-level InitialResponse holds
 * sections, each section holds shows, and a show can hold further shows of its own. PodcastSection
 * and PodcastShow implement Parcelable by hand so they can be carried in Android Parcels. Each
 * writeToParcel must write fields in exactly the order its Parcel constructor reads them, or every
 * later field is read from the wrong position. Nullable Booleans, and the nested show list, are
 * written as a 0/1 presence flag followed by the value.
 */
package com.miravo.cfr.utility.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PodcastResponse {
    /**
     * Only the root of the response; it is not Parcelable, so only its sections and shows can be
     * put in a Parcel.
     */
    data class InitialResponse(
        @SerializedName("id") val id: String = "",
        @SerializedName("title") val title: String = "",
        @SerializedName("url") val url: String = "",
        @SerializedName("item_type") val itemType: String = "",
        @SerializedName("layout") val layout: String = "",
        @SerializedName("image_url") val imageUrl: String? = "",
        @SerializedName("items") val items: List<PodcastSection> = emptyList()
    )

    data class PodcastSection(
        @SerializedName("id") val sectionId: String = "",
        @SerializedName("title") val sectionTitle: String = "",
        @SerializedName("url") val sectionCatalogEndpoint: String = "",
        @SerializedName("item_type") val sectionType: String,
        @SerializedName("layout") val sectionLayout: String,
        @SerializedName("image_url") val imageUrl: String? = "",
        @SerializedName("items") val sectionShows: List<PodcastShow> = emptyList(),
        @SerializedName("ad_free") val adFree: Boolean?
    ) : Parcelable {
        /**
         * Reads values in the order writeToParcel writes them. The show list is rebuilt from a
         * count followed by that many recursive PodcastShow(parcel) reads, each consuming its own
         * fields before the next one starts. For adFree, a flag of 0 gives null; otherwise the
         * next int decides, so true is stored as 1,1 and false as 1,0.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            mutableListOf<PodcastShow>().apply { repeat(parcel.readInt()) { add(PodcastShow(parcel))}},
            when (parcel.readInt()) { 0 -> null; else -> (parcel.readInt() != 0) }

        )

        /**
         * Field order here is the contract the Parcel constructor above depends on; adding or
         * reordering a field means changing both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(sectionId)
            parcel.writeString(sectionTitle)
            parcel.writeString(sectionCatalogEndpoint)
            parcel.writeString(sectionType)
            parcel.writeString(sectionLayout)
            parcel.writeString(imageUrl)
            // The count comes first so the reader knows how many shows follow; an empty list
            // writes only 0.
            parcel.writeInt(sectionShows.size)
            sectionShows.forEach { it.writeToParcel(parcel, flags) }
            // Writes a presence flag before the value, so null, false and true stay distinct after
            // the round trip.
            when (adFree) {
                null -> parcel.writeInt(0)
                else -> {
                    parcel.writeInt(1)
                    parcel.writeInt(if (adFree) 1 else 0)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The Android framework looks up the static CREATOR field to rebuild PodcastSection
         * objects from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<PodcastSection> {
            override fun createFromParcel(parcel: Parcel): PodcastSection {
                return PodcastSection(parcel)
            }

            override fun newArray(size: Int): Array<PodcastSection?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PodcastShow(
        @SerializedName("id") val podcastId: String = "",
        @SerializedName("title") val podcastTitle: String = "",
        @SerializedName("url") val podcastRssFeedUrl: String = "",
        @SerializedName("description") val podcastDescription: String? = "",
        @SerializedName("image_url") val podcastImgUrl: String? = "",
        @SerializedName("thumbnail_url") val podcastThumbnailUrl: String? = "",
        @SerializedName("author") val podcastAuthor: String? = "",
        @SerializedName("itunes_genres") val podcastGenreList: List<String>? = emptyList(),
        @SerializedName("item_type") val sectionTypeAddOn: String?,
        @SerializedName("layout") val proposedLayout: String?,
        @SerializedName("items") val sectionShowsAddOn: List<PodcastShow>? = emptyList(),
        @SerializedName("itunes_genre") val podcastGenre: String? = "",
        @SerializedName("explicit") val explicit: Boolean?,
        @SerializedName("ad_free") val adFree: Boolean?
    ) : Parcelable {
        /**
         * Mirrors writeToParcel. The nested shows use two ints, a presence flag and then a count.
         * A null list is 0, an empty list is 1,0, and two shows are 1,2 followed by each show's
         * fields. The genre list pairs createStringArrayList with writeStringList, which keeps a
         * null list null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            when (parcel.readInt()) { 0 -> null; else -> mutableListOf<PodcastShow>().apply { repeat(parcel.readInt()) { add(PodcastShow(parcel))}} },
            parcel.readString(),
            when (parcel.readInt()) { 0 -> null; else -> parcel.readInt() != 0 },
            when (parcel.readInt()) { 0 -> null; else -> parcel.readInt() != 0 }
        ) {

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(podcastId)
            parcel.writeString(podcastTitle)
            parcel.writeString(podcastRssFeedUrl)
            parcel.writeString(podcastDescription)
            parcel.writeString(podcastImgUrl)
            parcel.writeString(podcastThumbnailUrl)
            parcel.writeString(podcastAuthor)
            // Pairs with createStringArrayList in the constructor.
            parcel.writeStringList(podcastGenreList)
            parcel.writeString(sectionTypeAddOn)
            parcel.writeString(proposedLayout)
            // Written as flag, then size, then each nested show recursively, so a null list and an
            // empty one read back differently.
            when (sectionShowsAddOn) {
                null -> parcel.writeInt(0)
                else -> {
                    parcel.writeInt(1)
                    parcel.writeInt(sectionShowsAddOn.size)
                    sectionShowsAddOn.forEach { it.writeToParcel(parcel, flags) }
                }
            }
            parcel.writeString(podcastGenre)
            // explicit and adFree both use the same flag-then-value layout, in this order.
            when (explicit) {
                null -> parcel.writeInt(0)
                else -> {
                    parcel.writeInt(1)
                    parcel.writeInt(if (explicit) 1 else 0)
                }
            }
            when (adFree) {
                null -> parcel.writeInt(0)
                else -> {
                    parcel.writeInt(1)
                    parcel.writeInt(if (adFree) 1 else 0)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The framework uses this CREATOR both for a single PodcastShow and for the shows nested
         * inside a section.
         */
        companion object CREATOR : Parcelable.Creator<PodcastShow> {
            override fun createFromParcel(parcel: Parcel): PodcastShow {
                return PodcastShow(parcel)
            }

            override fun newArray(size: Int): Array<PodcastShow?> {
                return arrayOfNulls(size)
            }
        }
    }
}
