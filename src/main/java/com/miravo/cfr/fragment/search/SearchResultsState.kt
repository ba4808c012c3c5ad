/*
 * Immutable search screen state: results, grid or list style, empty flag and message, query text,
 * loading flag.
 */
package com.miravo.cfr.fragment.search

data class SearchResultsState(
    val results: List<SearchDynamicModel> = emptyList(),
    val displayStyle: DisplayStyle = DisplayStyle.VERTICAL_LIST,
    val isEmpty: Boolean = true,
    val emptyStateMessage: String? = null,
    val searchText: String = "",
    val isLoading: Boolean = false
) {
    enum class DisplayStyle {
        GRID,
        VERTICAL_LIST
    }
}
