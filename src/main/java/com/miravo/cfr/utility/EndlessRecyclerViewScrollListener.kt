/*
 * Drives paging for a RecyclerView laid out by a LinearLayoutManager: subclasses implement
 * onLoadMore, which onScrolled calls when a downward scroll nears the end. The loading flag blocks
 * further calls until the item count grows past the count recorded at the previous load.
 * resetState restarts the counters for a new list.
 */
package com.miravo.cfr.utility

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessRecyclerViewScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val visibleThreshold: Int = 5
) : RecyclerView.OnScrollListener() {
    private var currentPage = 1
    private var previousTotal = 0
    private var loading = true

    fun resetState(startPage: Int = 1) {
        currentPage = startPage
        previousTotal = 0
        loading = true
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (dy > 0) {
            // A grown item count means the previous page arrived, so loading is released.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false
                previousTotal = totalItemCount
            }

            // Example: with 100 items, 10 children attached and a threshold of 5, the next page
            // loads once the first visible position reaches 85.
            if (!loading && (totalItemCount - recyclerView.childCount) <= (lastVisibleItemPosition + visibleThreshold)) {
                currentPage++
                onLoadMore(currentPage)
                loading = true
            }
        }
    }

    abstract fun onLoadMore(page: Int)
}
