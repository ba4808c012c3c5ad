package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Body of auth/forgot-password.
 */
data class ForgotPasswordRequest(
    @SerializedName("email") val email: String
)
