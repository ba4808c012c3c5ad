package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Answer of auth/signup.
 */
data class SignUpResponse(
    @SerializedName("message") val message: String?
)
