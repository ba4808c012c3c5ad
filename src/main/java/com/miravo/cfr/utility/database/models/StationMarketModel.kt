/*
 * Carries one station's market entry and makes it Parcelable, so Android can move it through a
 * Parcel, as in Intent or Bundle extras.
 */
package com.miravo.cfr.utility.database.models

import android.os.Parcel
import android.os.Parcelable

data class StationMarketModel(val stationId: Int,
                              val id: Int,
                              val name: String,
                              val state: String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written as stationId, id, name, state, and createFromParcel reads them back
        // by position in that same order, so changing either side alone swaps values.
        dest.writeInt(stationId)
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(state)
    }

    class Creator : Parcelable.Creator<StationMarketModel> {
        override fun createFromParcel(parcel: Parcel): StationMarketModel {
            return StationMarketModel(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<StationMarketModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StationMarketModel> = Creator()
    }


}
