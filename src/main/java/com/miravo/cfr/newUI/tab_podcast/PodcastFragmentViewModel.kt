/*
 * Supplies the podcast catalog by parsing the JSON cached in AppPreferences with Gson and
 * flattening it through UtilityHelper.getAllCategories. A missing, empty or unparsable cache gives
 * an empty list.
 */
package com.miravo.cfr.newUI.tab_podcast

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow
import com.google.gson.Gson

class PodcastFragmentViewModel : ViewModel() {
    var animate : Boolean = false

    fun getCatalog() : List<PodcastShow> {
        val podcastCatalog = AppPreferences.GetPodcastCatalog()
        if (!podcastCatalog.isNullOrEmpty()) {
            try {
                val podcastCatalogResponse = Gson().fromJson(podcastCatalog, PodcastResponse.InitialResponse::class.java)
                return UtilityHelper.getAllCategories(podcastCatalogResponse)
            } catch (e: Exception) {
                return listOf()
            }
        }
        return listOf()
    }
}
