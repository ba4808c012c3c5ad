package com.miravo.cfr.newUI.tab_amfm

import androidx.recyclerview.widget.DiffUtil
import com.miravo.cfr.utility.database.models.StationModel

/**
 * A station is the same item when its feed code matches; contents are compared with equals.
 */
class AmFmHorDiffCallback : DiffUtil.ItemCallback<StationModel>() {
    override fun areItemsTheSame(oldItem: StationModel, newItem: StationModel): Boolean {
        return oldItem.feedCode == newItem.feedCode
    }

    override fun areContentsTheSame(oldItem: StationModel, newItem: StationModel): Boolean {
        return oldItem == newItem
    }
}
