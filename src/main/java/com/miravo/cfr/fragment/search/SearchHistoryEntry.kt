/*
 * Holds one remembered search term with its millisecond timestamp, and implements Parcelable by
 * hand so an entry can be placed in a Bundle or Intent.
 */
package com.miravo.cfr.fragment.search

import android.os.Parcel
import android.os.Parcelable

data class SearchHistoryEntry(
    val timestamp: Long,
    val searchTerm: String
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Writes the long first and then the string, and createFromParcel must read them back in that
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timestamp)
        dest.writeString(searchTerm)
    }

    class Creator : Parcelable.Creator<SearchHistoryEntry> {
        override fun createFromParcel(parcel: Parcel): SearchHistoryEntry {
            return SearchHistoryEntry(
                parcel.readLong(),
                parcel.readString()!!
            )
        }
        override fun newArray(size: Int): Array<SearchHistoryEntry?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchHistoryEntry> = Creator()
    }
}
