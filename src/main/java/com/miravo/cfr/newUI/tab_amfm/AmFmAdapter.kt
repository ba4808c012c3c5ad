/*
 * Shows a vertical list of station groups, each row titled by its first station's genre and
 * holding its own horizontal AmFmHorAdapter. The fragment passes groups in through initAdapter,
 * and AmFmDiffCallback decides which rows changed. Each bind rebuilds the row's inner adapter from
 * a copy of the group sorted by name. The see-all button stores the full, unsorted group in
 * ViewAllRepository before it navigates.
 */
package com.miravo.cfr.newUI.tab_amfm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemHorStationsBinding
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.utility.database.models.StationModel

class AmFmAdapter:
    ListAdapter<List<StationModel>, AmFmAdapter.AmFmViewHolder>(AmFmDiffCallback()) {

    fun initAdapter(items: List<List<StationModel>>, recyclerView: RecyclerView, animate: Boolean) {
        // The commit callback of submitList runs only after the diff has been applied, so the
        // slide-in animation plays over the new rows rather than the old ones.
        if (animate) submitList(items) { playAnimation(recyclerView) } else submitList(items)
    }

    private fun playAnimation(recyclerView: RecyclerView) {
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(recyclerView.context, R.anim.recyclerview_grid_anim_slide)
        recyclerView.scheduleLayoutAnimation()
    }

    /**
     * Refers to the inner adapter of whichever row was bound last; every bind replaces it, and
     * reading it before the first bind throws.
     */
    lateinit var horAdapter: AmFmHorAdapter

    inner class AmFmViewHolder(val view: ItemHorStationsBinding) : RecyclerView.ViewHolder(view.root) {
        fun bind(stations: List<StationModel>, position: Int) {

            // An empty group makes first() throw, so each row needs at least one station.
            view.itemHorTitle.text = stations.first().stationGenre

            val itemHorRecyclerview = view.itemHorRecyclerview
            itemHorRecyclerview.layoutManager = LinearLayoutManager(itemHorRecyclerview.context, RecyclerView.HORIZONTAL, false)
            val horAdapterList: MutableList<StationModel> = stations.toMutableList()
            horAdapter = AmFmHorAdapter()
            // Sorting happens before AmFmHorAdapter keeps its first five, so a group of eight
            // stations shows the five names that come first alphabetically.
            horAdapter.initAdapter(horAdapterList.sortedBy { it.name }.toList())
            itemHorRecyclerview.adapter = horAdapter

            view.itemHorSeeallBtn.setOnClickListener {

                // The binding's context must be MainActivity, or this cast throws.
                val current = view.root.context as MainActivity
                val navGraphMain = Navigation.findNavController(current, R.id.nav_host_container)
                val bundle = Bundle()
                bundle.putString("title", stations.first().stationGenre)
                bundle.putString("screen_name_key", "HOME_SEE_ALL")
                bundle.putString("items_key", "RADIO")
                // The repository is filled under the same "RADIO" key that the bundle carries as
                // items_key, and this happens before navigate is called.
                ViewAllRepository.setItems("RADIO", SearchModelConverter.convertToSearchDynamicModel(stations))
                navGraphMain.navigate(R.id.action_amfm_to_seeall, bundle)
            }

            // Only the last row shows the bottom spacer
            view.itemHorSpacer.visibility = if (itemCount != position + 1) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmFmViewHolder {
        val binding = ItemHorStationsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AmFmViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AmFmViewHolder, position: Int) {
        val itemData = getItem(position)
        holder.bind(itemData, position)
    }
}
