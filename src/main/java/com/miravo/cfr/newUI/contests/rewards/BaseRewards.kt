/*
 * Holds the fields that every contest reward shares. Gson fills them from JSON through the
 * SerializedName keys, and the class also writes them to an Android Parcel and reads them back.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order.
 * CurrentRewards and PriorRewards write these fields first. They read them back through this
 * CREATOR before reading their own fields.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class BaseRewards(
        @SerializedName("prize")
        val prize: String? = null,
        @SerializedName("entries")
        val entries: Int = 0,
        @SerializedName("started_at")
        val startedAt: Long? = null,
        @SerializedName("completed_at")
        val completedAt: Long? = null,
        @SerializedName("rules_link")
        val rulesLink: String? = null,
        @SerializedName("terms_link")
        val termsLink: String? = null,
        @SerializedName("intro_image_url")
        val introImageUrl: String? = null
) : Parcelable {

    /** Takes [base]'s fields, or the defaults when it is null: a subclass read from a parcel passes them on. */
    constructor(base: BaseRewards?) : this(base?.prize, base?.entries ?: 0, base?.startedAt, base?.completedAt, base?.rulesLink, base?.termsLink, base?.introImageUrl)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(prize)
        dest.writeInt(entries)
        // A nullable Long is written as an int flag, 0 for null and 1 otherwise, and the long
        // follows only when the flag is 1. For example, startedAt = 1000 writes 1 then 1000, while
        // a null value writes only 0.
        if (startedAt == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeLong(startedAt)
        }
        if (completedAt == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeLong(completedAt)
        }
        dest.writeString(rulesLink)
        dest.writeString(termsLink)
        dest.writeString(introImageUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseRewards> = object : Parcelable.Creator<BaseRewards> {
            // Kotlin evaluates the arguments left to right, so the reads follow writeToParcel's
            // order. Each flag read decides whether the next long is read at all.
            override fun createFromParcel(source: Parcel): BaseRewards = BaseRewards(source.readString(), source.readInt(), if (source.readInt() == 0) null else source.readLong(), if (source.readInt() == 0) null else source.readLong(), source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<BaseRewards?> = arrayOfNulls(size)
        }
    }

}
