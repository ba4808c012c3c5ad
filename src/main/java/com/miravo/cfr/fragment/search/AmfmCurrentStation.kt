/*
 * Forwards the current station id, possibly null, to the AM/FM search adapter.
 */
package com.miravo.cfr.fragment.search

fun SearchFragment.setAmfmCurrentStation(currentStationId: String?) =
    amfmSearchAdapter.setCurrentStationId(currentStationId)
