/*
 * Shows subscribed podcasts as grid cells with image, title and author. Tapping a cell opens the
 * podcast show screen, passing the podcast under "podcast_key". Unlike the episode adapter, it
 * takes no callbacks and navigates by itself through the NavController of MainActivity.
 * adapterItems is public, and assigning it directly skips the redraw that initAdapter triggers.
 */
package com.miravo.cfr.fragment.mystufftab.tab_podcast.adapters

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.database.models.PodcastModel

class MyStuffPodcastGridAdapter : RecyclerView.Adapter<MyStuffPodcastGridAdapter.GridViewHolder>() {
    var adapterItems: List<PodcastModel> = emptyList()

    fun initAdapter(items: List<PodcastModel>) {
        adapterItems = items
        notifyDataSetChanged()
    }

    inner class GridViewHolder(val view: ItemStationExploreBinding) : RecyclerView.ViewHolder(view.root) {
        fun bind(podcast: PodcastModel) {

            with(view) {

                // dontAnimate skips the crossfade, and centerInside fits the whole image in the
                // view without cropping. A new load into the same view replaces the earlier
                // request for a recycled cell.
                Glide.with(this.root)
                    .load(podcast.imageUrl)
                    .dontAnimate()
                    .centerInside()
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(itemStationImage)


                itemStationName.text = podcast.title

                // Selects the title after 5000 ms, the state a TextView needs to run a marquee if
                // its layout uses one. Each bind posts its own delayed task.
                Handler().postDelayed({
                    itemStationName.isSelected = true
                }, 5000)


                with(itemStationDetails) {
                    text = podcast.author
                    setTextColor(this.resources.getColor(R.color.color_white, null))
                }

                this.root.setOnClickListener {
                    // Assumes the grid is hosted in MainActivity; any other context makes this
                    // cast throw.
                    val navController: NavController =
                        Navigation.findNavController(itemView.context as MainActivity, R.id.nav_host_container)

                    val bundle = Bundle()
                    // The show screen must read the podcast back under this same key.
                    bundle.putParcelable("podcast_key", podcast)

                    // Navigation throws if this action is not valid from the current destination.
                    navController.navigate(R.id.action_my_podcasts_to_podcast_show, bundle)
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val binding = ItemStationExploreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GridViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        holder.bind(adapterItems[position])
    }

    override fun getItemCount(): Int = adapterItems.size

}
