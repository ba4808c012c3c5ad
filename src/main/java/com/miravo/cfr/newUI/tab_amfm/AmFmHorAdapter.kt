/*
 * Lists at most five stations side by side for one genre row, loading each logo with Glide and
 * giving the first cell a leading spacer. A tap on the station already stored as current in
 * AppPreferences either opens the player or plays it again. A tap on any other station first asks
 * MainActivity whether it may be played, then records and plays it, or shows a location-denied
 * dialog.
 */
package com.miravo.cfr.newUI.tab_amfm

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue

class AmFmHorAdapter :
    ListAdapter<StationModel, AmFmHorAdapter.AmFmHorViewHolder>(AmFmHorDiffCallback()) {

    private val maxHorItems = 5

    fun initAdapter(items: List<StationModel>) {
        // take returns the whole list when it holds five or fewer stations, so shorter groups are
        // shown unchanged.
        val horItems = items.take(maxHorItems)
        submitList(horItems)
    }

    inner class AmFmHorViewHolder(val view: ItemStationExploreBinding) : RecyclerView.ViewHolder(view.root) {
        fun bind(station: StationModel, firstItem: Boolean) {
            // Only position 0 shows the spacer, as passed in by onBindViewHolder.
            view.itemSpacer.visibility = if (firstItem) View.VISIBLE else View.GONE

            // The same image covers both the loading time and a failed load.
            Glide.with(view.root)
                .load(station.smallLogoUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemStationImage)

            view.itemStationName.text = station.name

            // Start the marquee after a delay
            Handler().postDelayed({ view.itemStationName.isSelected = true }, 5000)

            // These views are reset on each bind because the holder may be recycled from another
            // station.
            view.itemStationDetails.text = ""
            view.itemStationDetails.visibility = View.GONE

            view.root.setOnClickListener {
                val currentStation = AppPreferences.GetCurrentStation()
                // For the stored current station, an active stream only expands the player;
                // otherwise play is called again.
                if (currentStation != null && currentStation == station.feedCode) {
                    if ((view.root.context as MainActivity).isPlayingStation(station.feedCode)) (view.root.context as MainActivity).maximizePlayer(true)
                    else (view.root.context as MainActivity).play(station, EntryPointValue.RADIO_TAB)
                } else {
                    val current = view.root.context as MainActivity
                    // Allowed countries are joined with the default ", " separator, or become an
                    // empty string when absent, and canPlayStation also receives a lambda that
                    // records and plays the station.
                    if (current.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode) {
                            AppPreferences.SetCurrentStation(station.feedCode)
                            (view.root.context as MainActivity).play(station, EntryPointValue.RADIO_TAB)
                        }) {
                        AppPreferences.SetCurrentStation(station.feedCode)
                        (view.root.context as MainActivity).play(station, EntryPointValue.RADIO_TAB)
                    } else (view.root.context as MainActivity).displayLocationDeniedDialog(station.name)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmFmHorViewHolder {
        val binding = ItemStationExploreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AmFmHorViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AmFmHorViewHolder, position: Int) {
        val itemData = getItem(position)
        holder.bind(itemData, position == 0)
    }
}
