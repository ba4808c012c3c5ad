/*
 * Holds an artist id and availability flag, mapped by Gson from is_available and artist_id.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

data class ArtistStatusData(
    @SerializedName("is_available")
    val isAvailable: Boolean? = null,

    @SerializedName("artist_id")
    val artistId: Int? = null
)
