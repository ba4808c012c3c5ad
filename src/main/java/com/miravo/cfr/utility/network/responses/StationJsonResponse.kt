/*
 * Wraps a list of stations, each parsed as StationCallResponse.StationResponse.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

class StationJsonResponse {
    data class JsonData(
        @SerializedName("")
        val stations: List<StationCallResponse.StationResponse>
    )
}
