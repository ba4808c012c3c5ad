/*
 * StationModel is a Room entity row for a station that also crosses process or component
 * boundaries as a Parcelable with a hand-written layout. writeToParcel emits every field in one
 * fixed sequence, and Creator.createFromParcel reads them back in exactly that sequence, so
 * adding, removing or reordering a field in one must be mirrored in the other. Booleans travel as
 * 1/0 ints, the nullable Boolean travels behind a presence flag, and both lists are prefixed by
 * their size with each element serialised by its own type.
 */
package com.miravo.cfr.utility.database.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.parcelableCreator

@Entity
data class StationModel(@PrimaryKey(autoGenerate = true) val dbKey:Int, val id:Int, @ColumnInfo(name = "station_code") val stationCode:String, @ColumnInfo(name = "allowed_country_codes") val allowedCountries:List<String>?, @ColumnInfo(name = "feed_code") val feedCode:String, @ColumnInfo(name = "call_sign") val callSign:String, val frequency:String?, val name:String, @ColumnInfo(name = "skip_commercials") val skipCommercials:Boolean, @ColumnInfo(name = "small_logo_url") val smallLogoUrl:String, @ColumnInfo(name = "big_logo_url") val bigLogoUrl:String?, @ColumnInfo(name = "tile_url") val tileUrl:String, @ColumnInfo(name = "stream_url") val streamUrl:String, @ColumnInfo(name = "feed_type") val feedType:String, @ColumnInfo(name = "station_genre") var stationGenre:String, @ColumnInfo(name = "format") var stationFormat:String, @ColumnInfo(name = "format_id") val stationFormatId:String, val talk:Boolean, val explicit:Boolean, val partner:Boolean, @ColumnInfo(name = "recently_added") val recentlyAdded:Boolean, @ColumnInfo(name = "in_current_market") val inCurrentMarket:Boolean?, val markets:List<StationMarketModel>, val bumpers:List<StationBumperModel>):Parcelable {
    class Creator : Parcelable.Creator<StationModel>{
        /**
         * Reads follow writeToParcel's order field by field.
         */
        override fun createFromParcel(parcel: Parcel): StationModel {
            val dbKey = parcel.readInt()
            val id = parcel.readInt()
            // The !! throws NullPointerException if a null string sits at this position, which
            // only happens when the writer's layout has drifted from this reader.
            val stationCode = parcel.readString()!!
            // A null allowedCountries written by writeStringList comes back as null here, not as
            // an empty list.
            val allowed = parcel.createStringArrayList()
            val feedCode = parcel.readString()!!
            val callSign = parcel.readString()!!
            val frequency = parcel.readString()
            val name = parcel.readString()!!
            // Any nonzero int counts as true.
            val skipCommercials = parcel.readInt() != 0
            val smallLogoUrl = parcel.readString()!!
            val bigLogoUrl = parcel.readString()
            val tileUrl = parcel.readString()!!
            val streamUrl = parcel.readString()!!
            val feedType = parcel.readString()!!
            val stationGenre = parcel.readString()!!
            val stationFormat = parcel.readString()!!
            val stationFormatId = parcel.readString()!!
            val talk = parcel.readInt() != 0
            val explicit = parcel.readInt() != 0
            val partner = parcel.readInt() != 0
            val recentlyAdded = parcel.readInt() != 0
            // a presence flag precedes the nullable inCurrentMarket value
            val inCurrentMarkets = parcel.readInt() != 0

            // With the flag in front, the layouts are: null is [0], false is [1,0] and true is
            // [1,1]. The second int is read only when the flag is set, which keeps every later
            // read aligned.
            var inCurrentMarket:Boolean? = null
            if (inCurrentMarkets) {
                inCurrentMarket = parcel.readInt() != 0
            }
            val lenMarkets = parcel.readInt()
            // The count sizes the list up front. A negative count would make the ArrayList
            // constructor throw.
            val markets = ArrayList<StationMarketModel>(lenMarkets)
            for (i in 0 until lenMarkets) {
                // Each element consumes its own fields from the same parcel, continuing from the
                // current position.
                markets.add(StationMarketModel.CREATOR.createFromParcel(parcel))
            }  
            val lenBumpers = parcel.readInt()
            val bumpers = ArrayList<StationBumperModel>(lenBumpers)
            for (i in 0 until lenBumpers) {
                // parcelableCreator supplies StationBumperModel's creator, and each call reads one
                // bumper.
                bumpers.add(parcelableCreator<StationBumperModel>().createFromParcel(parcel))
            }
            return StationModel(dbKey, id, stationCode, allowed, feedCode, callSign, frequency, name, skipCommercials, smallLogoUrl, bigLogoUrl, tileUrl, streamUrl, feedType, stationGenre, stationFormat, stationFormatId, talk, explicit, partner, recentlyAdded, inCurrentMarket, markets, bumpers)
        }
        
        override fun newArray(size: Int): Array<StationModel?> {
            return arrayOfNulls(size)
        }       
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StationModel> = Creator()
    }

    /**
     * 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dbKey)
        parcel.writeInt(id)
        parcel.writeString(stationCode)
        parcel.writeStringList(allowedCountries)
        parcel.writeString(feedCode)
        parcel.writeString(callSign)
        parcel.writeString(frequency)
        parcel.writeString(name)
        parcel.writeInt(if(skipCommercials) 1 else 0)
        parcel.writeString(smallLogoUrl)
        parcel.writeString(bigLogoUrl)
        parcel.writeString(tileUrl)
        parcel.writeString(streamUrl)
        parcel.writeString(feedType)
        parcel.writeString(stationGenre)
        parcel.writeString(stationFormat)
        parcel.writeString(stationFormatId)
        if(talk) parcel.writeInt(1) else parcel.writeInt(0)
        if(explicit) parcel.writeInt(1) else parcel.writeInt(0)
        if(partner) parcel.writeInt(1) else parcel.writeInt(0)
        if(recentlyAdded) parcel.writeInt(1) else parcel.writeInt(0)
        // A null value writes only the 0 flag. A non-null value writes 1 and then its 1/0 value.
        if(inCurrentMarket == null) parcel.writeInt(0) else {parcel.writeInt(1); if(inCurrentMarket) parcel.writeInt(1) else parcel.writeInt(0)}

        // The size goes first so the reader knows how many elements to read, and flags is passed
        // on to each element.
        parcel.writeInt(markets.size)
        markets.forEach { it.writeToParcel(parcel, flags) }
        
        parcel.writeInt(bumpers.size)
        bumpers.forEach { it.writeToParcel(parcel, flags) }
    }

}
