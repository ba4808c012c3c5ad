/*
 * Shows podcast sections as a vertical list in which each row has a section title, a horizontal
 * strip of that section's shows and a "See all" button. initAdapter replaces the sections and
 * either redraws them or replays a slide-in layout animation first. Each bind builds a new
 * HomePodcastHorAdapter for the row, with the shows sorted by title, and hands it to the row's
 * RecyclerView. "See all" navigates with the title and the section's full, unsorted show list.
 */
package com.miravo.cfr.fragment.home.tab_podcast.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemHorStationsBinding
import com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow

class HomePodcastVertAdapter : RecyclerView.Adapter<HomePodcastVertAdapter.PodcastViewHolder>() {

    /**
     * Reassigned on every bind, so it only refers to the adapter of the row bound most recently.
     */
    lateinit var horAdapter: HomePodcastHorAdapter

    var adapterItems = listOf<PodcastShow>()

    /**
     * The recyclerView argument is used only when animate is true.
     */
    fun initAdapter(items: List<PodcastShow>, recyclerView: RecyclerView, animate: Boolean) {
        adapterItems = items

        if(animate)
            refreshAdapter(recyclerView)
        else
            notifyDataSetChanged()
    }

    /**
     * The order matters: the layout animation is set first, then the data change is posted, and
     * then the animation is scheduled so it runs on the next layout pass over the new items.
     */
    private fun refreshAdapter(recyclerView: RecyclerView) {
        val controller: LayoutAnimationController = AnimationUtils.loadLayoutAnimation(
            recyclerView.context,
            R.anim.recyclerview_grid_anim_slide
        )

        recyclerView.layoutAnimation = controller
        notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemHorStationsBinding.inflate(layoutInflater, parent, false)
        return PodcastViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // Same as adapterItems.size, with an empty list giving 0.
        return if(adapterItems.isEmpty()) 0 else adapterItems.size
    }

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        holder.bind(adapterItems[position])
    }

    inner class PodcastViewHolder(val view: ItemHorStationsBinding) : RecyclerView.ViewHolder(view.root) {

        fun bind(podcastCategoryModel: PodcastShow) {
            view.itemHorTitle.text = podcastCategoryModel.podcastTitle
            view.itemHorRecyclerview.apply {
                layoutManager = LinearLayoutManager(
                    this.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                val podcastCategories = podcastCategoryModel.sectionShowsAddOn
                // A new adapter per bind keeps a recycled row from showing the shows of the
                // section it held before.
                horAdapter = HomePodcastHorAdapter()
                // When sectionShowsAddOn is null, the strip gets an adapter with an empty list and
                // shows no cards.
                podcastCategories?.let {
                    // Sorts the strip by title, so shows titled "B", "A" and "C" appear as A, B
                    // and C, and only the first five after sorting are shown.
                    val ascdPodcasts = it.sortedWith(compareBy { list -> list.podcastTitle })
                    horAdapter.initAdapter(ascdPodcasts.toList())
                }
                adapter = horAdapter
            }
            view.itemHorSeeallBtn.setOnClickListener {
                // The item's context must be MainActivity, or the cast throws.
                val navController = Navigation.findNavController(itemView.context as MainActivity, R.id.nav_host_container)

                val bundle = Bundle()
                bundle.putString("title", podcastCategoryModel.podcastTitle)
                // "See all" passes the full section list, unsorted and uncapped; a section without
                // shows passes an empty one.
                bundle.putParcelableArrayList(
                    "podcast_key",
                    ArrayList(podcastCategoryModel.sectionShowsAddOn.orEmpty())
                )
                navController.navigate(R.id.action_explore_to_viewall, bundle)
            }
            // Only the last row shows the bottom spacer. With 4 sections, the row at position 3
            // gives 3 + 1 == 4, so its spacer is VISIBLE, and rows 0 to 2 get GONE.
            view.itemHorSpacer.visibility =
                if(absoluteAdapterPosition + 1 != adapterItems.size) View.GONE else View.VISIBLE
        }
    }
}
