/*
 * Decides for DiffUtil whether two search history entries are the same row and whether that row
 * changed.
 */
package com.miravo.cfr.fragment.search

import androidx.recyclerview.widget.DiffUtil

class HistoryDiffCallback : DiffUtil.ItemCallback<SearchHistoryEntry>() {
    override fun areItemsTheSame(
        oldItem: SearchHistoryEntry,
        newItem: SearchHistoryEntry
    ): Boolean {
        // Identity needs both the timestamp and the search term to match, so a repeated term at a
        // new time counts as a separate row.
        return oldItem.timestamp == newItem.timestamp && oldItem.searchTerm == newItem.searchTerm
    }

    override fun areContentsTheSame(
        oldItem: SearchHistoryEntry,
        newItem: SearchHistoryEntry
    ): Boolean {
        return oldItem == newItem
    }
}
