/*
 * Shows a searchable list of stations or episodes with tap and long-press callbacks. initAdapter
 * shows the items in the given order and keeps a second copy sorted by lastPlayed, newest first.
 * filterAdapter and resetAdapter rebuild the shown list from that sorted copy. Each row prefers
 * live now-playing metadata and otherwise builds a subtitle from call sign, author or formats.
 * Each row also asks the hosting MainActivity whether its station is the one playing, to show play
 * state; bind casts the view context to MainActivity, so the list must be hosted there.
 */
package com.miravo.cfr.newUI.tab_home.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemMyFavBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationMarketModel
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import java.util.Locale

/**
 * When isHideEpisodeSpacer is true, the bottom spacer keeps the visibility it was inflated with.
 */
class ViewAllAdapter(val isHideEpisodeSpacer: Boolean = false) :
    RecyclerView.Adapter<ViewAllAdapter.ViewAllViewHolder>() {
    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }
    private var onItemLongClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemLongClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemLongClicked = listener }
    /**
     * Rows are drawn from this list, which initAdapter, filterAdapter and removeItem replace or
     * change.
     */
    var adapterItems = mutableListOf<SearchDynamicModel>()
    /**
     * Source list for filtering, sorted by lastPlayed with the newest first.
     */
    private var fullStationList = mutableListOf<SearchDynamicModel>()

    fun initAdapter(items: List<SearchDynamicModel>) {
        adapterItems = items.toMutableList()
        // After any filter or reset, the order changes from the given one to most recently played.
        // For example, items with lastPlayed 1, 3, 2 show in that order until a reset, then as 3,
        // 2, 1.
        fullStationList = adapterItems.sortedByDescending { it.lastPlayed }.toMutableList()
        notifyDataSetChanged()
    }

    fun updateWhatsOnLive(whatsOnLive: WhatsOnLive) {
        // Finds the first row whose url contains the mount name, ignoring case; a null mount name
        // matches nothing. Rebinding that row makes bind read WhatsOnLive again.
        val itemToUpdate =
            adapterItems.indexOfFirst {
                whatsOnLive.mountName?.let { mName ->
                    it.url.contains(
                        mName,
                        true,
                    )
                } == true
            }
        if (itemToUpdate != -1) {
            notifyItemChanged(itemToUpdate)
        }
    }

    private fun getSubTitle(model: SearchDynamicModel): String {
        // Items with a call sign show "callSign stationFormat | info", where info comes from
        // StationFormatListUtil, so call sign "K1" with format "Rock" starts "K1 Rock | ".
        // Otherwise the author is shown, or the formats if the author is empty.
        return when {
            model.callSign.isNotEmpty() -> {
                val station = SearchModelConverter.convertToStationModel(model)
                val formatListUtil = StationFormatListUtil()

                "${model.callSign} " +
                    "${model.stationFormat} | ${formatListUtil.stationInfo(station)}"
            }
            model.author.isNotEmpty() -> {
                model.author
            }
            else -> {
                model.formats
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewAllViewHolder {
        val binding = ItemMyFavBinding.inflate(LayoutInflater.from(parent.context))
        return ViewAllViewHolder(binding, isHideEpisodeSpacer)
    }

    override fun getItemCount(): Int = adapterItems.size

    override fun onBindViewHolder(
        holder: ViewAllViewHolder,
        position: Int,
    ) {
        val station = adapterItems[position]
        // True only for the final row, which controls the bottom spacer.
        val isLastEpisode = position + 1 == adapterItems.size
        holder.bind(station, isLastEpisode)
    }

    fun resetAdapter() {
        filterAdapter("")
    }

    fun filterAdapter(phrase: String) {
        // An item matches when the phrase is a case-insensitive substring of its title, author,
        // callSign, stationFormat, feedType or any market name, so "rock" matches the format
        // "Classic Rock". An empty phrase shows the whole sorted list.
        val filteredList =
            if (phrase.isNotEmpty()) {
                fullStationList
                    .filter { item ->
                        item.title.lowerCase().contains(phrase.lowerCase()) ||
                            item.author.lowerCase().contains(phrase.lowerCase()) ||
                            item.callSign.lowerCase().contains(phrase.lowerCase()) ||
                            item.stationFormat.lowerCase().contains(phrase.lowerCase()) ||
                            item.feedType.lowerCase().contains(phrase.lowerCase()) ||
                            checkMarkets(phrase, item.markets)
                    }.toMutableList()
            } else {
                fullStationList
            }
        adapterItems = filteredList
        notifyDataSetChanged()
    }

    private fun String.lowerCase(): String {
        // A fixed English locale keeps case folding the same on every device, for example for the
        // Turkish dotted and dotless i.
        return this.lowercase(Locale("en"))
    }

    private fun checkMarkets(
        phrase: String,
        markets: List<StationMarketModel>,
    ): Boolean {
        val coincidence =
            markets.filter {
                // Market names are trimmed before the compare, but the phrase is not.
                it.name.lowerCase().trim().contains(phrase.lowerCase())
            }
        return coincidence.isNotEmpty()
    }

    private fun getCurrentStationState(
        context: MainActivity,
        station: SearchDynamicModel,
    ): Boolean {
        val currentStation = AppPreferences.GetCurrentStation()
        // All four checks must hold: the stored current station equals the feedCode, the activity
        // is playing that station, playback is on, and it is not paused.
        return currentStation == station.feedCode &&
            context.isPlayingStation(currentStation) &&
            context.isPlaying() && !context.isPaused()
    }

    fun removeItem(id: String) {
        // Removes every row with this id from the shown list, then redraws the whole list.
        adapterItems.removeIf { it.id == id }
        notifyDataSetChanged()
    }

    inner class ViewAllViewHolder(
        val view: ItemMyFavBinding,
        val isHideEpisodeSpacer: Boolean,
    ) : RecyclerView.ViewHolder(view.root) {
        fun bind(
            station: SearchDynamicModel,
            isLastEpisode: Boolean,
        ) {
            val liveInfo = WhatsOnLive.findByUrl(station.url)
            val logo = liveInfo?.imageUrl ?: station.thumbnailUrl
            Glide.with(view.root)
                .load(logo)
                .dontAnimate()
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemImage)
            // Uses the same order as the trending tiles: quoted title, quoted album, then artist,
            // falling back to getSubTitle.
            val subtitle =
                when {
                    liveInfo?.title.isNullOrEmpty().not() -> {
                        "\"${liveInfo?.title}\""
                    }

                    liveInfo?.album.isNullOrEmpty().not() -> {
                        "\"${liveInfo?.album}\""
                    }

                    liveInfo?.artist.isNullOrEmpty().not() -> {
                        liveInfo?.artist.toString()
                    }

                    else -> {
                        getSubTitle(station)
                    }
                }
            view.itemTitle.text = station.title
            Handler(Looper.getMainLooper()).postDelayed({
                view.itemTitle.isSelected = true
            }, 5000)
            view.itemSubTitle.text = subtitle
            // This cast throws if the row is not inflated under MainActivity.
            val context = view.root.context as MainActivity
            val isCurrentStationPlaying = getCurrentStationState(context, station)
            view.itemNextCarrot.visibility = if (isCurrentStationPlaying) View.VISIBLE else View.GONE
            // The pause icon shows while this station plays. The play icon is still set otherwise,
            // but the view is GONE, so it is not seen.
            view.itemNextCarrot.setImageDrawable(
                ResourcesCompat.getDrawable(
                    view.root.context.resources,
                    if (isCurrentStationPlaying) R.drawable.ic_pause_artist else R.drawable.ic_play_artist,
                    null,
                ),
            )
            view.itemImagePlaying.visibility = if (isCurrentStationPlaying) View.VISIBLE else View.GONE
            view.itemImagePlayingBg.visibility = if (isCurrentStationPlaying) View.VISIBLE else View.GONE
            // When spacers are hidden, the spacer visibility is left as inflated.
            if (!this.isHideEpisodeSpacer) {
                view.itemBottomSpacer.visibility = if (isLastEpisode) View.VISIBLE else View.GONE
            }

            view.itemCardview.setOnClickListener {
                onItemClicked?.invoke(station)
            }
            // Returning true consumes the long press, so it does not also fire as a tap.
            view.itemCardview.setOnLongClickListener {
                onItemLongClicked?.invoke(station)
                true
            }
        }
    }
}
