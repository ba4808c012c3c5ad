/*
 * Shows station search results, narrowing a station list first by a text phrase and then by
 * format. adapterItems is the pool the phrase filter works on, while filteredItems is what the
 * list displays, so rows change only after filterFormats or setFilteredItems writes filteredItems.
 * Each row shows the station logo, name, call sign and format, and a tap plays the station or
 * opens the player through MainActivity.
 */
package com.miravo.cfr.fragment.searchtab

import android.annotation.SuppressLint
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.models.StationMarketModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import java.util.Locale
import timber.log.Timber

class StationSearchAdapter : RecyclerView.Adapter<StationSearchAdapter.SearchViewHolder>() {

    private var filteredItems = listOf<StationModel>()
    private var adapterItems = listOf<StationModel>()
    private var filterFormat = ""
    private val US_ENGLISH_LOCALE = Locale("en-us")

    fun getFilteredItems(): List<StationModel> {
        return filteredItems
    }

    fun setFilteredItems(filteredItems: List<StationModel>) {
        this.filteredItems = filteredItems
    }

    /**
     * An empty phrase keeps the whole list in the pool, whereas filterAdapter("") would empty it.
     */
    fun initAdapter(stations: List<StationModel>, searchPhrase: String) {
        adapterItems = stations
        if (searchPhrase.isNotEmpty()) {
            filterAdapter(searchPhrase)
        }
    }

    fun resetAdapter() {
        filterAdapter("")
    }

    /**
     * Each call filters the current pool, not the list given to initAdapter, so successive phrases
     * narrow it further: "rock" then "kx" keeps only stations that matched both.
     */
    fun filterAdapter(phrase: String) {
        adapterItems = if (phrase.isEmpty()) {
            listOf()
        } else {
            val loweredPhrase = phrase.lowercase(US_ENGLISH_LOCALE)
            adapterItems.filter {
                // A station matches when the phrase is a substring of its lowercased name, call
                // sign, format, feed type or any market name.
                it.name.lowercase(US_ENGLISH_LOCALE).contains(loweredPhrase) ||
                        it.callSign.lowercase(US_ENGLISH_LOCALE).contains(loweredPhrase) ||
                        it.stationFormat.lowercase(US_ENGLISH_LOCALE).contains(loweredPhrase) ||
                        it.feedType.lowercase(US_ENGLISH_LOCALE).contains(loweredPhrase) ||
                        checkMarkets(loweredPhrase, it.markets)
            }
        }
        notifyDataSetChanged()
    }

    fun filterFormats(format: String) {
        // An empty format matches every station, because any string contains "", so
        // filterFormats("") shows the whole pool.
        filteredItems = adapterItems.filter {
            it.stationFormat.lowercase(US_ENGLISH_LOCALE).contains(format.lowercase(US_ENGLISH_LOCALE))
        }
        notifyDataSetChanged()
    }

    private fun checkMarkets(phrase: String, markets: List<StationMarketModel>) : Boolean {
        // Market names are trimmed before the check, so surrounding spaces in a name do not affect
        // matching.
        return markets.any { it.name.lowercase(US_ENGLISH_LOCALE).trim().contains(phrase.lowercase(US_ENGLISH_LOCALE)) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = ItemStationExploreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(filteredItems[position])
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    inner class SearchViewHolder(val view: ItemStationExploreBinding) : RecyclerView.ViewHolder(view.root) {
        @SuppressLint("SetTextI18n")
        fun bind(station: StationModel) {
            Glide.with(view.root)
                .load(station.smallLogoUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemStationImage)
            view.itemStationName.text = station.name
            // The delayed call is tied to this view, not to the station, so it still runs on the
            // row if the row is rebound within the 5000 ms.
            Handler().postDelayed({
                view.itemStationName.isSelected = true
            }, 5000)
            view.itemStationDetails.text = station.callSign + " | " + station.stationFormat
            // Tapping the saved current station opens the full player if MainActivity reports it
            // playing and otherwise plays it. Any other station is saved as current, then played.
            // The casts need the row's context to be MainActivity.
            view.root.setOnClickListener {
                val currentStation = AppPreferences.GetCurrentStation()
                if (currentStation != null && currentStation == station.feedCode) {
                    if ((view.root.context as MainActivity).isPlayingStation(station.feedCode)) {
                        (view.root.context as MainActivity).maximizePlayer(true)
                        return@setOnClickListener
                    } else {
                        (view.root.context as MainActivity).play(station, EntryPointValue.SEARCH_RESULT)
                        return@setOnClickListener
                    }
                } else {
                    AppPreferences.SetCurrentStation(station.feedCode)
                    (view.root.context as MainActivity).play(station, EntryPointValue.SEARCH_RESULT)
                }
            }
            // The return value marks the long press as consumed only in debug mode.
            view.root.setOnLongClickListener {
                Timber.wtf("Station Dump -> $station")
                UtilityHelper.isInDebugMode()
            }
            // Long presses are enabled only in debug mode, so the station dump is reachable only
            // there.
            view.root.isLongClickable = UtilityHelper.isInDebugMode()
        }
    }
}
