/*
 * Shows search results as rows, each with a title, a format line and a thumbnail. Data goes from
 * initAdapter to submitList, and the list adapter then calls onBindViewHolder, which hands each
 * item to ViewHolder.bind. A tap on a row goes to whatever listener is stored at that moment.
 */
package com.miravo.cfr.fragment.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemPodcastSearchBinding

/**
 * Rows are diffed by StationDiffCallback (feed code), so submitting a new list updates only the rows it
 * reports as changed.
 */
class SearchStationGridAdapter : ListAdapter<SearchDynamicModel, SearchStationGridAdapter.ViewHolder>(StationDiffCallback) {

    /**
     * Read when a row is tapped, not when it is bound, so changing or clearing the listener also
     * affects rows already on screen. While it is null, taps do nothing.
     */
    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }

    fun initAdapter(items: List<SearchDynamicModel>) {
        // ListAdapter works out the differences off the main thread, so the rows change a little
        // after this call returns, not during it.
        submitList(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPodcastSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemPodcastSearchBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(station: SearchDynamicModel) {
            binding.itemName.text = station.title
            binding.itemDetails.text = station.stationFormat

            // Glide shows the placeholder while the image loads and the same drawable if loading
            // fails. Loading into a recycled ImageView cancels that view's earlier request.
            Glide.with(binding.root)
                .load(station.thumbnailUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(binding.itemPodcastImage)

            // Each bind sets a new listener that holds the current station, so a recycled row
            // never reports the item it showed before.
            binding.root.setOnClickListener {
                onItemClicked?.invoke(station)
            }
        }
    }
}
