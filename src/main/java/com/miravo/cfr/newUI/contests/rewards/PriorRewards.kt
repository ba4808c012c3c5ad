package com.miravo.cfr.newUI.contests.rewards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PriorRewards(
        @SerializedName("contest_id")
        val contestId: Int = -1,
        @SerializedName("status")
        val status: String? = "pending",
        @SerializedName("claim_link")
        val claimLink: String? = null,
        @SerializedName("pending_winner_device_id")
        val pendingWinnerDeviceId: String? = null,
        @SerializedName("winner")
        val winner: String? = null,
        // Only a parcel's reader sets this: it carries the inherited fields into the new object.
        @Transient private val base: BaseRewards? = null
) : BaseRewards(base), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match the reads in createFromParcel: the inherited fields, then these five.
        // writeString and readString carry null themselves, so the strings need no presence flags.
        super.writeToParcel(dest, flags)
        dest.writeInt(contestId)
        dest.writeString(status)
        dest.writeString(claimLink)
        dest.writeString(pendingWinnerDeviceId)
        dest.writeString(winner)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriorRewards> = object : Parcelable.Creator<PriorRewards> {
            override fun createFromParcel(source: Parcel): PriorRewards = BaseRewards.CREATOR.createFromParcel(source).let { PriorRewards(source.readInt(), source.readString(), source.readString(), source.readString(), source.readString(), it) }
            override fun newArray(size: Int): Array<PriorRewards?> = arrayOfNulls(size)
        }
    }

}
