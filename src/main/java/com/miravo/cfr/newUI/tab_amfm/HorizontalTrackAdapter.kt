/*
 * Shows up to ten tracks in a horizontal row, each with a Glide-loaded image, a title and an
 * artist. The caller passes two callbacks at construction. Tapping the title or the artist sends
 * the TrackItem to trackItem, while tapping the image sends it with its adapter position to
 * playTrack. Items are diffed by id for identity and by equality for contents.
 */
package com.miravo.cfr.newUI.tab_amfm

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemTrackFeedbackHorizontalBinding
import com.miravo.cfr.model.TrackItem

class HorizontalTrackAdapter(
    val trackItem: (item: TrackItem) -> Unit, val playTrack: (item: TrackItem, position: Int) -> Unit
):ListAdapter<TrackItem, HorizontalTrackAdapter.AmFmHorViewHolder>(DiffCallback) {

    companion object {
        /**
         * initAdapter cuts longer lists to this size; for example, 14 tracks become the first 10.
         */
        private const val MAX_ITEMS = 10

        val DiffCallback: DiffUtil.ItemCallback<TrackItem> = object : DiffUtil.ItemCallback<TrackItem>() {
            override fun areItemsTheSame(old: TrackItem, item: TrackItem): Boolean =
                old.id == item.id

            override fun areContentsTheSame(old: TrackItem, item: TrackItem): Boolean =
                old == item
        }
    }

    fun initAdapter(items: List<TrackItem>) {
        val horItems = items.take(MAX_ITEMS)
        submitList(horItems)
    }

    inner class AmFmHorViewHolder(val view: ItemTrackFeedbackHorizontalBinding) :
        RecyclerView.ViewHolder(view.root) {
        fun bind(station: TrackItem, firstItem: Boolean) {
            // Only the first position shows the leading spacer.
            view.itemSpacer.visibility = if (firstItem) View.VISIBLE else View.GONE

            Glide.with(view.root)
                .load(station.imageUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.ivTrack)

            view.trackTitleText.text = station.title
            view.artistNameText.text = station.artist

            // Listeners are set again on every bind, so they capture the item currently bound to
            // this holder.
            view.trackTitleText.setOnClickListener {
                Log.d("Horizontal", " track title Clicked")
                trackItem(station)
            }
            view.artistNameText.setOnClickListener {
                Log.d("Horizontal", " artist name Clicked")
                trackItem(station)
            }
            view.ivTrack.setOnClickListener {
                Log.d("Horizontal", " artist photo clicked")
                // absoluteAdapterPosition is read at tap time, so it reflects moves since binding
                // and is RecyclerView.NO_POSITION once the item is gone.
                playTrack(station,absoluteAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmFmHorViewHolder {
        val binding =
            ItemTrackFeedbackHorizontalBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AmFmHorViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AmFmHorViewHolder, position: Int) {
        val itemData = getItem(position)
        holder.bind(itemData,position == 0)
    }
}
