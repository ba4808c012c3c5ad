/*
 * Gson-mapped reply with status, code, message and a nested follower count; all fields are
 * nullable and default to null, so absent keys stay null.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

data class FollowArtistCountResponse(
    @SerializedName("code")
    var code: Int? = null,
    @SerializedName("data")
    var `data`: Data? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("status")
    var status: Boolean? = null
) {
    data class Data(
        @SerializedName("follower_count")
        var followerCount: Int? = null
    )
}
