/*
 * Holds process-wide lists that screens share. ViewAllFragment reads stations or podcasts from
 * here instead of taking them as navigation arguments.
 */
package com.miravo.cfr.newUI.generic_viewall

import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.PodcastResponse

object ViewAllRepository
{
    private var itemsMap: MutableMap<String, List<SearchDynamicModel>> = mutableMapOf()
    var stations: List<StationModel> = listOf()
    var podcasts: List<PodcastResponse.PodcastShow> = listOf()

    fun setItems(key: String, newItems: List<SearchDynamicModel>)
    {
        itemsMap[key] = newItems
    }

    // An unknown key gives an empty list, never null.
    fun getItems(key: String): List<SearchDynamicModel>
    {
        return itemsMap[key] ?: listOf()
    }
}
