/*
 * Shows saved search terms as a list, one row per SearchHistoryEntry, and passes a tapped row's
 * term to the registered listener. Items reach the list through ListAdapter's list submission and
 * are compared by HistoryDiffCallback.
 */
package com.miravo.cfr.fragment.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.miravo.cfr.databinding.ItemSearchHistoryBinding

class SearchHistoryAdapter : ListAdapter<SearchHistoryEntry, SearchHistoryAdapter.HistoryViewHolder>(HistoryDiffCallback()) {

    /**
     * Stays null until set, and a tap with no listener does nothing.
     */
    private var onItemClicked: ((String) -> Unit)? = null
    fun setOnItemClicked(listener: ((String) -> Unit)?) { onItemClicked = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemSearchHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Because the holder is inner, each click reads the adapter's current listener, so swapping
     * the listener later also affects rows that are already bound.
     */
    inner class HistoryViewHolder(private val binding: ItemSearchHistoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(entry: SearchHistoryEntry) {
            // Set the search term text
            binding.historyTerm.text = entry.searchTerm

            // Set click listener for the item
            binding.root.setOnClickListener {
                onItemClicked?.invoke(entry.searchTerm)
            }
        }
    }
}
