/*
 * Gson-mapped shapes for a hero banner payload: a "hero_banners" list whose entries each carry a
 * title and nav id.
 */
package com.miravo.cfr.fragment.home.tab_amfm

import com.google.gson.annotations.SerializedName

class AmFmHeroJsonResponse {
    data class HeroResponse(
        @SerializedName("hero_banners")
        val banners: List<HeroModel>
    )

    data class HeroModel(
        @SerializedName("title")
        val title: String,
        @SerializedName("nav_id")
        val navId: Int
    )
}
