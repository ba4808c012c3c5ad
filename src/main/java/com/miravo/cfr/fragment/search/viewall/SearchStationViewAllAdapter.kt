/*
 * Shows radio station search results through a ListAdapter, so each new list is diffed against the
 * old one with StationDiffCallback instead of redrawing every row. initAdapter sets
 * fullStationList as the source. filterAdapter and resetAdapter then submit a filtered copy, the
 * whole source or nothing, depending on the phrase and the showWhenQueryEmpty flag. Each row asks
 * MainActivity whether its station is the one now playing, which picks the play or pause icon and
 * the playing overlay. notifyItem redraws the old and new playing rows, and onCurrentListChanged
 * keeps the bottom spacer on the last row.
 */
package com.miravo.cfr.fragment.search.viewall

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemSearchStationBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.StationDiffCallback
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationMarketModel
import java.util.Locale

class SearchStationViewAllAdapter: ListAdapter<SearchDynamicModel, SearchStationViewAllAdapter.SearchViewAllViewHolder>(StationDiffCallback) {

    private var onItemClicked: ((SearchDynamicModel, Int) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel, Int) -> Unit)?) { onItemClicked = listener }

    private var fullStationList: List<SearchDynamicModel> = emptyList()

    /**
     * The adapter position last passed to notifyItem; -1 means no position has been recorded yet.
     */
    private var previousPosition = -1

    /**
     * A fixed locale is used for both the query and the station fields, so case folding does not
     * follow the device locale.
     */
    private val US_ENGLISH_LOCALE = Locale("en-us")

    /**
     * Stores the source list. With showWhenQueryEmpty false the visible list starts empty until a
     * phrase is filtered.
     */
    fun initAdapter(items: List<SearchDynamicModel>, showWhenQueryEmpty: Boolean = false) {
        fullStationList = items
        val list = if (showWhenQueryEmpty) items else emptyList()
        submitList(list)
    }

    fun resetAdapter(showWhenQueryEmpty: Boolean = false) {
        val list = if (showWhenQueryEmpty) fullStationList else emptyList()
        submitList(list)
    }

    /**
     * The query is lowercased once and compared with the lowercased title, call sign, format, feed
     * type and market names; for example "rock" keeps a station whose stationFormat is "Classic
     * Rock". An empty phrase shows the whole source or nothing, according to showWhenQueryEmpty.
     */
    fun filterAdapter(phrase: String, showWhenQueryEmpty: Boolean = false) {
        val list = if (phrase.isEmpty()) {
            if (showWhenQueryEmpty) {
                fullStationList
            } else {
                emptyList()
            }
        } else {
            val query = phrase.lowercase(US_ENGLISH_LOCALE)
            fullStationList.filter { station ->
                station.title.lowercase(US_ENGLISH_LOCALE).contains(query) ||
                station.callSign.lowercase(US_ENGLISH_LOCALE).contains(query) ||
                station.stationFormat.lowercase(US_ENGLISH_LOCALE).contains(query) ||
                station.feedType.lowercase(US_ENGLISH_LOCALE).contains(query) ||
                checkMarkets(query, station.markets)
            }
        }
        submitList(list)
    }

    /**
     * Redraws the row that was playing and the row now playing. For example, notifyItem(3) redraws
     * row 3; a later notifyItem(5) redraws rows 3 and 5 and leaves previousPosition at 5.
     */
    fun notifyItem(current: Int) {
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition)
            notifyItemChanged(current)
        } else {
            notifyItemChanged(current)
        }
        previousPosition = current
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchViewAllViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SearchViewAllViewHolder(ItemSearchStationBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: SearchViewAllViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    // Rebinds the old and new last rows so the bottom spacer follows the end of the list.
    override fun onCurrentListChanged(
        previousList: List<SearchDynamicModel>,
        currentList: List<SearchDynamicModel>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        if (previousList.isNotEmpty()) {
            // indexOf relies on equality, so the old last item is found only if it is still in the
            // new list; -1 means it is gone and needs no redraw.
            val oldLast = currentList.indexOf(previousList.last())
            if (oldLast != -1) notifyItemChanged(oldLast)
        }
        if (currentList.isNotEmpty()) notifyItemChanged(currentList.size - 1)
    }

    /**
     * The caller must already have lowercased phrase; only market names are lowercased here. The
     * method returns on the first market that matches.
     */
    private fun checkMarkets(phrase: String, markets: List<StationMarketModel>): Boolean {
        if (markets.isEmpty()) {
            return false
        }
        markets.forEach {
            if (it.name.lowercase(US_ENGLISH_LOCALE).contains(phrase)) {
                return true
            }
        }
        return false
    }

    private fun getCurrentStationState(
        context: MainActivity,
        station: SearchDynamicModel
    ): Boolean {
        // Returns true only when the saved current station id equals this station's feedCode and
        // the activity reports that station as playing and not paused.
        val currentStationId = AppPreferences.GetCurrentStation()
        return currentStationId == station.feedCode && context.isPlayingStation(
            currentStationId
        ) && context.isPlaying() && !context.isPaused()
    }

    inner class SearchViewAllViewHolder(private val binding: ItemSearchStationBinding):
            RecyclerView.ViewHolder(binding.root) {

                fun bind(station: SearchDynamicModel, position: Int) {
                    binding.itemTitle.text = station.title

                    Handler().postDelayed({
                        binding.itemTitle.isSelected = true
                    }, 5000)

                    binding.itemSubTitle.text = "${station.callSign} | ${station.stationFormat}"
                    Glide.with(binding.root).load(station.thumbnailUrl).placeholder(R.drawable.image_unavailable).error(R.drawable.image_unavailable).into(binding.itemImage)

                    // The row's context must be MainActivity, because this cast is unchecked.
                    val isCurrentlyPlaying = getCurrentStationState(binding.root.context as MainActivity, station)

                    binding.itemNextCarrot.visibility =
                        if (isCurrentlyPlaying) View.VISIBLE else View.GONE
                    binding.itemNextCarrot.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            binding.root.context.resources,
                            if (isCurrentlyPlaying) R.drawable.ic_pause_artist else R.drawable.ic_play_artist,
                            null
                        )
                    )

                    binding.itemImagePlaying.visibility =
                        if (isCurrentlyPlaying) View.VISIBLE else View.GONE
                    binding.itemImagePlayingBg.visibility =
                        if (isCurrentlyPlaying) View.VISIBLE else View.GONE

                    binding.itemCardview.setOnClickListener {
                        // absoluteAdapterPosition is read when the tap happens, so the reported
                        // position reflects the row's place after later diffs rather than where it
                        // was bound.
                        onItemClicked?.invoke(station, absoluteAdapterPosition)
                    }

                    // The position is compared with the size of currentList, so only the final row
                    // gets the spacer; the rebinding in onCurrentListChanged keeps this right when
                    // the list grows or shrinks.
                    binding.itemBottomSpacer.visibility =
                        if (position == currentList.size - 1) View.VISIBLE else View.GONE
                }
        }
}
