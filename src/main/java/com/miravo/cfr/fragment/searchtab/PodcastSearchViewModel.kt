package com.miravo.cfr.fragment.searchtab

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.network.responses.PodcastResponse

class PodcastSearchViewModel : ViewModel() {

    /**
     * Kept in the ViewModel so it survives view recreation along with the phrase and results.
     */
    var hasSearched: Boolean = false
    var searchPhrase: String = ""

    //variable to keep track of the result list from iTunes
    var itunesIds: List<String> = listOf()

    //variable to keep track of the results from our server
    var serverResults: List<PodcastResponse.PodcastShow> = listOf()
}
