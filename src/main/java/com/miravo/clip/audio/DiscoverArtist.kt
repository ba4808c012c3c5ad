/*
 * Holds artist-discovery data that Gson fills from the JSON keys named in each @SerializedName,
 * and lets Android carry it in a Parcel. The outer class only groups five nested models: Payload
 * holds a list of ArtistModel, each ArtistModel holds one StationFormat and one ArtistBio, and
 * each ArtistBio holds a list of ArtistSocials. Each model writes its fields in a fixed order, and
 * its CREATOR reads them back in that same order. Children are written by calling their
 * writeToParcel and read by calling their CREATOR directly, so no type tag goes into the parcel,
 * and moving a field on one side only shifts every later read.
 */
package com.miravo.clip.audio

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DiscoverArtist{

    data class Payload(
        @SerializedName("live") val live: Boolean,
        @SerializedName("artists") val artists: List<ArtistModel>
    ): Parcelable{

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Payload> = object : Parcelable.Creator<Payload> {
                override fun createFromParcel(parcel: Parcel): Payload {

                    // The flag is stored as an int, 1 for true and 0 for false, so any nonzero
                    // value reads back as true.
                    val live: Boolean = parcel.readInt() != 0
                    // The count read here tells MutableList how many times to call the child
                    // CREATOR, and each call takes one artist's fields from the shared parcel
                    // position. A count of 0 gives an empty list and reads nothing more.
                    val artistLen: Int = parcel.readInt()
                    val artists: List<ArtistModel> = MutableList(artistLen) {
                        ArtistModel.CREATOR.createFromParcel(parcel)
                    }
                    return Payload(live, artists)
                }

                // Returns an array of nulls of the requested size, for use when a Payload array is
                // read from a parcel.
                override fun newArray(size: Int): Array<Payload?> = arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (live) 1 else 0)
            // The length must come before the elements so that createFromParcel knows how many
            // ArtistModel records follow.
            dest.writeInt(artists.size)
            artists.forEach {
                it.writeToParcel(dest, flags)
            }
        }

        /**
         * Returns 0 because no field is a file descriptor, so the parcel carries no special
         * objects.
         */
        override fun describeContents(): Int {
            return 0
        }
    }

    data class ArtistModel(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("format") val stationFormat: StationFormat,
        @SerializedName("bio") val bio: ArtistBio,
        @SerializedName("audios") val audioIds: List<Int>
    ): Parcelable{

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ArtistModel> = object : Parcelable.Creator<ArtistModel> {
                override fun createFromParcel(parcel: Parcel): ArtistModel {

                    // Fields are read in the order writeToParcel wrote them. The !! requires both
                    // strings to have been written non-null, and reading throws otherwise.
                    val id: String = parcel.readString()!!
                    val name: String = parcel.readString()!!
                    // The format and bio are read inline from the same parcel, because
                    // writeToParcel flattened them into it without wrappers.
                    val stationFormat: StationFormat =
                        StationFormat.CREATOR.createFromParcel(parcel)
                    val bio: ArtistBio = ArtistBio.CREATOR.createFromParcel(parcel)
                    // Audio ids are stored as a count followed by raw ints. For example, [4, 9] is
                    // written as 2, 4, 9 and rebuilt here in that order.
                    val audioIdsLen: Int = parcel.readInt()
                    val audioIds: List<Int> = MutableList(audioIdsLen) {
                        parcel.readInt()
                    }

                    return ArtistModel(id, name, stationFormat, bio, audioIds)

                }

                override fun newArray(size: Int): Array<ArtistModel?> = arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            // StationFormat is flattened first and ArtistBio second, matching the order of the
            // reads in createFromParcel.
            stationFormat.writeToParcel(dest, flags)
            bio.writeToParcel(dest, flags)
            dest.writeInt(audioIds.size)
            audioIds.forEach {
                dest.writeInt(it)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class StationFormat(
        @SerializedName("id") val id: String,
        @SerializedName("label") val label: String
    ): Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StationFormat> = object : Parcelable.Creator<StationFormat> {
                override fun createFromParcel(parcel: Parcel): StationFormat {
                    // The id is read before the label, the same order writeToParcel writes them.
                    return StationFormat(
                        parcel.readString()!!,
                        parcel.readString()!!
                    )

                }

                override fun newArray(size: Int): Array<StationFormat?> = arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(label)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class ArtistBio(
        @SerializedName("image") val imgUrl: String,
        @SerializedName("intro") val intro: String,
        @SerializedName("socials") val socials: List<ArtistSocials>,
        @SerializedName("sample") val sample: String,
    ): Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ArtistBio> = object : Parcelable.Creator<ArtistBio> {
                override fun createFromParcel(parcel: Parcel): ArtistBio {

                    val imgUrl: String = parcel.readString()!!
                    val intro: String = parcel.readString()!!
                    // The socials list sits between intro and sample, so sample can be read only
                    // after every ArtistSocials record has been consumed.
                    val socialsLen: Int = parcel.readInt()
                    val socials: List<ArtistSocials> = MutableList(socialsLen) {
                        ArtistSocials.CREATOR.createFromParcel(parcel)
                    }
                    val sample: String = parcel.readString()!!

                    return ArtistBio(
                        imgUrl,
                        intro,
                        socials,
                        sample
                    )

                }

                override fun newArray(size: Int): Array<ArtistBio?> = arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imgUrl)
            dest.writeString(intro)
            dest.writeInt(socials.size)
            socials.forEach {
                it.writeToParcel(dest, flags)
            }
            // The sample is written last so that its position matches the final read in
            // createFromParcel.
            dest.writeString(sample)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    data class ArtistSocials(
        @SerializedName("label") val label: String,
        @SerializedName("link") val linkUrl: String,
        @SerializedName("image") val imgUrl: String
    ): Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ArtistSocials> = object : Parcelable.Creator<ArtistSocials> {
                override fun createFromParcel(parcel: Parcel): ArtistSocials {
                    // Arguments are read in constructor order (label, link, image), which is the
                    // order writeToParcel writes them.
                    return ArtistSocials(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ArtistSocials?> = arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(label)
            dest.writeString(linkUrl)
            dest.writeString(imgUrl)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

}
