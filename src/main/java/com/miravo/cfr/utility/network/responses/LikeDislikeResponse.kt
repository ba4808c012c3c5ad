package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Answer of the like/dislike/skip and follow reactions; code -1 is success. data is only read
 * after a skip.
 */
data class LikeDislikeResponse(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("data") val data: Data? = null,
    @SerializedName("message") val message: String? = null
) {
    data class Data(
        @SerializedName("skipped_count") val skippedCount: Int? = null
    )
}
