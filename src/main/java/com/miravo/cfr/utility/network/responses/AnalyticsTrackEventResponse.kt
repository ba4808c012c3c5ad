/*
 * Holds a Gson-parsed reply made of a status, a message and a data object.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Missing JSON keys leave their fields null, and data stays an untyped JsonObject.
 */
data class AnalyticsTrackEventResponse(
    @SerializedName("status")
    val status: Boolean? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: JsonObject? = null
)
