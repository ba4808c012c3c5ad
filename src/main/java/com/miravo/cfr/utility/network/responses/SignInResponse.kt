package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Answer of auth/login; data.token becomes the saved login token.
 */
data class SignInResponse(
    @SerializedName("data") val data: SignInData
) {
    data class SignInData(
        @SerializedName("token") val token: String
    )
}
