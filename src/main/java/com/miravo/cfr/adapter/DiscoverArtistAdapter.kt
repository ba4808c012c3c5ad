package com.miravo.cfr.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.discoverartist.DiscoverArtistListItem
import com.miravo.cfr.databinding.ItemArtistBinding
import com.miravo.cfr.databinding.ItemArtistSectionHeaderBinding

/**
 * Discovr artist directory: letter headers and artist rows. The action icon follows an artist
 * that is not followed and unfollows one that is; a row tap opens the profile.
 */
class DiscoverArtistAdapter(
    private var items: List<DiscoverArtistListItem>,
    private val onFollow: (DiscoverArtistListItem) -> Unit,
    private val onUnfollow: (DiscoverArtistListItem) -> Unit,
    private val onArtistClick: (DiscoverArtistListItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class HeaderHolder(val binding: ItemArtistSectionHeaderBinding) : RecyclerView.ViewHolder(binding.root)
    class ArtistHolder(val binding: ItemArtistBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateItems(newItems: List<DiscoverArtistListItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = if (items[position] is DiscoverArtistListItem.Header) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) HeaderHolder(ItemArtistSectionHeaderBinding.inflate(inflater, parent, false))
        else ArtistHolder(ItemArtistBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is HeaderHolder && item is DiscoverArtistListItem.Header) {
            holder.binding.sectionTitle.text = item.letter
        } else if (holder is ArtistHolder && item is DiscoverArtistListItem.Artist) {
            val b = holder.binding
            b.artistName.text = item.name
            Glide.with(b.root).load(item.pictureUrl).placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable).into(b.artistImage)
            b.actionProgress.visibility = if (item.loading) View.VISIBLE else View.GONE
            b.actionIcon.visibility = if (item.loading) View.GONE else View.VISIBLE
            b.actionIcon.setImageResource(
                if (item.following == 1) R.drawable.ic_following_white else R.drawable.ic_follow_white
            )
            b.actionIcon.setOnClickListener { if (item.following == 1) onUnfollow(item) else onFollow(item) }
            b.root.setOnClickListener { onArtistClick(item) }
        }
    }

    override fun getItemCount() = items.size
}
