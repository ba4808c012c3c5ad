/*
 * Shows a list of episodes as RecyclerView rows, each with its image, date and duration, title,
 * description and a play button. initAdapter swaps in a new list and redraws every row.
 * onCreateViewHolder inflates one binding per row, and onBindViewHolder hands the episode at that
 * position to bind. The two click lambdas read onEpisodePressed and onPlayPressed when a click
 * happens, so listeners set after binding still take effect, and a null listener makes that click
 * do nothing.
 */
package com.miravo.cfr.fragment.mystufftab.tab_podcast.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemPodcastBookmarkedEpisodeBinding
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.models.EpisodeModel

class MyStuffPodcastEpisodeAdapter : RecyclerView.Adapter<MyStuffPodcastEpisodeAdapter.PodcastEpisodeViewHolder>() {
    private var adapterItems: List<EpisodeModel> = emptyList()

    private var onEpisodePressed: ((EpisodeModel) -> Unit)? = null
    private var onPlayPressed: ((EpisodeModel) -> Unit)? = null
    fun setOnEpisodePressed(listener: ((EpisodeModel) -> Unit)?) { onEpisodePressed = listener }
    fun setOnPlayPressed(listener: ((EpisodeModel) -> Unit)?) { onPlayPressed = listener }

    /**
     * The list is kept as given, not copied, and no diff is computed, so every visible row is
     * rebound.
     */
    fun initAdapter(items: List<EpisodeModel>) {
        adapterItems = items
        notifyDataSetChanged()
    }

    inner class PodcastEpisodeViewHolder(val view: ItemPodcastBookmarkedEpisodeBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(episode: EpisodeModel) {
            with(view) {

                // Rows are recycled, so the old request and drawable are cleared first; otherwise
                // an episode with an empty imageUrl would keep the previous episode's picture, or
                // a late load could land in this row.
                Glide.with(this.root).clear(itemEpisodeImage)
                itemEpisodeImage.setImageDrawable(null)
                if (!TextUtils.isEmpty(episode.imageUrl))
                    Glide.with(this.root)
                        .load(episode.imageUrl)
                        .placeholder(R.drawable.image_unavailable)
                        .error(R.drawable.image_unavailable)
                        .into(itemEpisodeImage)

                // Date and duration share one line, joined by " | ".
                itemEpisodeDateLength.text =
                    "${UtilityHelper.dateFormatter(episode.pubDate)} | ${UtilityHelper.timeFormatter(episode.duration)}"

                itemEpisodeTitle.text =
                    UtilityHelper.stringFormatter(episode.title)

                itemEpisodeDescription.text =
                    UtilityHelper.stringFormatter(episode.description)

                // The listeners are set again on every bind, so a click reports the episode the
                // row shows now, not the first one bound to this holder.
                itemEpisodeCardview.setOnClickListener {
                    onEpisodePressed?.invoke(episode)
                }

                itemEpisodePlay.setOnClickListener {
                    onPlayPressed?.invoke(episode)
                }

            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): PodcastEpisodeViewHolder {
        val binding = ItemPodcastBookmarkedEpisodeBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PodcastEpisodeViewHolder(binding)
    }

    override fun getItemCount(): Int = adapterItems.size

    override fun onBindViewHolder(holder: PodcastEpisodeViewHolder, position: Int) {
        holder.bind(adapterItems[position])
    }
}
