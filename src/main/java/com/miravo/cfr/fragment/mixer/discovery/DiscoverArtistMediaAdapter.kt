/*
 * Feeds a list of artist social links into a RecyclerView of icon-and-label buttons. initAdapter
 * swaps in the list and redraws it. Each holder picks an icon from the link's image URL, and a tap
 * reports that link's URL through onItemClick.
 */
package com.miravo.cfr.fragment.mixer.discovery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ViewSocialMediaButtonBinding
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import java.util.Locale

class DiscoverArtistMediaAdapter: RecyclerView.Adapter<DiscoverArtistMediaAdapter.DiscoverArtistMediaViewHolder>() {

    /**
     * Read at tap time, so it may be set after binding; while null, taps do nothing.
     */
    var onItemClick: ((String) -> Unit)? = null

    var adapterItems: List<DiscoverArtistResponse.ArtistSocials> = listOf()

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing.
     */
    fun initAdapter(items: List<DiscoverArtistResponse.ArtistSocials>) {

        adapterItems = items

        notifyDataSetChanged()
    }

    /**
     * Tests the lowercased image URL in order and the first hit wins, so "icons/Facebook.SVG"
     * becomes "icons/facebook.svg" and gets ic_facebook. Twitter matches anywhere in the string,
     * the rest only at its end, and anything unmatched falls back to ic_web.
     */
    private fun getMediaIcon(id: String): Int {

        return when {
            id.lowercase(Locale.ROOT).contains("twitter.svg") -> R.drawable.ic_twitter
            id.lowercase(Locale.ROOT).endsWith("facebook.svg") -> R.drawable.ic_facebook
            id.lowercase(Locale.ROOT).endsWith("web.svg") -> R.drawable.ic_web
            id.lowercase(Locale.ROOT).endsWith("instagram.svg") -> R.drawable.ic_instagram
            id.lowercase(Locale.ROOT).endsWith("youtube.svg") -> R.drawable.ic_youtube
            id.lowercase(Locale.ROOT).endsWith("bandcamp.svg") -> R.drawable.ic_bandcamp
            else -> R.drawable.ic_web
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverArtistMediaViewHolder {

        val view = ViewSocialMediaButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return DiscoverArtistMediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: DiscoverArtistMediaViewHolder, position: Int) {

        holder.bind(adapterItems[position])
    }

    override fun getItemCount(): Int {

        return adapterItems.size
    }

    inner class DiscoverArtistMediaViewHolder(val view: ViewSocialMediaButtonBinding): RecyclerView.ViewHolder(view.root) {

        fun bind(mediaButton: DiscoverArtistResponse.ArtistSocials) {

            view.viewMediaIcon.setImageDrawable(view.root.context.getDrawable(getMediaIcon(mediaButton.imgUrl)))

            view.viewMediaName.text = mediaButton.label

            view.root.setOnClickListener { onItemClick?.invoke(mediaButton.linkUrl) }
        }
    }
}
