/*
 * Searches podcasts in two stages: it filters the cached shows against the query and reports those
 * matches as provisional, then asks iTunes for matching podcasts and resolves their ids through a
 * second server. Work starts on the IO dispatcher, but onResults is always called on the main
 * dispatcher. The done flag is true only on a final report, and a trimmed query shorter than two
 * characters ends at once with empty lists.
 */
package com.miravo.cfr.fragment.search

import android.content.Context
import com.miravo.cfr.R
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastQueryInterface
import com.miravo.cfr.utility.network.responses.ItunesResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PodcastSearchService {

    suspend fun executeRemoteSearchFor(
        appContext: Context,
        searchText: String,
        cachedPodcasts: List<PodcastResponse.PodcastShow>,
        onResults: (filtered: List<PodcastResponse.PodcastShow>,
                    remote: List<PodcastResponse.PodcastShow>,
                    done: Boolean) -> Unit
    ) {
        withContext(Dispatchers.IO) {

            // Trimming makes "  a " count as one character, which ends the search below;
            // lowercasing does not affect the length or the case-insensitive matches.
            val query = searchText.trim().lowercase(Locale.getDefault())
            if (query.length < 2) {
                withContext(Dispatchers.Main) {
                    onResults(emptyList(), emptyList(), true)
                }
                return@withContext
            }

            // A show matches when its title, author, description or any genre contains the query;
            // a null author, description or genre list fails through the == true test.
            var localMatches = cachedPodcasts.filter {
                it.podcastTitle.contains(query, ignoreCase = true) ||
                        it.podcastAuthor?.contains(query, ignoreCase = true) == true ||
                        it.podcastDescription?.contains(query, ignoreCase = true) == true ||
                        it.podcastGenreList?.any { g -> g.contains(query, ignoreCase = true) } == true
            }

            // Report cached matches first, then refine with the remote search
            withContext(Dispatchers.Main) {
                // done is false here, so these matches stand only until a later call with done
                // true.
                onResults(localMatches, emptyList(), false)
            }

            val itunesController = NetworkController(
                NetworkClient.create(
                    "https://itunes.apple.com/",
                    appContext, null, null,
                    appContext.getString(R.string.app_api_version),
                    false
                )
            )

            val serverController = NetworkController(
                NetworkClient.create(
                    "https://search.example/podcasts/",
                    appContext, null, null,
                    appContext.getString(R.string.app_api_version),
                    false
                )
            )

            withContext(Dispatchers.Main) {
                itunesController.searchForPodcasts(
                    searchText,
                    object : NetworkPodcastQueryInterface {

                        override fun onComplete(result: ItunesResponse.ItunesPodcastResponse) {
                            if (result.results.isNotEmpty()) {
                                // Each iTunes id becomes a string, so 12345 becomes "12345", and
                                // these ids are what the second server looks up.
                                val ids = result.results.map { it.podcastId.toString() }

                                // The same listener receives the server lookup results
                                serverController.searchServerForPodcasts(ids, this)
                            } else {
                                // With no iTunes hits, the cached matches become the final answer.
                                onResults(localMatches, emptyList(), true)
                            }
                        }

                        override fun onServerCallComplete(
                            result: List<PodcastResponse.PodcastShow>
                        ) {
                            // The server's shows replace the cached matches instead of merging
                            // with them.
                            onResults(result, emptyList(), true)
                        }

                        override fun onError(error: Throwable) {
                            // Any failure falls back to the cached matches and still ends the
                            // search.
                            onResults(localMatches, emptyList(), true)
                        }
                    }
                )
            }
        }
    }
}
