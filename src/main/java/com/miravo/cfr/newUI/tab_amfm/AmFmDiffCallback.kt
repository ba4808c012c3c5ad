/*
 * Row identity follows the id of a group's first station, so two empty groups count as the same
 * row; contents match only when both groups hold equal stations in the same order.
 */
package com.miravo.cfr.newUI.tab_amfm

import androidx.recyclerview.widget.DiffUtil
import com.miravo.cfr.utility.database.models.StationModel

class AmFmDiffCallback : DiffUtil.ItemCallback<List<StationModel>>() {
    override fun areItemsTheSame(oldItem: List<StationModel>, newItem: List<StationModel>): Boolean {
        return oldItem.firstOrNull()?.id == newItem.firstOrNull()?.id
    }

    override fun areContentsTheSame(oldItem: List<StationModel>, newItem: List<StationModel>): Boolean {
        if (oldItem.size != newItem.size) return false
        return oldItem == newItem
    }
}
