package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * ResetResponse data class represents the response of a reset request.
 *
 * @property code The response code.
 * @property message The message of the response.
 */
data class ResetResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("code") val code: Int?
)
