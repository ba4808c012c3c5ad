package com.miravo.cfr.fragment.home.tab_podcast

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.google.gson.Gson

class PodcastTabViewModel : ViewModel(){
    /**
     * Built once when the view model is created, so a later change to the stored catalog is not
     * picked up by this instance.
     */
    var catalog: List<PodcastResponse.PodcastShow> = createCatalog()
    var animate: Boolean = true

    // creates the Podcast Catalog from the stored catalog json
    private fun createCatalog(): List<PodcastResponse.PodcastShow> {
        val catalogJson = AppPreferences.GetPodcastCatalog()

        // If null or empty there is no catalog to build
        if (catalogJson.isNullOrEmpty())
            return emptyList()

        // Malformed JSON or a failure while grouping categories gives an empty catalog instead of
        // a crash.
        return try {
            val initialResponse = Gson().fromJson(catalogJson, PodcastResponse.InitialResponse::class.java)
            UtilityHelper.getAllCategories(initialResponse)
        } catch (e: java.lang.Exception){
            /** if it fails return empty list */
            return emptyList()
        }
    }
}
