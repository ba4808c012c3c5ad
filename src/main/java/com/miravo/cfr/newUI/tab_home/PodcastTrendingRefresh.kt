/*
 * Refreshes the home tab's trending podcast row: viewModel.trendingPodcasts is converted for the
 * adapter, and the row is hidden when the list is empty.
 */
package com.miravo.cfr.newUI.tab_home

import android.view.View
import com.miravo.cfr.fragment.search.SearchModelConverter

internal fun TabHomeFragment.refreshPodcastTrending() {
    podcastTrendingAdapter.initAdapter(
        SearchModelConverter.convertPodcastToSearchDynamicModel(viewModel.trendingPodcasts)
    )

    binding?.homeTrendingPodcast?.root?.visibility =
        if (viewModel.trendingPodcasts.isNotEmpty()) View.VISIBLE else View.GONE
}
