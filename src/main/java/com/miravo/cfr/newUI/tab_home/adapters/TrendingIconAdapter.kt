/*
 * Shows up to six SearchDynamicModel items as icon tiles, each with a title and a thumbnail.
 * initAdapter replaces the list with the first six entries; it does no merging or deduplication.
 * Each holder reads the tap listener only when a tap happens, so setOnItemClicked can be called
 * before or after binding. The diff callback treats models with the same id as the same item and
 * uses full equality to detect content changes.
 */
package com.miravo.cfr.newUI.tab_home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemTrendingIconBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel

class TrendingIconAdapter : ListAdapter<SearchDynamicModel, TrendingIconAdapter.TrendingIconViewHolder>(DiffCallback) {

    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }

    /**
     * Example: ten items submitted gives the first six; fewer than six are kept as they are, and
     * an empty list clears the tiles.
     */
    fun initAdapter(items: List<SearchDynamicModel>){
        submitList(items.take(MAX_ITEMS))
    }
    inner class TrendingIconViewHolder(val view : ItemTrendingIconBinding) : RecyclerView.ViewHolder(view.root) {

        fun bind(station: SearchDynamicModel){
            // The listener is read when the tap happens, so it can be set or replaced after
            // binding; when it is null, taps do nothing.
            view.itemTrendingRootView.setOnClickListener {
                onItemClicked?.invoke(station)
            }
            view.itemTrendingTitle.text = station.title
            // Glide.with(view) ties the request to that view's lifecycle; image_unavailable is
            // shown while loading and when loading fails.
            Glide.with(view.root)
                .load(station.thumbnailUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemTrendingImage)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendingIconViewHolder {
        return TrendingIconViewHolder(ItemTrendingIconBinding.inflate(LayoutInflater.from(parent.context)))
    }

    override fun onBindViewHolder(holder: TrendingIconViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {
        val DiffCallback =
            object : DiffUtil.ItemCallback<SearchDynamicModel>() {

                override fun areItemsTheSame(
                    oldItem: SearchDynamicModel, newItem: SearchDynamicModel
                ): Boolean {
                    // Matching by id alone lets a changed title or thumbnail on the same id
                    // animate as an update rather than a remove and insert.
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: SearchDynamicModel, newItem: SearchDynamicModel
                ): Boolean {
                    return oldItem == newItem
                }
            }

        /**
         * The same cap of six items as JumpBackInAdapter, applied only in initAdapter.
         */
        private const val MAX_ITEMS = 6
    }
}
