/*
 * Shows a fixed list of TrackItem rows with artwork, title, artist and album, like and dislike
 * thumbs, and a play or pause control. Each bind reads the item's flags and sets click listeners
 * that report through the constructor callbacks. Tapping a thumb does not change the TrackItem's
 * like or dislike flags here; the row only changes when it is rebound. updatePlayState clears the
 * loading and playing flags of all rows except one and then rebinds the whole list.
 */
package com.miravo.cfr.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemTrackFeedbackBinding
import com.miravo.cfr.model.TrackItem

class TrackFeedbackAdapter(
    private val trackList: List<TrackItem>,
    private val onArtistClick: (TrackItem) -> Unit,
    private val onLikeClick: (TrackItem, Boolean) -> Unit,
    private val onDislikeClick: (TrackItem, Boolean) -> Unit = { _, _ -> },
    private val onTrackClick: (TrackItem, Int) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<TrackFeedbackAdapter.TrackViewHolder>() {

    val TAG = "TrackFeedbackAdapter"
    // Each track whose like or dislike icon is tapped is added here just before its callback runs.
    val deque = SafeDeque<TrackItem>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val binding = ItemTrackFeedbackBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return TrackViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.bind(trackList[position])
    }

    override fun getItemCount(): Int = trackList.size

    // Only currentIndex keeps its flags, and only as they already are; this method never sets a
    // flag to true. Example: with currentIndex 2, rows 0, 1 and 3 become not loading and not
    // playing, while row 2 keeps its values.
    fun updatePlayState(currentIndex: Int) {
        Log.d(TAG, " onTrackStateChanged position $currentIndex")
        trackList.forEachIndexed { index, item ->
            item.isLoading = index == currentIndex && item.isLoading
            item.isPlaying = index == currentIndex && item.isPlaying
        }
        notifyDataSetChanged()
    }

    inner class TrackViewHolder(private val binding: ItemTrackFeedbackBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(track: TrackItem) {
            val binding = binding
            val adapter = this@TrackFeedbackAdapter

            // Set track details
            binding.trackTitleText.text = track.title
            binding.artistNameText.text = track.artist

            // Load image using Glide, or show the placeholder when there is no URL
            if (track.imageUrl.isNullOrEmpty()) {
                this.binding.ivTrack.setImageResource(R.drawable.image_unavailable)
            } else {
                Glide.with(binding.root)
                    .load(track.imageUrl)
                    .placeholder(R.drawable.image_unavailable)
                    .dontAnimate()
                    .error(R.drawable.image_unavailable)
                    .into(this.binding.ivTrack)
            }

            // Set album information if available
            if (track.album.isNotEmpty()) {
                // Replaces the artist text set above with artist and album on two lines.
                binding.artistNameText.text = track.artist + "\n" + track.album
            }

            // Track item click listener
            this.binding.ivTrack.setOnClickListener {
                // absoluteAdapterPosition is read when the tap happens, not when the row is bound,
                // so it follows later moves of the row.
                adapter.onTrackClick.invoke(track, absoluteAdapterPosition)
            }
            binding.artistNameText.setOnClickListener {
                adapter.onArtistClick.invoke(track)
            }
            binding.trackTitleText.setOnClickListener {
                adapter.onArtistClick.invoke(track)
            }

            // Update like/dislike icons based on track's current state
            updateLikeDislikeIcons(track.isLiked, track.isDisliked)

            // Like icon click listener
            binding.likeIcon.setOnClickListener {
                // The callback gets the inverse of the current flag, so tapping the thumb of a
                // liked track sends false.
                val shouldLike = !track.isLiked
                adapter.deque.add(track)
                adapter.onLikeClick(track, shouldLike)
            }

            // Dislike icon click listener
            binding.dislikeIcon.setOnClickListener {
                val shouldDislike = !track.isDisliked
                adapter.deque.add(track)
                adapter.onDislikeClick.invoke(track, shouldDislike)
            }


            binding.ivTrackStatus.setOnClickListener {
                adapter.onTrackClick.invoke(track, absoluteAdapterPosition)
            }
            if (track.playUrl != null) {
                Log.d(TAG, "bind: ${track.isPlaying} ${track.isLoading} pos " + absoluteAdapterPosition)
                // While loading, the progress bar takes the place of the play or pause icon. Both
                // visibilities are set on every bind because views are recycled.
                binding.ivTrackStatus.visibility = if (track.isLoading) View.GONE else View.VISIBLE
                binding.progressBar.visibility = if (track.isLoading) View.VISIBLE else View.GONE
                binding.ivTrackStatus.setImageResource(
                    if (track.isPlaying) R.drawable.ic_pause_artist
                    else R.drawable.ic_play_artist
                )
            } else {
                // A track without playUrl shows no play control.
                binding.ivTrackStatus.visibility = View.GONE
            }
        }

        /**
         * isLiked takes precedence when both flags are true, so at most one thumb is shown active.
         */
        private fun updateLikeDislikeIcons(isLiked: Boolean, isDisliked: Boolean) {
            binding.apply {
                when {
                    isLiked -> {
                        likeIcon.setImageResource(R.drawable.ic_thumb_like_active)
                        dislikeIcon.setImageResource(R.drawable.ic_thumb_dislike_inactive)
                    }
                    isDisliked -> {
                        likeIcon.setImageResource(R.drawable.ic_thumb_like_inactive)
                        dislikeIcon.setImageResource(R.drawable.ic_thumb_dislike_active)
                    }
                    else -> {
                        likeIcon.setImageResource(R.drawable.ic_thumb_like_inactive)
                        dislikeIcon.setImageResource(R.drawable.ic_thumb_dislike_inactive)
                    }
                }
            }
        }
    }
}
