package com.miravo.cfr.newUI.contests.rewards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CurrentRewards(
        @SerializedName("contest_id")
        val contestId: Int = -1
) : BaseRewards(), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel holds only contestId, so createFromParcel reads one int and the inherited
        // fields take their constructor defaults.
        dest.writeInt(contestId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrentRewards> = object : Parcelable.Creator<CurrentRewards> {
            override fun createFromParcel(source: Parcel): CurrentRewards = CurrentRewards(source.readInt())
            override fun newArray(size: Int): Array<CurrentRewards?> = arrayOfNulls(size)
        }
    }

}
