/*
 * Orders items by title; any item that isn't a SearchDynamicModel throws ClassCastException.
 */
package com.miravo.cfr.fragment.search

class SearchDynamicTitleComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as SearchDynamicModel).title, (o1 as SearchDynamicModel).title)
    }
}
