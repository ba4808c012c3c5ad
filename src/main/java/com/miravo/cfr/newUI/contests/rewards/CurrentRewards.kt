package com.miravo.cfr.newUI.contests.rewards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CurrentRewards(
        @SerializedName("contest_id")
        val contestId: Int = -1,
        // Only a parcel's reader sets this: it carries the inherited fields into the new object.
        @Transient private val base: BaseRewards? = null
) : BaseRewards(base), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The inherited fields come first, then contestId, in createFromParcel's order.
        super.writeToParcel(dest, flags)
        dest.writeInt(contestId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrentRewards> = object : Parcelable.Creator<CurrentRewards> {
            override fun createFromParcel(source: Parcel): CurrentRewards = BaseRewards.CREATOR.createFromParcel(source).let { CurrentRewards(source.readInt(), it) }
            override fun newArray(size: Int): Array<CurrentRewards?> = arrayOfNulls(size)
        }
    }

}
