/*
 * Shows station format cards, each with an image, and hands a tapped format to a callback supplied
 * through setOnClick. initAdapter replaces the whole list and redraws it.
 */
package com.miravo.cfr.fragment.searchtab

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemStationFormatCardBinding

class StationSearchFormatAdapter : RecyclerView.Adapter<StationSearchFormatAdapter.SearchFormatViewHolder>() {

    private var adapterItems = listOf<StationFormatListUtil.StationFormat>()
    /**
     * Stays null until setOnClick is called, so taps before then do nothing.
     */
    private var onClick: ((StationFormatListUtil.StationFormat) -> Unit)? = null
    fun setOnClick(listener: ((StationFormatListUtil.StationFormat) -> Unit)?) { onClick = listener }

    fun initAdapter(stationFormats: List<StationFormatListUtil.StationFormat>) {
        adapterItems = stationFormats
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchFormatViewHolder {
        val view = ItemStationFormatCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SearchFormatViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchFormatViewHolder, position: Int) {
        holder.bind(adapterItems[position])
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    inner class SearchFormatViewHolder(val view: ItemStationFormatCardBinding) : RecyclerView.ViewHolder(view.root) {
        fun bind(format: StationFormatListUtil.StationFormat) {
            // A new StationFormatListUtil is created on every bind to turn the format's imageUrlId
            // into the URL to load.
            Glide.with(view.root)
                .load(StationFormatListUtil().getUrlForFormat(format.imageUrlId))
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemStationFormatImage)
            // onClick is read when the tap happens, not when the row is bound, so a listener set
            // after binding still receives taps.
            view.itemStationFormatCardview.setOnClickListener {
                onClick?.invoke(format)
            }
        }
    }
}
