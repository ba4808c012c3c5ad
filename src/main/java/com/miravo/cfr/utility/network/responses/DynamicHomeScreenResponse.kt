/*
 * Gson-mapped models for a home screen JSON response, nested as section, then item group, then
 * hero action or station reference, with an action optionally holding an animation and a modal
 * that may describe a program. Gson matches JSON keys by the SerializedName values, so Kotlin
 * property names can differ from the keys.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * The outer class only groups the models; they are nested, not inner, so none of them needs an
 * instance of it.
 */
class DynamicHomeScreenResponse {

    /**
     * Gson does not run Kotlin null checks, so a missing "items" key can still leave this non-null
     * list null.
     */
    data class HomeResponse(
        @SerializedName("id")
        val id: Int?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("include_in_search")
        val includeWithSearch: Boolean?,
        @SerializedName("more_url")
        val moreUrl: String?,
        @SerializedName("item_type")
        val itemType: String?,
        @SerializedName("layout")
        val layoutId: String?,
        @SerializedName("image_url")
        val imageUrl: String?,
        @SerializedName("items")
        val listOfHomeItemsCategories: List<HomeItemCategories>
    )

    /**
     * Both lists are nullable, so a group may carry actions, stations, both or neither.
     */
    data class HomeItemCategories(
        @SerializedName("item_type")
        val itemType: String,
        @SerializedName("actions")
        val actions: List<HeroItemModel>?,
        @SerializedName("stations")
        val stations: List<StationIdModel>?
    )

    data class HeroItemModel(
        @SerializedName("action_type")
        val actionType: String,
        @SerializedName("link_url")
        val linkUrl: String?,
        @SerializedName("animation")
        val animationUrl: AnimationUrl?,
        @SerializedName("modal")
        val onClickModalToBeShown: HeroOnClickModel?,
        @SerializedName("image_url")
        val imageUrl: String?,
        @SerializedName("artist_id")
        val artistId: String?
    )

    data class AnimationUrl(
        @SerializedName("url")
        val url: String
    )

    /**
     * The property stationCode comes from the "feed_code" key, the same key that StationIdModel
     * maps to feedCode.
     */
    data class HeroOnClickModel(
        @SerializedName("feed_code")
        val stationCode: String?,
        @SerializedName("title")
        val modalTitle: String,
        @SerializedName("confirm_title")
        val actionBtnText: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("image_url")
        val imageUrl: String,
        @SerializedName("program")
        val program: ProgramModel?
    )

    data class ProgramModel(
        @SerializedName("url")
        val url: String,
        @SerializedName("image_url")
        val imageUrl: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("subtitle")
        val subtitle: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("formats")
        val formats: String
    )

    data class StationIdModel(
        @SerializedName("id")
        val id: String,
        @SerializedName("feed_code")
        val feedCode: String,
    )
}
