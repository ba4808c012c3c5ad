package com.miravo.cfr.newUI.tab_radio.music_casts.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.network.responses.ChannelsResponse

/**
 * Lists on-demand channels. The row count is capped by maxHorItems, so only the first maxHorItems
 * entries of musicCasts are ever bound.
 */
class MusicCastsAdapter : RecyclerView.Adapter<MusicCastsAdapter.OnDemandViewHolder>() {

    var maxHorItems: Int = 0
    private var onPressed: ((onDemandChannel: ChannelsResponse.OnDemandChannel) -> Unit)? = null
    fun setOnPressed(listener: ((onDemandChannel: ChannelsResponse.OnDemandChannel) -> Unit)?) { onPressed = listener }
    var musicCasts: List<ChannelsResponse.OnDemandChannel> = listOf()

    /**
     * Function to start the adapter with a maximum amount of items allowed
     */
    fun initAdapter(items: List<ChannelsResponse.OnDemandChannel>) {
        musicCasts = items
        // The cap is set to the new list's size, so every item is shown. An empty list gives zero
        // rows.
        maxHorItems = items.size
        notifyDataSetChanged()
    }

    inner class OnDemandViewHolder(val view: ItemStationExploreBinding) :
        RecyclerView.ViewHolder(view.root) {
        fun bind(onDemandChannel: ChannelsResponse.OnDemandChannel, firstItem: Boolean) {
            view.apply {

                // Image
                Glide.with(root).load(onDemandChannel.imgURL).placeholder(R.drawable.image_unavailable).error(R.drawable.image_unavailable).into(itemStationImage)

                // title
                itemStationName.text = onDemandChannel.title
                // The title is selected 5000 ms after binding, since a TextView only runs a
                // marquee while selected. The !! throws on a thread without a Looper; binding runs
                // on the main thread, which has one.
                Handler(Looper.myLooper()!!).postDelayed({ itemStationName.isSelected = true }, (5000))

                // subtitle
                itemStationDetails.text = onDemandChannel.subtitle

                // on pressed
                root.setOnClickListener {
                    // If no listener is set, a tap does nothing.
                    onPressed?.invoke(onDemandChannel)
                }
            }
        }
    }

    /**
     * Create & inflate the view to be used by the adapter
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnDemandViewHolder {
        val binding =
            ItemStationExploreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OnDemandViewHolder(binding)
    }

    /**
     * Returns the final length of the data set by the adapter
     */
    override fun getItemCount(): Int {
        // Return max amount of items allowed if initial data is still bigger or return same size
        return if (musicCasts.size > maxHorItems) {
            // The count is the smaller of the list size and the cap. For example, 8 items with
            // maxHorItems 5 gives 5 rows.
            maxHorItems
        } else {
            musicCasts.size
        }
    }

    override fun onBindViewHolder(holder: OnDemandViewHolder, position: Int) {
        holder.bind(musicCasts[position], position == 0)
    }
}
