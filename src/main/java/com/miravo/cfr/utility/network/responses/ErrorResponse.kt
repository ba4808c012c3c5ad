/*
 * Gson-mapped error body with an optional message and numeric code.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName(value = "message")
    val message: String?,
    @SerializedName(value = "code")
    val code: Int?
)
