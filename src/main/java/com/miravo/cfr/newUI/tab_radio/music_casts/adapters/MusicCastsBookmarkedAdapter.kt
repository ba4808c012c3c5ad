package com.miravo.cfr.newUI.tab_radio.music_casts.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel

/**
 * Lists bookmarked on-demand channels and never shows more than five, whatever the list length.
 */
class MusicCastsBookmarkedAdapter : RecyclerView.Adapter<MusicCastsBookmarkedAdapter.OnDemandViewHolder>() {

    private var onPressed: ((channelOnDemandModel: ChannelOnDemandModel) -> Unit)? = null
    fun setOnPressed(listener: ((channelOnDemandModel: ChannelOnDemandModel) -> Unit)?) { onPressed = listener }
    var musicCasts: List<ChannelOnDemandModel> = listOf()

    /**
     * Function to start the adapter with the given items
     */
    fun initAdapter(items: List<ChannelOnDemandModel>) {
        // There is no cap field here. The five-item limit is fixed in calculateSize, so positions
        // passed to onBindViewHolder stay below 5.
        musicCasts = items
        notifyDataSetChanged()
    }

    inner class OnDemandViewHolder(val view: ItemStationExploreBinding) :
        RecyclerView.ViewHolder(view.root) {
        fun bind(onDemandChannel: ChannelOnDemandModel) {
            view.apply {

                // Image
                Glide.with(root).load(onDemandChannel.imageUrl).placeholder(R.drawable.image_unavailable).error(R.drawable.image_unavailable).into(itemStationImage)

                // title
                itemStationName.text = onDemandChannel.title
                // The title is selected after 5000 ms so a marquee can start. The !! relies on
                // binding running on the main thread.
                Handler(Looper.myLooper()!!).postDelayed({ itemStationName.isSelected = true }, (5000))

                // subtitle
                itemStationDetails.text = onDemandChannel.subtitle

                // on pressed
                root.setOnClickListener {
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
    private fun calculateSize(): Int {
        // Return max amount of items allowed if initial data is still bigger or return same size
        return if (musicCasts.size < 5) {
            musicCasts.size
        } else {
            // For example, 7 bookmarks give 5 rows and 3 bookmarks give 3 rows. Bookmarks past
            // index 4 are never bound.
            5
        }
    }

    override fun getItemCount(): Int {
        return calculateSize()

    }

    override fun onBindViewHolder(holder: OnDemandViewHolder, position: Int) {
        holder.bind(musicCasts[position])
    }
}
