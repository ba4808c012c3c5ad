package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * ResendVerificationResponse is a data class used to encapsulate the response from a resend verification request.
 * @property message A string containing the response message.
 */
data class ResendVerificationResponse(
    @SerializedName("message") val message: String?
)
