package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Music catalog of faidr_radio/channels. It is also stored back as JSON with Gson (the channels
 * catalog preference), so the JSON names are the ones written here.
 */
class ChannelsResponse {

    data class Channels(
        @SerializedName("onDemandChannels")
        val onDemandChannels: List<OnDemandChannel>,

        @SerializedName("broadcastChannels")
        val broadcastChannels: List<BroadcastShow>
    )

    /**
     * A music cast; shows are its episodes.
     */
    data class OnDemandChannel(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String,
        @SerializedName("subtitle") val subtitle: String,
        @SerializedName("description") val description: String?,
        @SerializedName("formats") val formats: String,
        @SerializedName("imgURL") val imgURL: String,
        @SerializedName("published") val published: Boolean,
        @SerializedName("shows") val shows: List<OnDemandShow>
    )

    /**
     * One music cast episode; url is its audio file.
     */
    data class OnDemandShow(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String,
        @SerializedName("subtitle") val subtitle: String,
        @SerializedName("description") val description: String?,
        @SerializedName("explicit") val explicit: Boolean,
        @SerializedName("url") val url: String?,
        @SerializedName("duration") val duration: String?,
        @SerializedName("type") val type: String,
        @SerializedName("pubDate") val pubDate: String,
        @SerializedName("published") val published: Boolean
    )

    /**
     * A music station; url is its live stream.
     */
    data class BroadcastShow(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String,
        @SerializedName("subtitle") val subtitle: String,
        @SerializedName("description") val description: String?,
        @SerializedName("formats") val formats: String,
        @SerializedName("explicit") val explicit: Boolean,
        @SerializedName("url") val url: String,
        @SerializedName("imgURL") val imgURL: String,
        @SerializedName("type") val type: String,
        @SerializedName("pubDate") val pubDate: String,
        @SerializedName("published") val published: Boolean
    )
}
