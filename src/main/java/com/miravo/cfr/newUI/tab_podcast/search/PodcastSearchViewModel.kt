/*
 * Keeps the phrase, search flag, iTunes ids and server shows across recreation of the search
 * fragment's view.
 */
package com.miravo.cfr.newUI.tab_podcast.search

import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.network.responses.PodcastResponse

class PodcastSearchViewModel : ViewModel() {
    var searchPhrase = ""
    var hasSearched = false
    var itunesIds = listOf<String>()
    var serverResults = listOf<PodcastResponse.PodcastShow>()
}
