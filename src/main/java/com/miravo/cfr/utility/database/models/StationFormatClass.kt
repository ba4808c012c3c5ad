/*
 * Gson targets for a formats payload: StationFormatList wraps the JSON "formats" array, each
 * element becomes a StationFormatModel, and the @SerializedName tags map the snake_case JSON keys
 * onto the Kotlin properties.
 */
package com.miravo.cfr.utility.database.models

import com.google.gson.annotations.SerializedName

class StationFormatClass {

    data class StationFormatList(
        @SerializedName("formats")
        val listOfFormats: List<StationFormatModel>
    )

    data class StationFormatModel(
        @SerializedName("label")
        val label: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("recently_added")
        val recentlyAdded: Boolean,
        @SerializedName("explicit")
        val explicit: Boolean,
        @SerializedName("talk")
        val talk: Boolean,
        @SerializedName("display_order")
        val displayOrder: Int?,
        @SerializedName("audio_ids")
        val audioIds: List<Int>
    )
}
