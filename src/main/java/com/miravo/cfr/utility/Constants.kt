package com.miravo.cfr.utility

/**
 * Values shared by the search screens.
 */
object Constants {

    /** Milliseconds the AM/FM search waits for typing to pause, as in SearchFragment.updateSearchAfterDelay. */
    const val SEARCH_TEXT_WATCHER_DELAY = 300L
}
