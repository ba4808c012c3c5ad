/*
 * Shows at most five stations of one group in a horizontal list, each with its logo, its name, and
 * its call sign with format. The parent adapter sets the list through initAdapter, which redraws
 * every row. A click on a row either reopens the player or starts playback through the hosting
 * MainActivity, and records the station as current in preferences.
 */
package com.miravo.cfr.fragment.home.tab_home.adapters

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue

class HomeStationHorAdapter() :
    RecyclerView.Adapter<HomeStationHorAdapter.ExploreStationViewHolder>() {

    companion object {
        const val maxHorItems: Int = 5
    }

    var stationList: List<StationModel> = emptyList()

    fun initAdapter(items: List<StationModel>) {
        stationList = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ExploreStationViewHolder {
        val binding = ItemStationExploreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ExploreStationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ExploreStationViewHolder, position: Int) {
        holder.bind(stationList[position], position == 0)
    }

    override fun getItemCount(): Int {
        // Caps the rows at maxHorItems: 8 stations yield 5 rows and 3 yield 3. Stations beyond the
        // cap stay in stationList but are never bound.
        return if (stationList.size > maxHorItems) {
            maxHorItems
        } else {
            stationList.size
        }
    }

    inner class ExploreStationViewHolder(val view: ItemStationExploreBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(station: StationModel, firstItem: Boolean) {
            // The spacer shows only on the first item, which gives the row a leading gap.
            view.itemSpacer.visibility = if (firstItem) View.VISIBLE else View.GONE
            Glide.with(view.root).load(station.smallLogoUrl).placeholder(R.drawable.image_unavailable).error(R.drawable.image_unavailable).into(view.itemStationImage)
            view.itemStationName.text = station.name
            // Selects the name view five seconds after each bind.
            Handler().postDelayed({ view.itemStationName.isSelected = true }, 5000)
            view.itemStationDetails.text = "${station.callSign } | ${station.stationFormat}"

            view.root.setOnClickListener {
                // If this station is already the stored current one, the player is maximized when
                // it is playing and playback restarts otherwise. A different station is stored as
                // current before it plays. The context cast requires the list to live inside
                // MainActivity.
                if (AppPreferences.GetCurrentStation() != null && AppPreferences.GetCurrentStation() == station.feedCode) {
                    val mainActivity = view.root.context as MainActivity
                    if (mainActivity.isPlayingStation(station.feedCode)) {
                        mainActivity.maximizePlayer(true)
                    } else {
                        mainActivity.play(station, EntryPointValue.RADIO_TAB)
                    }
                } else {
                    AppPreferences.SetCurrentStation(station.feedCode)
                    val mainActivity = view.root.context as MainActivity
                    mainActivity.play(station, EntryPointValue.RADIO_TAB)
                }
                return@setOnClickListener
            }
        }
    }
}
