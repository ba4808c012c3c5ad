/*
 * Builds a vertical list of station groups. Each row shows the group's genre, a horizontal
 * HomeStationHorAdapter of its stations sorted by name, and a see-all button. initAdapter replaces
 * the groups and either animates the refresh or redraws plainly. Each bind creates a fresh child
 * adapter and stores it in horAdapter, so that field refers to the row bound last.
 */
package com.miravo.cfr.fragment.home.tab_home.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemHorStationsBinding
import com.miravo.cfr.utility.database.models.StationModel

class HomeStationVertAdapter() :
    RecyclerView.Adapter<HomeStationVertAdapter.ExploreViewHolder>() {

    var adapterItems: List<List<StationModel>> = emptyList()
    lateinit var horAdapter: HomeStationHorAdapter

    fun initAdapter(items: List<List<StationModel>>, recyclerView: RecyclerView, animate: Boolean) {
        adapterItems = items
        if(animate){
            refreshAdapter(recyclerView)
        } else {
            notifyDataSetChanged()
        }
    }
    /**
     * The layout animation is set before notifying and scheduled after it, so the next layout pass
     * animates the newly bound rows.
     */
    private fun refreshAdapter(recyclerView: RecyclerView) {
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(
            recyclerView.context,
            R.anim.recyclerview_grid_anim_slide
        )
        notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ExploreViewHolder {
        val binding = ItemHorStationsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ExploreViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ExploreViewHolder, position: Int) {
        holder.bind(adapterItems[position])
    }

    override fun getItemCount(): Int {
        // Both branches yield the list size, and an empty list gives 0.
        if (adapterItems.isEmpty())
            return 0
        else
            return adapterItems.size
    }

    inner class ExploreViewHolder(val view: ItemHorStationsBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(stations: List<StationModel>) {
            // Each group must be non-empty, because first() throws NoSuchElementException on an
            // empty list. The first station's genre titles the row.
            view.itemHorTitle.text = stations.first().stationGenre

            view.itemHorRecyclerview.layoutManager = LinearLayoutManager(view.itemHorRecyclerview.context, LinearLayoutManager.HORIZONTAL, false)
            horAdapter = HomeStationHorAdapter().apply {
                initAdapter(stations.toMutableList().sortedBy { it.name }.toList())
            }
            view.itemHorRecyclerview.adapter = horAdapter

            view.itemHorSeeallBtn.setOnClickListener {
                val mainActivity = itemView.context as MainActivity
                val controller = Navigation.findNavController(mainActivity, R.id.nav_host_container)
                val bundle = Bundle()
                // Passes the group unsorted, under "key", to the view-all destination. Navigation
                // needs MainActivity hosting nav_host_container.
                bundle.putParcelableArrayList("key", ArrayList(stations))
                controller.navigate(R.id.action_explore_to_viewall, bundle)
            }

            // Only the last row shows the bottom spacer: with 4 groups, position 3 gives 4 == 3 +
            // 1.
            if (adapterItems.size == absoluteAdapterPosition + 1) {
                view.itemHorSpacer.visibility = View.VISIBLE
            } else {
               view.itemHorSpacer.visibility = View.GONE
            }
        }
    }

}
