/*
 * Shows up to five bookmarked broadcasts from the database in a RecyclerView, reusing the explore
 * station card. initAdapter replaces the list and redraws it, and updateWhatsOnLive redraws the
 * single matching row. Each bind lets live track data found by URL override the stored image and
 * subtitle, and taps go to the listener from setOnPressed.
 */
package com.miravo.cfr.newUI.tab_radio.music_stations.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.network.responses.WhatsOnLive

class MusicStationsBookmarkedAdapter :
    RecyclerView.Adapter<MusicStationsBookmarkedAdapter.BroadcastViewHolder>() {

    private var broadcastChannels: List<ChannelBroadcastModel> = emptyList()

    private var maxHorItems = 0
    private var onPressed: ((broadcast: ChannelBroadcastModel) -> Unit)? = null
    fun setOnPressed(listener: ((broadcast: ChannelBroadcastModel) -> Unit)?) { onPressed = listener }

    fun initAdapter(items: List<ChannelBroadcastModel>) {
        broadcastChannels = items
        maxHorItems = items.size
        notifyDataSetChanged()
    }

    fun updateWhatsOnLive(whatsOnLive: WhatsOnLive) {
        val position = broadcastChannels.indexOfFirst {
            // The first URL containing the mount name, ignoring case, is redrawn; if the mount
            // name is null the non-local return ends the call before any row is matched.
            it.url.contains(whatsOnLive.mountName ?: return, true)
        }
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BroadcastViewHolder =
        BroadcastViewHolder(
            ItemStationExploreBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )

    /**
     * Caps the row count at five: 3 bookmarks show 3 rows, while 8 show only the first 5, so later
     * entries are never bound.
     */
    private fun calculateSize() = if (broadcastChannels.size < 5) {
        broadcastChannels.size
    } else 5

    override fun getItemCount(): Int = calculateSize()

    override fun onBindViewHolder(
        holder: BroadcastViewHolder,
        position: Int
    ) {
        holder.bind(broadcastChannels[position])
    }

    inner class BroadcastViewHolder(private val view: ItemStationExploreBinding) :
        RecyclerView.ViewHolder(view.root) {
        fun bind(broadcastChannel: ChannelBroadcastModel) {
            with(view) {
                // Details text is the quoted live title, else the quoted live album, else the live
                // artist unquoted, else the stored subtitle, which is also used when no live data
                // is found.
                val whatsOnLive = WhatsOnLive.findByUrl(broadcastChannel.url)

                // Image
                Glide.with(root)
                    .load(whatsOnLive?.imageUrl ?: broadcastChannel.imageUrl)
                    .dontAnimate()
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(itemStationImage)

                // Details
                val details = if (!whatsOnLive?.title.isNullOrEmpty()) {
                    "\"${whatsOnLive?.title}\""
                } else if (!whatsOnLive?.album.isNullOrEmpty()) {
                    "\"${whatsOnLive?.album}\""
                } else {
                    if (!whatsOnLive?.artist.isNullOrEmpty()) {
                        whatsOnLive?.artist
                    } else {
                        broadcastChannel.subtitle
                    }
                }

                itemStationName.text = broadcastChannel.title
                // Turns on selection of the name after five seconds via the main looper, which a
                // marquee TextView needs before it scrolls.
                Handler(Looper.getMainLooper()).postDelayed({
                    itemStationName.isSelected = true
                }, 5000)

                itemStationDetails.text = details

                // Rebinding replaces the click listener so recycled rows pass their current model;
                // the callback is looked up only when tapped.
                root.setOnClickListener {
                    onPressed?.invoke(broadcastChannel)
                }
            }
        }
    }
}
