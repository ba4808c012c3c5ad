package com.miravo.cfr.fragment.search

import androidx.recyclerview.widget.DiffUtil

/**
 * A station row is the same item when its feed code matches; contents are compared with equals.
 */
object StationDiffCallback : DiffUtil.ItemCallback<SearchDynamicModel>() {
    override fun areItemsTheSame(oldItem: SearchDynamicModel, newItem: SearchDynamicModel): Boolean {
        return oldItem.feedCode == newItem.feedCode
    }

    override fun areContentsTheSame(oldItem: SearchDynamicModel, newItem: SearchDynamicModel): Boolean {
        return oldItem == newItem
    }
}
