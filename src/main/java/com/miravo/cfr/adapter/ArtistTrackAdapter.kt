/*
 * Binds a mutable list of TrackItem into rows that show the title, an mm:ss duration, a cover
 * image and a play/pause control that can turn into a progress bar. Each row's control state comes
 * from the item's isPlaying and isLoading flags in the shared trackList, which this adapter reads
 * but does not set for the new current track. updatePlayState clears the flags of the previously
 * active row and redraws only the old and new rows. Taps on the status icon pass the item and its
 * adapter position to onTrackClick.
 */
package com.miravo.cfr.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemArtistTrackBinding
import com.miravo.cfr.model.TrackItem

/**
 * Adapter for an artist's track list.
 * Shows track name, duration and album/cover image; tapping the status icon reports the track and its position.
 */
class ArtistTrackAdapter(
    val trackList: MutableList<TrackItem>,
    private val onTrackClick: (TrackItem, Int) -> Unit
) : RecyclerView.Adapter<ArtistTrackAdapter.ViewHolder>() {

    inner class ViewHolder(
        val binding: ItemArtistTrackBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Rows are recycled, so both branches below set the icon and progress visibility, and both
         * image branches set the cover; otherwise a row could keep another track's state.
         */
        fun bind(data: TrackItem) {
            binding.trackTitleText.text = data.title
            binding.trackDuration.text = formatDuration(data.durationMs)

            binding.ivTrackStatus.setImageResource(
                R.drawable.player_minimized_play_button
            )
            // The position is read when the tap happens, not at bind time, so it follows later
            // moves; RecyclerView gives NO_POSITION (-1) if the holder is being removed.
            binding.ivTrackStatus.setOnClickListener { onTrackClick(data, absoluteAdapterPosition) }
            if (data.playUrl != null) {
                Log.d("ArtistTrackAdapter", "bind: ${data.isPlaying} ${data.isLoading} pos $absoluteAdapterPosition")
                // While loading, the progress bar takes the icon's place; the two are never
                // visible together.
                binding.ivTrackStatus.visibility = if (data.isLoading) View.GONE else View.VISIBLE
                binding.progressBar.visibility = if (data.isLoading) View.VISIBLE else View.GONE
                binding.ivTrackStatus.setImageResource(
                    if (data.isPlaying) R.drawable.ic_pause_artist else R.drawable.ic_play_artist
                )
            } else {
                // A track without playUrl shows no control at all, though the click listener above
                // stays attached to the hidden icon.
                binding.ivTrackStatus.visibility = View.GONE
                binding.progressBar.visibility = View.GONE
            }

            // Glide shows image_unavailable while loading and on failure; a null or empty album
            // skips Glide and sets that drawable directly.
            if (!data.album.isNullOrEmpty()) {
                Glide.with(binding.root)
                    .load(data.album ?: "")
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(binding.ivTrack)
            } else {
                binding.ivTrack.setImageResource(R.drawable.image_unavailable)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemArtistTrackBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(trackList[position])
    }

    override fun getItemCount(): Int = trackList.size

    /**
     * Example: rows 2 and 5, with row 2 flagged playing, and currentIndex 5: row 2 is cleared and
     * both rows redraw; with currentIndex 2, only row 2 redraws.
     */
    fun updatePlayState(currentIndex: Int) {
        // Find the one track that was playing or loading, if any
        val previousIndex = trackList.indexOfFirst {
            it.isPlaying || it.isLoading
        }

        // Only update if there was a different previously-active track
        if (previousIndex != -1 && previousIndex != currentIndex) {
            trackList[previousIndex].isPlaying = false
            trackList[previousIndex].isLoading = false
            notifyItemChanged(previousIndex) // Only redraw the old one
        }

        // Update the current track
        if (currentIndex in trackList.indices) {
            notifyItemChanged(currentIndex) // Only redraw the new one
        }
    }

    /**
     * Example: 185000 ms gives 185 s, so "03:05"; null, 0 or negative give "00:00"; minutes are
     * not wrapped, so 3600000 ms gives "60:00".
     */
    private fun formatDuration(durationMs: Long?): String {
        if (durationMs == null || durationMs <= 0) return "00:00"
        val sec = (durationMs / 1000).toInt()
        val m = sec / 60
        val s = sec % 60
        return String.format("%02d:%02d", m, s)
    }
}
