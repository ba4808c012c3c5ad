/*
 * Shows a list of integer ids as clickable hero cards, and loads a fixed remote image for each id
 * into its card with Glide. Callers pass ids through initAdapter and a tap listener through
 * setOnItemClicked. Each holder reads the listener only when a tap happens, so the listener can be
 * set or replaced after binding. The diff callback compares ids by value, so resubmitting the same
 * ids triggers no rebind.
 */
package com.miravo.cfr.newUI.tab_home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemHeroBinding

class HomeHeroAdapter : ListAdapter<Int, HomeHeroAdapter.HeroViewHolder>(HeroDiffUtil) {

    /**
     * The outer adapter owns this listener and every holder shares it; when it is null, taps do
     * nothing.
     */
    private var onItemClicked: ((Int) -> Unit)? = null
    fun setOnItemClicked(listener: ((Int) -> Unit)?) { onItemClicked = listener }

    fun initAdapter(items: List<Int>) {
        submitList(items)
    }

    companion object {
        /**
         * Items are plain ids, so identity and content are both value equality; resubmitting [1,2]
         * as [2,1] is reported as a move, not a change.
         */
        val HeroDiffUtil = object : DiffUtil.ItemCallback<Int>(){
            override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean {
                return  oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean {
                return oldItem == newItem
            }

        }

    }

    inner class HeroViewHolder(val view : ItemHeroBinding) : RecyclerView.ViewHolder(view.root) {

        fun bing(id : Int){
            view.itemHeroCardview.setOnClickListener {
                onItemClicked?.invoke(id)
            }

            // getImage maps an id to an image address; on a failed load the image_unavailable
            // drawable is shown, and DiskCacheStrategy.ALL keeps both the original and the
            // transformed image on disk.
            Glide.with(view.itemHeroCardview.context)
                .load(getImage(id))
                .error(R.drawable.image_unavailable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view.itemHeroImageview)

            // Only the last item shows the trailing spacer
            if (absoluteAdapterPosition == itemCount - 1)
                // The position is read at bind time, so with four items only position 3 shows the
                // spacer; both branches set visibility because recycled holders keep their last
                // state.
                view.viewEnd.visibility = View.VISIBLE
            else
                view.viewEnd.visibility = View.GONE
        }
    }

    /**
     * Ids 1 to 4 map to fixed image addresses, and any other id returns an empty string.
     */
    fun getImage(id : Int) : String{
        return when (id){
            1 -> "https://storage.googleapis.com/cfr-assets/images/AdIntoDiscovrArtist.png"
            2 -> "https://storage.googleapis.com/cfr-assets/images/hero_forward_plus.png"
            3 -> "https://storage.googleapis.com/cfr-assets/v3/hero_images/hero_ad_dj_reduce.png"
            4 ->"https://storage.googleapis.com/cfr-assets/v3/hero_images/hero_my_stuff_how_to.png"
            else -> ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeroViewHolder {
        return HeroViewHolder(ItemHeroBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: HeroViewHolder, position: Int) {
        holder.bing(getItem(position))
    }

}
