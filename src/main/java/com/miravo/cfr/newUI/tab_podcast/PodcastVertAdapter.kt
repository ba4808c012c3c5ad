/*
 * Shows a vertical list of podcast categories, where each row has a title, a horizontal
 * PodcastHorAdapter of that category's shows, and a see-all button. ListAdapter compares each
 * newly submitted list against the old one using podcastShowDffUtil: podcastId decides identity,
 * and full equality decides whether a row needs rebinding. initAdapter submits the list and can
 * play a slide-in layout animation once the list is committed. The see-all button stores the row's
 * shows in ViewAllRepository under "PODCASTS" and then navigates with a Bundle that names the same
 * key.
 */
package com.miravo.cfr.newUI.tab_podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemHorStationsBinding
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.utility.network.responses.PodcastResponse

class PodcastVertAdapter : ListAdapter<PodcastResponse.PodcastShow, PodcastVertAdapter.PodcastViewHolder>(podcastShowDffUtil) {

    companion object {
        val podcastShowDffUtil: DiffUtil.ItemCallback<PodcastResponse.PodcastShow> = object : DiffUtil.ItemCallback<PodcastResponse.PodcastShow>() {
            override fun areItemsTheSame(oldItem: PodcastResponse.PodcastShow, newItem: PodcastResponse.PodcastShow): Boolean {
                // Two entries with the same podcastId count as the same row, so a change to that
                // entry updates the row instead of removing and re-adding it.
                return oldItem.podcastId == newItem.podcastId
            }

            override fun areContentsTheSame(oldItem: PodcastResponse.PodcastShow, newItem: PodcastResponse.PodcastShow): Boolean {
                // The result of equals decides whether an item with a matching id gets bound
                // again.
                return oldItem.equals(newItem)
            }
        }
    }

    /**
     * A new adapter is assigned on every bind, so this only refers to the inner adapter of the row
     * bound most recently.
     */
    lateinit var horAdapter: PodcastHorAdapter

    fun initAdapter(items: List<PodcastResponse.PodcastShow>, recyclerView: RecyclerView, animate: Boolean) {
        if (animate) {
            // The callback runs after the diff has been applied, so the animation plays over the
            // new rows and not the old ones.
            submitList(items) {
                playAnimation(recyclerView)
            }
        } else { submitList(items) }
    }

    private fun playAnimation(recyclerView: RecyclerView) {
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(recyclerView.context, R.anim.recyclerview_grid_anim_slide)
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        return PodcastViewHolder(
            ItemHorStationsBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        val podcastCategoryModel = getItem(position)
        holder.bind(podcastCategoryModel)
    }

    /**
     * Declared inner so that bind can reach the outer adapter's itemCount and horAdapter.
     */
    inner class PodcastViewHolder(val view: ItemHorStationsBinding)
        : RecyclerView.ViewHolder(view.root) {
            fun bind(podcastCategoryModel: PodcastResponse.PodcastShow) {
                with(view) {
                    itemHorTitle.text = podcastCategoryModel.podcastTitle

                    // The layout manager and the inner adapter are built new on every bind, so a
                    // recycled row never shows the previous category's shows; the inner scroll
                    // position also starts over.
                    itemHorRecyclerview.layoutManager = LinearLayoutManager(itemHorRecyclerview.context, LinearLayoutManager.HORIZONTAL, false)

                    horAdapter = PodcastHorAdapter()
                    // When sectionShowsAddOn is null, the row still gets an inner adapter, but it
                    // stays empty.
                    if (podcastCategoryModel.sectionShowsAddOn != null) {
                        val podcastItems = podcastCategoryModel.sectionShowsAddOn!!

                        horAdapter.initAdapter(podcastItems.toList())
                    }
                    itemHorRecyclerview.adapter = horAdapter

                    itemHorSeeallBtn.setOnClickListener {
                        val navController =
                            Navigation.findNavController(
                                itemView.context as MainActivity,
                                R.id.nav_host_container
                            )
                        val b = Bundle()
                        b.putString("screen_name_key", "PODCAST_CATEGORY_LIST")
                        b.putString("items_key", "PODCASTS")
                        b.putString(
                            "title",
                            podcastCategoryModel.podcastTitle
                        )
                        // A category without shows leaves the click with nothing done: nothing is
                        // stored, no navigation happens, and the bundle is dropped.
                        val sectionShows = podcastCategoryModel.sectionShowsAddOn ?: return@setOnClickListener
                        // The items are stored before navigating, under the same "PODCASTS" key
                        // that items_key passes on, so the destination can look them up.
                        ViewAllRepository.setItems(
                            "PODCASTS",
                            SearchModelConverter.convertPodcastToSearchDynamicModel(sectionShows)
                        )
                        navController.navigate(R.id.action_podcast_to_seeall, b)
                    }

                    // The spacer shows only below the last row. With itemCount 5, position 4 gives
                    // 5 == 5 and VISIBLE, while position 2 gives GONE. This is worked out only at
                    // bind time.
                    itemHorSpacer.visibility = if (itemCount != (absoluteAdapterPosition + 1)) View.GONE else View.VISIBLE
                }
            }
        }
}
