/*
 * Binds search results to a RecyclerView, one inflated ItemSearchStationBinding per row. Callers
 * pass a full list to initAdapter, which replaces the items, installs a slide layout animation and
 * redraws every row. Each bind sets the title, an icon and subtitle chosen by filterId, a Glide
 * thumbnail with a fallback image, and the click callback. The listener is read at tap time, so
 * setOnItemClicked may be called before or after items are set.
 */
package com.miravo.cfr.fragment.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemSearchStationBinding

class SearchResponseAdapter : RecyclerView.Adapter<SearchResponseAdapter.SearchAdapterViewHolder>() {
    /**
     * Read by getItemCount and bind; assigning it directly is not drawn until the adapter is
     * notified, which initAdapter does.
     */
    var adapterItems: List<SearchDynamicModel> = emptyList()

    /**
     * With a null listener, taps do nothing because it is invoked through a safe call.
     */
    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }

    fun initAdapter(recyclerView: RecyclerView, items: List<SearchDynamicModel>) {
        adapterItems = items
        refreshAdapter(recyclerView)
    }

    private fun refreshAdapter(recyclerView: RecyclerView) {
        // The animation must be set before the notify so the rebuilt rows take part in it.
        val recyclerViewLayoutAnimation: LayoutAnimationController =
            AnimationUtils.loadLayoutAnimation(
                recyclerView.context,
                R.anim.recyclerview_grid_anim_slide
            )
        recyclerView.layoutAnimation = recyclerViewLayoutAnimation
        this@SearchResponseAdapter.notifyDataSetChanged()
        // Asks the RecyclerView to run the layout animation on its next layout pass.
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchAdapterViewHolder {
        return SearchAdapterViewHolder(
            ItemSearchStationBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    override fun onBindViewHolder(
        holder: SearchAdapterViewHolder,
        position: Int
    ) {
        holder.bind(adapterItems[position], position)
    }

    inner class SearchAdapterViewHolder(val view: ItemSearchStationBinding) :
        RecyclerView.ViewHolder(view.root) {
        /**
         * Taken once from the freshly inflated row, before any bind changes it, so recycled rows
         * can restore the original icon; it is null when the layout has no itemNextCarrot.
         */
        private val defaultCarrotDrawable = view.itemNextCarrot?.drawable

        fun bind(model: SearchDynamicModel, position: Int) {
            view.itemTitle.text = model.title

            if  (model.filterId == SearchFragment.AMFM) {
                view.itemNextCarrot?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        view.root.context.resources,
                        R.drawable.ic_episode_play, null
                    )
                )
            } else {
                // Holders are recycled, so this reset keeps a play icon from a previous AMFM row
                // off a non-AMFM row.
                view.itemNextCarrot?.setImageDrawable(defaultCarrotDrawable)
            }
            Glide.with(view.root)
                .load(model.thumbnailUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemImage)

            view.itemCardview.setOnClickListener { onItemClicked?.invoke(model) }
            // Filter AMFM, genres "Rock" and format "Hits" give "Radio | Rock|Hits".
            view.itemSubTitle.text =
                "${if (model.filterId == SearchFragment.AMFM) "Radio" else "Podcast"} | ${model.genresListInStr}|${model.stationFormat}"

            // With 3 items only position 2 shows the spacer; every other row is reset to GONE for
            // recycling.
            view.itemBottomSpacer.visibility = if (position == adapterItems.size - 1) View.VISIBLE else View.GONE
        }
    }
}
