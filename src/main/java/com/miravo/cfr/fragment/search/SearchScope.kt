/*
 * Four search scope constants: ALL and three narrower categories.
 */
package com.miravo.cfr.fragment.search

enum class SearchScope {
    ALL,
    AMFM,
    PODCASTS,
    FAIDR_RADIO
}
