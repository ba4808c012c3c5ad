package com.miravo.cfr.fragment.search

class FilterIdComparator: Comparator<SearchDynamicModel> {
    override fun compare(o1: SearchDynamicModel, o2: SearchDynamicModel): Int {
        // Cast the filter ids to index values of 0 through 2.
        // We use this function to compare the two filters to see which one comes first.
        val rank1 = when (o1.filterId) {
            SearchFragment.AMFM -> 0
            SearchFragment.PODCAST -> 1
            else -> 2
        }

        val rank2 = when (o2.filterId) {
            SearchFragment.AMFM -> 0
            SearchFragment.PODCAST -> 1
            else -> 2
        }

        // AMFM sorts first, then PODCAST, then all other ids. For example, AMFM versus PODCAST is
        // 0 versus 1, which is negative. Any two other ids compare equal.
        return compareValues(rank1, rank2)
    }
}
