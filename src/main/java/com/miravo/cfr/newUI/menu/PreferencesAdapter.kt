/*
 * Binds a list of station formats into selectable tiles, each with a title, a selected-state
 * indicator and a gradient background chosen by position. Tapping a tile flips the item's selected
 * flag in place, updates the indicator, and then passes that same item to onClick so the owner can
 * react. The item objects are shared with whoever passed the list to initAdapter.
 */
package com.miravo.cfr.newUI.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemSelectableBinding
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil

class PreferencesAdapter : RecyclerView.Adapter<PreferencesAdapter.PreferencesViewHolder>() {

    var adapterItems: List<StationFormatListUtil.StationFormat> = listOf()

    /**
     * Colours follow list position, not the format. Positions 0 to 9 map to fixed gradients (5 and
     * 8 share one, as do 3 and 9), and 10 or above falls back to blue, so position 12 is blue.
     */
    private fun getBackground(position: Int): Int {
        return when (position) {
            0 -> R.drawable.gradient_button_bg_blue
            1 -> R.drawable.gradient_button_bg_red
            2 -> R.drawable.gradient_button_bg_orange
            3 -> R.drawable.gradient_button_bg_yellow
            4 -> R.drawable.gradient_button_bg_green
            5 -> R.drawable.gradient_button_bg_greenorange
            6 -> R.drawable.gradient_button_bg_purple
            7 -> R.drawable.gradient_button_bg_purpgreen
            8 -> R.drawable.gradient_button_bg_greenorange
            9 -> R.drawable.gradient_button_bg_yellow
            else -> R.drawable.gradient_button_bg_blue
        }
    }

    /**
     * Replaces the whole list and redraws every row, with no diffing.
     */
    fun initAdapter(items: List<StationFormatListUtil.StationFormat>) {
        this.adapterItems = items
        this.notifyDataSetChanged()
    }

    var onClick: ((StationFormatListUtil.StationFormat) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferencesViewHolder {
        val binding =
            ItemSelectableBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PreferencesViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PreferencesViewHolder, position: Int) {
        holder.bind(adapterItems[position], position)
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    inner class PreferencesViewHolder(val view: ItemSelectableBinding) : RecyclerView.ViewHolder(view.root) {
        fun bind(item: StationFormatListUtil.StationFormat, position: Int) {
            view.itemSelectableTitle.text = item.name
            view.itemSelectableImageview.isSelected = item.selected
            view.itemBackground.setImageDrawable(
                ResourcesCompat.getDrawable(
                    view.rootview.context.resources,
                    getBackground(position), null
                )
            )

            // The listener captures this item, and a recycled holder gets a fresh listener on each
            // bind; the flag is changed before onClick runs.
            view.rootview.setOnClickListener {
                item.selected = !item.selected
                view.itemSelectableImageview.isSelected = item.selected
                onClick?.invoke(item)
            }
        }
    }
}
