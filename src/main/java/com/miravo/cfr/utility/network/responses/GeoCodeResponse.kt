package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Reverse geocoding answer; only the address's country code is read.
 */
class GeoCodeResponse {

    data class geocodeResponse(
        @SerializedName("address") val address: Address
    )

    data class Address(
        @SerializedName("country_code") val countryCode: String
    )
}
