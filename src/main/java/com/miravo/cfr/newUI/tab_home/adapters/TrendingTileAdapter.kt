/*
 * Shows a short row of station tiles, at most six, and diffs list updates by item id. Each tile
 * looks up live now-playing data by the station url. When that data exists, it replaces the stored
 * logo and the second text line. updateWhatsOnLive only picks which tile to refresh, and rebinding
 * that tile is what reads the new live data. The first and last tiles also show extra start and
 * footer views.
 */
package com.miravo.cfr.newUI.tab_home.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemTrendingTileBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.utility.network.responses.WhatsOnLive

class TrendingTileAdapter : ListAdapter<SearchDynamicModel, TrendingTileAdapter.TrendingTileViewHolder>(DiffCallback) {
    /**
     * Receives the tapped item; while null, taps do nothing.
     */
    var onItemClicked: ((SearchDynamicModel) -> Unit)? = null

    fun initAdapter(items: List<SearchDynamicModel>) {
        // Keeps only the first MAX_ITEMS items, so a list of ten submits its first six. submitList
        // then diffs the new list against the current one using DiffCallback.
        submitList(items.take(MAX_ITEMS))
    }

    fun updateWhatsOnLive(whatsOnLive: WhatsOnLive){
        // Matches when the item url contains the mount name, ignoring case, so mount "abc" matches
        // a url ending in "/ABC_stream". A null mountName gives null, which is not true, so
        // nothing matches. Only the first match is refreshed.
        val itemToUpdate = currentList.indexOfFirst { whatsOnLive.mountName?.let { mName -> it.url.contains(mName, true) } == true }
        if (itemToUpdate != -1) {
            notifyItemChanged(itemToUpdate)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendingTileViewHolder {
        val binding = ItemTrendingTileBinding.inflate(LayoutInflater.from(parent.context))
        return TrendingTileViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TrendingTileViewHolder, position: Int) {
        // Passes the position so bind can decide whether to show the start and footer views.
        holder.bind(getItem(position), position)
    }

    inner class TrendingTileViewHolder(val view: ItemTrendingTileBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(station: SearchDynamicModel, position: Int) {
            val liveInfo = WhatsOnLive.findByUrl(station.url)
            val logo = liveInfo?.imageUrl ?: station.thumbnailUrl
            Glide.with(view.root)
                .load(logo).dontAnimate()
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemTrendingImage)
            // Picks title, then album, then artist, and falls back to the station subtitle; title
            // and album are wrapped in double quotes. With an empty title and album "X", the text
            // is "X" in quotes.
            val djText = when {
                liveInfo?.title.isNullOrEmpty().not() -> {
                    "\"${liveInfo?.title}\""
                }
                liveInfo?.album.isNullOrEmpty().not() -> {
                    "\"${liveInfo?.album}\""
                }
                liveInfo?.artist.isNullOrEmpty().not() -> {
                    liveInfo?.artist.toString()
                }
                else -> station.subtitle
            }
            view.itemTrendingStationName.text = station.title
            // Marks the name as selected 5000 ms later on the main thread, and each bind queues
            // another such post.
            Handler(Looper.getMainLooper()).postDelayed({
                view.itemTrendingStationName.isSelected = true
            }, 5000)
            view.itemTrendingDjName.text = djText
            view.stationStarter.visibility = if (position == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // itemCount is the current list size, so with six tiles only position 5 shows the
            // footer.
            view.stationFooter.visibility = if (position == itemCount-1) {
                View.VISIBLE
            } else {
                View.GONE
            }
            view.itemTrendingCardview.setOnClickListener {
                onItemClicked?.invoke(station)
            }
        }

    }

    companion object {
        private const val MAX_ITEMS = 6
        /**
         * Items count as the same when their ids are equal. Contents are compared with equals, so
         * a changed item that keeps its id is rebound in place.
         */
        val DiffCallback = object : DiffUtil.ItemCallback<SearchDynamicModel>() {
            override fun areItemsTheSame(
                oldItem: SearchDynamicModel,
                newItem: SearchDynamicModel
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: SearchDynamicModel,
                newItem: SearchDynamicModel
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
