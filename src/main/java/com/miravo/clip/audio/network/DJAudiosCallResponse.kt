/*
 * Gson maps the audio list JSON into these nested data classes. DJAudiosResponse holds the
 * top-level audios array, and each Audios entry maps one element of it. @SerializedName ties the
 * snake_case keys and the __comment__ key to the Kotlin property names.
 */
package com.miravo.clip.audio.network

import com.google.gson.annotations.SerializedName

class DJAudiosCallResponse {

    data class DJAudiosResponse(
        val audios: List<Audios>
    )

    data class Audios(
        @SerializedName("__comment__")
        val comment: String,

        @SerializedName("id")
        val id: String,

        @SerializedName("event")
        val event: String,

        @SerializedName("links")
        val links: List<String>,

        @SerializedName("freq")
        val freq: String,

        @SerializedName("select")
        val select: String,

        @SerializedName("scope")
        val scope: String,

        @SerializedName("commercial_free")
        val commercialFree: Boolean,

        @SerializedName("image_url")
        val imageUrl: String
    )

}
