/*
 * Shows at most five podcast shows from one section as horizontal cards with image, title and
 * author, and opens the show screen when a card is tapped. The vertical adapter creates one of
 * these for each row and fills it through initAdapter. A show is turned into a model by
 * ModelConverter and passed as a parcelable under "podcast_key" for navigation.
 */
package com.miravo.cfr.fragment.home.tab_podcast.adapters

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow

class HomePodcastHorAdapter : RecyclerView.Adapter<HomePodcastHorAdapter.PodcastHorViewHolder>() {

    /**
     * Holds the full list it was given, but getItemCount shows no more than the first maxHorItems
     * entries.
     */
    var podcastList = listOf<PodcastShow>()

    /**
     * Swaps the whole list and redraws every card.
     */
    fun initAdapter(items: List<PodcastShow>) {
        podcastList = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastHorViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemStationExploreBinding.inflate(layoutInflater, parent, false)
        return PodcastHorViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // Caps the visible count: 8 shows give 5 cards, 3 shows give 3, and an empty list gives 0.
        return if(podcastList.size > maxHorItems) maxHorItems else podcastList.size
    }

    override fun onBindViewHolder(holder: PodcastHorViewHolder, position: Int) {
        // Only the card at position 0 is flagged as first, so only it gets the leading spacer.
        holder.bind(podcastList[position], position == 0)
    }

    inner class PodcastHorViewHolder(val view: ItemStationExploreBinding) : RecyclerView.ViewHolder(view.root) {

        fun bind(podcast: PodcastShow, firstItem: Boolean) {
            // Recycled holders must reset the spacer each time, or a reused first-card view would
            // keep its spacer.
            view.itemSpacer.visibility = if(firstItem) View.VISIBLE else View.GONE
            Glide.with(view.root)
                .load(podcast.podcastImgUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemStationImage)
            view.itemStationName.text = podcast.podcastTitle
            // Sets the title's selected state 5000 ms later on the thread that called bind. The
            // posted task keeps a reference to this holder's view even if the view is rebound to
            // another show first.
            Handler().postDelayed({ view.itemStationName.isSelected = true}, 5000L)
            view.itemStationDetails.apply {
                text = podcast.podcastAuthor
                setTextColor(this.resources.getColor(R.color.color_white, null))
            }
            view.root.setOnClickListener {
                // The item's context must be MainActivity, or the cast throws.
                val navController = Navigation.findNavController(itemView.context as MainActivity, R.id.nav_host_container)

                val bundle = Bundle()
                bundle.putParcelable("podcast_key", ModelConverter().convertPodcastResponseToModel(podcast))
                navController.navigate(R.id.action_podcast_home_to_podcast_show, bundle)
            }
        }
    }

    companion object {
        /**
         * The card limit used by getItemCount.
         */
        const val maxHorItems = 5
    }
}
