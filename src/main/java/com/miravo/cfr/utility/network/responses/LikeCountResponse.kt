package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Answer of content/liked_count; code -1 is success. Every field stays null when absent.
 */
data class LikeCountResponse(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("data") val data: Data? = null,
    @SerializedName("message") val message: String? = null
) {
    data class Data(
        @SerializedName("liked_count") val likedCount: Int? = null
    )
}
