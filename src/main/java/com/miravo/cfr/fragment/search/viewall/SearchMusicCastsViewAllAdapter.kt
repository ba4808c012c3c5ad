/*
 * Keeps a full list of on-demand channels and shows only the subset that matches a search phrase.
 * Call initAdapter to store the source list, then filterAdapter to fill the visible rows. Until
 * filterAdapter gets a non-empty phrase, no rows show, because the row count comes from the
 * filtered list. Replacing the source list does not redo the filter, so the old matches stay on
 * screen until the next filterAdapter call.
 */
package com.miravo.cfr.fragment.search.viewall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemSearchStationBinding
import com.miravo.cfr.utility.network.responses.ChannelsResponse

class SearchMusicCastsViewAllAdapter :
    RecyclerView.Adapter<SearchMusicCastsViewAllAdapter.SearchViewAllViewHolder>() {
    /**
     * Read when a card is tapped, so a listener set after binding still receives taps. While it is
     * null, taps are ignored.
     */
    private var onPressed: ((item: ChannelsResponse.OnDemandChannel) -> Unit)? = null
    fun setOnPressed(listener: ((item: ChannelsResponse.OnDemandChannel) -> Unit)?) { onPressed = listener }
    /**
     * The only list the RecyclerView reads, for both the row count and binding.
     */
    var filteredItems = listOf<ChannelsResponse.OnDemandChannel>()
    /**
     * The source that filterAdapter searches. It is never shown directly.
     */
    var adapterItems = listOf<ChannelsResponse.OnDemandChannel>()
    fun initAdapter(items: List<ChannelsResponse.OnDemandChannel>) {
        adapterItems = items
        // This redraws, but the row count still comes from filteredItems, so the visible rows stay
        // the same.
        notifyDataSetChanged()
    }

    fun filterAdapter(phrase: String): Boolean {
        // The phrase is not trimmed. An empty phrase clears all results, while a single space
        // matches any title or subtitle that contains a space.
        filteredItems = if (phrase.isNotEmpty()) {
            adapterItems.filter {
                // Title, subtitle and a non-empty description are each lower-cased with the en-us
                // locale and checked for the phrase. For example, "Jazz" matches the title "Late
                // Night JAZZ".
                it.title.toLowerCase(Locale("en-us"))
                    .contains(phrase.toLowerCase(Locale("en-us"))) ||
                        it.subtitle.toLowerCase(Locale("en-us"))
                            .contains(phrase.toLowerCase(Locale("en-us"))) ||
                        (!it.description.isNullOrEmpty() && it.description?.toLowerCase(Locale("en-us"))?.contains(phrase.toLowerCase(Locale("en-us"))) == true)
            }
        } else {
            listOf()
        }
        // Without diffing, every visible row is rebound after each filter.
        notifyDataSetChanged()
        // True when at least one channel matched, which tells the caller whether any rows are now
        // shown.
        return filteredItems.isNotEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewAllViewHolder =
        SearchViewAllViewHolder(
            ItemSearchStationBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

    override fun onBindViewHolder(holder: SearchViewAllViewHolder, position: Int) {
        // Positions index into filteredItems, which matches getItemCount.
        holder.bind(filteredItems[position], position)
    }

    override fun getItemCount(): Int = filteredItems.size
    inner class SearchViewAllViewHolder(val view: ItemSearchStationBinding) :
        RecyclerView.ViewHolder(view.root) {
        fun bind(onDemandChannel: ChannelsResponse.OnDemandChannel, position: Int) {
            // dontAnimate stops the fade when a recycled row swaps images. centerInside fits the
            // whole image inside the view without cropping.
            Glide.with(view.root)
                .load(onDemandChannel.imgURL)
                .dontAnimate()
                .centerInside()
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemImage)

            view.itemTitle.text = onDemandChannel.title
            view.itemSubTitle.text = onDemandChannel.subtitle

            // Taps are caught on the card view, not on the row's root.
            view.itemCardview.setOnClickListener {
                onPressed?.invoke(onDemandChannel)
            }

            // Hide the bottom spacer
            view.itemBottomSpacer.visibility = View.GONE
        }
    }
}
