/*
 * Holds the parsed podcast catalog in a ViewModel so it survives view recreation; null means not
 * yet loaded.
 */
package com.miravo.cfr.fragment.home

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.google.gson.Gson

class HomeBaseViewModel : ViewModel() {

    private var podcastCatalog: List<PodcastResponse.PodcastShow>? = null

    fun isCatalogRetrieved(): Boolean = podcastCatalog != null

    /**
     * Gson returns null for null input, which makes response!! throw.
     */
    fun setCatalog(catalog: String) {
        val response = Gson().fromJson(catalog, PodcastResponse.InitialResponse::class.java)
        podcastCatalog = UtilityHelper.getAllCategories(response!!)
    }

    /**
     * Throws if called before setCatalog.
     */
    fun getCatalog(): List<PodcastResponse.PodcastShow> = podcastCatalog!!

}
