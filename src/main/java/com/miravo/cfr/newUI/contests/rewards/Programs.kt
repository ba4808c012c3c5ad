/*
 * Holds a user's rewards-program state: the opt-in flag, two optional times, and the prior and
 * current contest rewards. Gson reads it from JSON, and it is passed around as a Parcel.
 * writeToParcel puts each nullable field behind a 0/1 flag and nests each reward's own parcel
 * data. createFromParcel reads that same sequence back, so the two methods must change together.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Programs(
        @SerializedName("opted_in")
        val optedIn: Boolean = false,
        @SerializedName("total_time")
        val totalTime: Int? = null,
        @SerializedName("current_time")
        val currentTime: Int? = null,
        @SerializedName("prior_rewards")
        val priorRewards: PriorRewards? = null,
        @SerializedName("current_rewards")
        val currentRewards: CurrentRewards? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // optedIn is written as 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (optedIn) 1 else 0)
        if (totalTime == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(totalTime)
        }
        if (currentTime == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(currentTime)
        }
        // A present reward writes its flag, then its inherited fields, then its own fields. The
        // reader relies on the nested CREATOR consuming exactly those values before it reads the
        // currentRewards flag.
        if (priorRewards == null) dest.writeInt(0) else {
            dest.writeInt(1)
            priorRewards.writeToParcel(dest, flags)
        }
        if (currentRewards == null) dest.writeInt(0) else {
            dest.writeInt(1)
            currentRewards.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Programs> = object : Parcelable.Creator<Programs> {
            // The argument order is the read order: optedIn, the totalTime flag and value, the
            // currentTime flag and value, then each reward behind its flag.
            override fun createFromParcel(source: Parcel): Programs = Programs(source.readInt() != 0,  if (source.readInt() == 0) null else source.readInt(), if (source.readInt() == 0) null else source.readInt(), if (source.readInt() == 0) null else PriorRewards.CREATOR.createFromParcel(source), if (source.readInt() == 0) null else CurrentRewards.CREATOR.createFromParcel(source))
            override fun newArray(size: Int): Array<Programs?> = arrayOfNulls(size)
        }
    }

}
