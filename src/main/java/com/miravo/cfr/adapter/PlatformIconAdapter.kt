/*
 * Shows platform icons as circular images loaded from URLs and passes the tapped item to the
 * onClick lambda. The list is swapped as a whole by updateList, which redraws every row. Each bind
 * loads iconUrl with Glide, showing a grey placeholder while it loads and the item's fallbackIcon
 * drawable if loading fails.
 */
package com.miravo.cfr.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.miravo.cfr.databinding.ItemPlatformIconBinding

class PlatformIconAdapter(
    private var items: List<PlatformIcon> = emptyList(),
    private val onClick: (PlatformIcon) -> Unit
) : RecyclerView.Adapter<PlatformIconAdapter.IconViewHolder>() {

    /**
     * fallbackIcon is a drawable resource id, which Glide shows as the error image.
     */
    data class PlatformIcon(
        val platform: String,
        val platformId: String,
        val url: String,
        val iconUrl: String,
        val displayOrder: Int,
        val fallbackIcon: Int
    )

    inner class IconViewHolder(val binding: ItemPlatformIconBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val binding = ItemPlatformIconBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IconViewHolder(binding)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        // The position indexes items directly, which stays in range because items changes only
        // through updateList, and that call notifies the view.
        val item = items[position]

        Glide.with(holder.itemView.context)
            .load(item.iconUrl)
            .transform(CircleCrop())
            .placeholder(android.R.color.darker_gray)
            .error(item.fallbackIcon)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // Better caching
            .into(holder.binding.imgPlatformIcon)

        // The lambda captures this bind's item, so a recycled view reports the item it currently
        // shows.
        holder.binding.imgPlatformIcon.setOnClickListener { onClick(item) }
    }

    fun updateList(newItems: List<PlatformIcon>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
