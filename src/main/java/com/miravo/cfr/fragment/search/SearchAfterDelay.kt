/*
 * Debounces typing: after 300 ms, the AM/FM results refresh only if the input field still holds
 * the same text.
 */
package com.miravo.cfr.fragment.search

import kotlinx.coroutines.delay

suspend fun SearchFragment.updateSearchAfterDelay(text: String) {
    delay(300L)
    val text2 = binding.searchSearchbarLayout.searchInputField.text?.toString() ?: ""
    if (text2 == text) {
        updateAmfmSearchResults(text, false)
    }
}
