/*
 * Gson target for a zip code lookup. The outer class only groups Response, whose coordinates
 * arrive as strings.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

class ZipCodeResponse {

    data class Response(
        @SerializedName("zipcode")
        val zipcode: String,

        @SerializedName("latitude")
        val latitude: String,

        @SerializedName("longitude")
        val longitude: String
    )
}
