/*
 * Data classes that Gson fills from a station JSON payload. Each SerializedName key maps a
 * snake_case JSON field onto a camelCase property. A StationResponse holds one station's details
 * and nests lists of Market and Bumper objects. The outer class has no state and only groups the
 * nested types under one name.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Has no members of its own, so callers refer to the nested types as StationCallResponse.Market
 * and so on.
 */
class StationCallResponse {
    /**
     * One entry of StationResponse.listOfMarkets.
     */
    data class Market(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("state")
        val state: String
    )

    /**
     * One entry of StationResponse.bumpers; both booleans are copied straight from JSON flags.
     */
    data class Bumper(
        @SerializedName("url")
        val url: String,
        @SerializedName("at_feed_start")
        val atFeedStart: Boolean,
        @SerializedName("at_stream_start")
        val atStreamStart: Boolean
    )

    /**
     * Only allowedCountries, smallLogoUrl and inCurrentMarket are declared nullable. Gson sets
     * fields by reflection and skips Kotlin's null checks, so a missing key can still leave a
     * non-null property null at runtime.
     */
    data class StationResponse(
        @SerializedName("id")
        val id: Int,
        @SerializedName("station_code")
        val stationCode: String,
        @SerializedName("allowed_country_codes")
        val allowedCountries: List<String>?,
        @SerializedName("feed_code")
        val feedCode: String,
        @SerializedName("call_sign")
        val callSign: String,
        @SerializedName("frequency")
        val frequency: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("skip_commercials")
        val skipCommercials: Boolean,
        @SerializedName("small_logo_url")
        val smallLogoUrl: String?,
        @SerializedName("big_logo_url")
        val bigLogoUrl: String,
        @SerializedName("tile_url")
        val tileUrl: String,
        @SerializedName("stream_url")
        val streamUrl: String,
        @SerializedName("feed_type")
        val feedType: String,
        @SerializedName("format")
        val stationFormat: String,
        @SerializedName("format_id")
        val stationFormatId: String,
        @SerializedName("talk")
        val talk: Boolean,
        @SerializedName("explicit")
        val explicit: Boolean,
        @SerializedName("partner")
        val partner: Boolean,
        @SerializedName("recently_added")
        val recentlyAdded: Boolean,
        @SerializedName("in_current_market")
        val inCurrentMarket: Boolean?,
        @SerializedName("markets")
        val listOfMarkets: List<Market>,
        @SerializedName("bumpers")
        val bumpers: List<Bumper>
    )
}
