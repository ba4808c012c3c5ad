package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Body of auth/send_verification and auth/verify-credentials.
 */
data class SendVerificationRequest(
    @SerializedName("email") val email: String
)
