/*
 * Shows catalog stations in a RecyclerView, one station card per entry. initAdapter swaps in a
 * whole list and redraws everything, and updateWhatsOnLive redraws only the row whose URL matches
 * a live update. Each bind overlays live track data, looked up by the channel URL, on the
 * channel's own image and subtitle, and taps reach the listener given to setOnPressed.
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
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.miravo.cfr.utility.network.responses.WhatsOnLive

class MusicStationsAdapter :
    RecyclerView.Adapter<MusicStationsAdapter.BroadcastViewHolder>() {

    private var broadcastChannelList: List<ChannelsResponse.BroadcastShow> = emptyList()

    private var maxHorItems = 0
    private var onPressed: ((broadcast: ChannelsResponse.BroadcastShow) -> Unit)? = null
    fun setOnPressed(listener: ((broadcast: ChannelsResponse.BroadcastShow) -> Unit)?) { onPressed = listener }

    fun initAdapter(items: List<ChannelsResponse.BroadcastShow>) {
        broadcastChannelList = items
        maxHorItems = items.size
        notifyDataSetChanged()
    }

    fun updateWhatsOnLive(whatsOnLive: WhatsOnLive) {
        val position = broadcastChannelList.indexOfFirst {
            // Matches the mount name case-insensitively as a substring of each URL; a null mount
            // name makes the return exit updateWhatsOnLive itself, since indexOfFirst is inline,
            // so no row is redrawn.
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
     * maxHorItems always equals the list size after initAdapter, so this returns the list size: 7
     * after initAdapter with 7 items, and 0 before any call.
     */
    override fun getItemCount(): Int = if (broadcastChannelList.size > maxHorItems) {
        maxHorItems
    } else broadcastChannelList.size

    override fun onBindViewHolder(
        holder: BroadcastViewHolder,
        position: Int
    ) {
        holder.bind(broadcastChannelList[position])
    }

    inner class BroadcastViewHolder(private val view: ItemStationExploreBinding) :
        RecyclerView.ViewHolder(view.root) {
        fun bind(broadcastChannel: ChannelsResponse.BroadcastShow) {
            with(view) {
                // Details prefer live data: the quoted title, else the quoted album, else the bare
                // artist, else the channel subtitle; with an empty title and album Blue the text
                // is Blue in quotes, and a null lookup falls through to the subtitle.
                val whatsOnLive = WhatsOnLive.findByUrl(broadcastChannel.url)

                // Image
                Glide.with(root)
                    .load(whatsOnLive?.imageUrl ?: broadcastChannel.imgURL)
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
                // Selects the name five seconds after each bind, since a marquee TextView scrolls
                // only while selected.
                Handler(Looper.getMainLooper()).postDelayed({
                    itemStationName.isSelected = true
                }, 5000)

                itemStationDetails.text = details

                // Set on every bind so a recycled row reports its current item; onPressed is read
                // at tap time, so a later setOnPressed still applies.
                root.setOnClickListener {
                    onPressed?.invoke(broadcastChannel)
                }
            }
        }
    }
}
