package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Answer of auth/device-auth: the token is kept only when status is true and data is present.
 */
data class DeviceAuthResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: Data?
) {
    data class Data(
        @SerializedName("token") val token: String,
        @SerializedName("isNewUser") val isNewUser: Boolean
    )
}
