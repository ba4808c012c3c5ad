/*
 * Holds the Gson-mapped shape of a discover-artists response and makes every part Parcelable by
 * hand, so a parsed response can travel through Android Parcels. Response writes its live flag and
 * its artists, each ArtistModel hands off to StationFormat and ArtistBio, and ArtistBio hands off
 * to ArtistSocials. A Parcel stores no field names, so each Creator reads values back in exactly
 * the order its writeToParcel wrote them. Lists are written as a count followed by the items. If
 * one writer changes without its reader, every value after that point is misread.
 */
package com.miravo.cfr.utility.network.responses

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DiscoverArtistResponse {

    data class Response(

        @SerializedName("live")
        val live: Boolean,
        @SerializedName("artists")
        val artists: List<ArtistModel>

    ):Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Parcel gets an int here, 1 or 0, and the reader treats any nonzero int as true.
            parcel.writeInt(if (live) 1 else 0)
            // The count goes first so createFromParcel knows how many artist records follow; an
            // empty list writes only 0 and reads back as an empty list.
            parcel.writeInt(artists.size)
            for (artist in artists) {
                // Artists are written inline with no type marker, so the reader must call
                // ArtistModel.CREATOR directly rather than a generic parcelable read.
                artist.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                val live = parcel.readInt() != 0
                val artistsSize = parcel.readInt()
                // With a count of 2, the loop reads exactly two artist records, leaving the parcel
                // positioned just past them for whatever the caller reads next.
                val artists = ArrayList<ArtistModel>(artistsSize)
                for (i in 0 until artistsSize) {
                    artists.add(ArtistModel.CREATOR.createFromParcel(parcel))
                }
                return Response(live, artists)
            }

            override fun newArray(size: Int): Array<Response?> {
                // The framework fills the returned array itself, so it starts as all nulls.
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = Creator()
        }

    }

    data class ArtistModel(

        @SerializedName("id")
        val id:String,
        @SerializedName("name")
        val name:String,
        @SerializedName("format")
        val stationFormat: StationFormat,
        @SerializedName("bio")
        val bio:ArtistBio,
        @SerializedName("audios")
        val audioIds:List<Int>
    ):Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            // Nested objects write into the same parcel in sequence: id, name, format id, format
            // label, then the bio fields, then the audio count and ids.
            stationFormat.writeToParcel(parcel, flags)
            bio.writeToParcel(parcel, flags)
            parcel.writeInt(audioIds.size)
            for (audioId in audioIds){
                // For audioIds [5, 9] this writes 2, 5, 9, and the reader takes count 2 and then
                // two ints.
                parcel.writeInt(audioId)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<ArtistModel> {
            override fun createFromParcel(parcel: Parcel): ArtistModel {
                // readString returns a nullable value, and !! turns a null read into a
                // NullPointerException rather than building a model with a null id.
                val id = parcel.readString()!!
                val name = parcel.readString()!!
                // The format and bio must be read in this order, between name and the audio count,
                // to match writeToParcel.
                val stationFormat = StationFormat.CREATOR.createFromParcel(parcel)
                val bio = ArtistBio.CREATOR.createFromParcel(parcel)
                val size = parcel.readInt()
                val audioIds = ArrayList<Int>(size)
                for (i in 0 until size){
                    audioIds.add(parcel.readInt())
                }
                return ArtistModel(id, name, stationFormat, bio, audioIds)
            }

            override fun newArray(size: Int): Array<ArtistModel?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ArtistModel> = Creator()
        }

    }

    data class StationFormat(

        @SerializedName("id")
        val id:String,
        @SerializedName("label")
        var label:String

    ):Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            // Only id and label are written, so the reader must take exactly two strings.
            parcel.writeString(label)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<StationFormat> {
            override fun createFromParcel(parcel: Parcel): StationFormat {
                val id = parcel.readString()!!
                val label = parcel.readString()!!
                return StationFormat(id, label)
            }

            override fun newArray(size: Int): Array<StationFormat?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StationFormat> = Creator()
        }

    }

    data class ArtistBio(

        @SerializedName("image")
        val imgUrl:String,
        @SerializedName("intro")
        val intro:String,
        @SerializedName("socials")
        val socials:List<ArtistSocials>,
        @SerializedName("sample")
        val sample:String

    ):Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imgUrl)
            parcel.writeString(intro)
            parcel.writeInt(socials.size)
            for (social in socials) {
                social.writeToParcel(parcel, flags)
            }
            // sample comes after the socials list, so the reader has to consume every social entry
            // before it can reach this string.
            parcel.writeString(sample)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<ArtistBio> {
            override fun createFromParcel(parcel: Parcel): ArtistBio {
                val imgUrl = parcel.readString()!!
                val intro = parcel.readString()!!
                // The count written by writeToParcel decides how many ArtistSocials records the
                // loop consumes.
                val socialsSize = parcel.readInt()
                val socials = ArrayList<ArtistSocials>(socialsSize)
                for (i in 0 until socialsSize) {
                    socials.add(ArtistSocials.CREATOR.createFromParcel(parcel))
                }
                // This read lines up with sample only if every social record consumed exactly its
                // three strings.
                val sample = parcel.readString()!!
                return ArtistBio(imgUrl, intro, socials, sample)
            }

            override fun newArray(size: Int): Array<ArtistBio?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ArtistBio> = Creator()
        }

    }

    data class ArtistSocials(

        @SerializedName("label")
        val label:String,
        @SerializedName("link")
        val linkUrl:String,
        @SerializedName("image")
        val imgUrl:String

    ):Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(label)
            parcel.writeString(linkUrl)
            parcel.writeString(imgUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<ArtistSocials> {
            override fun createFromParcel(parcel: Parcel): ArtistSocials {
                // Strings are read as label, link, image, the same order writeToParcel uses.
                val label = parcel.readString()!!
                val linkUrl = parcel.readString()!!
                val imgUrl = parcel.readString()!!
                return ArtistSocials(label, linkUrl, imgUrl)
            }

            override fun newArray(size: Int): Array<ArtistSocials?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ArtistSocials> = Creator()
        }

    }

}
