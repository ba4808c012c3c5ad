package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Body of auth/login.
 */
data class SignInRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
