/*
 * Lists broadcast shows from a text search, showing only the part of a stored source list that
 * matches the latest phrase. initAdapter stores the source list. filterAdapter rebuilds
 * filteredItems from it and tells RecyclerView to redraw. Item count and binding both read
 * filteredItems, so rows appear only after a non-empty phrase has been filtered. Each row shows an
 * image, title and subtitle, and a tap hands the show to the listener set through setOnPressed.
 */
package com.miravo.cfr.fragment.search.viewall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemSearchStationBinding
import com.miravo.cfr.utility.network.responses.ChannelsResponse

class SearchMusicStationsViewAllAdapter : RecyclerView.Adapter<SearchMusicStationsViewAllAdapter.SearchViewAllViewHolder>() {

    private var onPressed: ((ChannelsResponse.BroadcastShow) -> Unit)? = null
    fun setOnPressed(listener: ((ChannelsResponse.BroadcastShow) -> Unit)?) { onPressed = listener }
    /**
     * These are the rows actually displayed; the list stays empty until filterAdapter finds
     * matches, even after initAdapter has supplied items.
     */
    var filteredItems: List<ChannelsResponse.BroadcastShow> = emptyList()
    var adapterItems: List<ChannelsResponse.BroadcastShow> = emptyList()

    fun initAdapter(items: List<ChannelsResponse.BroadcastShow>) {
        adapterItems = items
        notifyDataSetChanged()
    }

    /**
     * Matches without regard to case on title, subtitle or a non-empty description; for example
     * the phrase "Jazz" keeps a show titled "Late jazz". An empty phrase clears every row. The
     * return value says whether any row remains, so the caller can react to an empty result.
     */
    fun filterAdapter(phrase: String): Boolean {
        filteredItems = if(phrase.isNotEmpty()) {
            adapterItems.filter {
                it.title.toLowerCase(Locale("en-us")).contains(phrase.toLowerCase(Locale("en-us"))) ||
                it.subtitle.toLowerCase(Locale("en-us")).contains(phrase.toLowerCase(Locale("en-us"))) ||
                ( !it.description.isNullOrEmpty() && it.description.toLowerCase(Locale("en-us")).contains(phrase.toLowerCase(Locale("en-us"))) )
            }
        } else {
            emptyList()
        }

        notifyDataSetChanged()
        return filteredItems.isNotEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewAllViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = ItemSearchStationBinding.inflate(inflater, parent, false)

        return SearchViewAllViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewAllViewHolder, position: Int) {
        holder.bind(filteredItems[position], position)
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    inner class SearchViewAllViewHolder(val view: ItemSearchStationBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(broadcastChannel: ChannelsResponse.BroadcastShow, position: Int) {

            Glide.with(view.root).load(broadcastChannel.imgURL).dontAnimate().centerInside().placeholder(R.drawable.image_unavailable).error(R.drawable.image_unavailable).into(view.itemImage)
            view.itemTitle.text = broadcastChannel.title

            view.itemSubTitle.text = broadcastChannel.subtitle

            view.itemNextCarrot.setImageDrawable(ResourcesCompat.getDrawable(view.root.context.resources, R.drawable.ic_episode_play, null))
            view.itemNextCarrot.setColorFilter(ContextCompat.getColor(view.root.context, R.color.primary_purple))

            // The listener is read when the tap happens, so a listener set after binding still
            // receives it.
            view.itemCardview.setOnClickListener {
                onPressed?.invoke(broadcastChannel)
            }
            view.itemBottomSpacer.visibility = View.GONE
        }
    }
}
