/*
 * Shows up to five podcast shows in a horizontal list and opens a show's page on tap. initAdapter
 * trims the list and submits it to ListAdapter, which diffs it against the current list with the
 * callback below. Each holder loads the cover with Glide and shows the title and author. On click
 * it navigates through MainActivity's nav host, passing the show converted to a model under
 * "podcast_key".
 */
package com.miravo.cfr.newUI.tab_podcast

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow

class PodcastHorAdapter : ListAdapter<PodcastShow, PodcastHorAdapter.PodcastHorViewHolder>(podcastHorDiffUtil) {

    companion object {
        /**
         * Rows match by podcastId; contents compare with equals, so a changed field on the same
         * show rebinds that row in place.
         */
        val podcastHorDiffUtil = object : DiffUtil.ItemCallback<PodcastShow>() {
            override fun areItemsTheSame(oldItem: PodcastShow, newItem: PodcastShow): Boolean {
                return oldItem.podcastId == newItem.podcastId
            }
            override fun areContentsTheSame(oldItem: PodcastShow, newItem: PodcastShow): Boolean {
                return oldItem == newItem
            }
        }
        private val maxHorItems = 5
    }
    fun initAdapter(items: List<PodcastShow>) {
        // For example, a list of twelve shows submits only the first five.
        submitList(items.take(maxHorItems))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastHorViewHolder {
        return PodcastHorViewHolder(ItemStationExploreBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: PodcastHorViewHolder, position: Int) {
        holder.bind(getItem(position), position == 0)
    }
    inner class PodcastHorViewHolder(val view: ItemStationExploreBinding) : RecyclerView.ViewHolder(view.root) {
        fun bind(podcast: PodcastShow, firstItem: Boolean) {
            // Only the first item shows the leading spacer.
            view.itemSpacer.visibility = if(firstItem) View.VISIBLE else View.GONE
            Glide.with(view.root)
                .load(podcast.podcastImgUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemStationImage)
            view.itemStationName.text = podcast.podcastTitle
            // The selection is posted on the main thread's looper and runs five seconds after
            // binding.
            Handler().postDelayed({
                view.itemStationName.isSelected = true
            },5000)

            view.itemStationDetails.apply {
                text = podcast.podcastAuthor
                setTextColor(resources.getColor(R.color.color_white, null))
            }

            view.root.setOnClickListener(View.OnClickListener {
                // The cast needs this list to sit inside MainActivity; any other context type
                // throws ClassCastException on click.
                val controller = Navigation.findNavController(itemView.context as MainActivity, R.id.nav_host_container)
                val action = Bundle()
                // The show is converted to a model before being placed in the Bundle, which the
                // navigation action then carries.
                action.putParcelable("podcast_key" , ModelConverter().convertPodcastResponseToModel(podcast))
                controller.navigate(R.id.action_podcast_to_podcast_show, action)
            })
        }
    }
}
