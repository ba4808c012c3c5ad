/*
 * Refreshes the home tab's AM/FM trending row by converting viewModel.trendingAmFm for its
 * adapter, then hiding the row when that list is empty.
 */
package com.miravo.cfr.newUI.tab_home

import android.view.View
import com.miravo.cfr.fragment.search.SearchModelConverter

internal fun TabHomeFragment.refreshAmFmTrending() {
    amfmTrendingAdapter.initAdapter(
        SearchModelConverter.convertToSearchDynamicModel(viewModel.trendingAmFm)
    )

    binding?.homeTrendingAmfm?.root?.visibility =
        if (viewModel.trendingAmFm.isNotEmpty()) View.VISIBLE else View.GONE
}
