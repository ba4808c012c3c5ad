/*
 * Models a Gson-decoded response envelope whose code, message and status fields wrap a nested
 * payload holding the user's reaction and the track's artist list.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

data class TrackAudioDetailsResponse(
    @SerializedName("code" ) var code    : Int?     = null,
    @SerializedName("data" ) var data    : Data?    = null,
    @SerializedName("message" ) var message : String?  = null,
    @SerializedName("status" ) var status  : Boolean? = null
) {
    /**
     * Either field stays null when its key is missing from the payload.
     */
    data class Data (
        // User reaction for the track
        @SerializedName("user_reaction") var userReaction: String? = null,
        // Track details with the artist list
        @SerializedName("track") var track: TrackData? = null
    )

    /**
     * Reads only the artist_details array of the track, ignoring any other keys in that object.
     */
    data class TrackData (
        @SerializedName("artist_details") var artistDetails: List<ArtistProfileData>? = null
    )
}
