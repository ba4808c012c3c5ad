/*
 * Shows podcast and station search results as cards, filters them by a typed phrase, and marks the
 * item that is currently playing. initAdapter stores the given list as the visible rows and keeps
 * a copy sorted by lastPlayed, newest first. filterAdapter and resetAdapter rebuild the visible
 * rows from that sorted copy, so the first filter or reset switches the rows to lastPlayed order.
 * Each bind reads WhatsOnLive data by URL and the current station from AppPreferences and
 * MainActivity. updateWhatsOnLive only rebinds the matching row, and clicks go to the registered
 * listeners.
 */
package com.miravo.cfr.fragment.search

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemMyFavBinding
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationMarketModel
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import java.util.Locale

class OptimizedPodcastAdapter(val isHideEpisodeSpacer:Boolean = false) : RecyclerView.Adapter<OptimizedPodcastAdapter.ViewAllViewHolder>() {
    /**
     * Visible rows; initAdapter, filterAdapter and removeItem replace or change this list.
     */
    var adapterItems = mutableListOf<SearchDynamicModel>()
    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }
    var onItemLongClicked: ((SearchDynamicModel) -> Unit)? = null
    /**
     * Source list for filtering: the initAdapter items ordered by lastPlayed, newest first.
     */
    private var fullStationList = mutableListOf<SearchDynamicModel>()

    fun initAdapter(items: List<SearchDynamicModel>) {
        // The cast keeps the caller's list object itself as adapterItems, so removeItem changes
        // that same list.
        this.adapterItems = items as MutableList<SearchDynamicModel>
        this.fullStationList =
            adapterItems.sortedByDescending { it.lastPlayed }.toMutableList()
        notifyDataSetChanged()
    }
    fun updateWhatsOnLive(whatsOnLive: WhatsOnLive) {
        // The mount name is matched as a case-insensitive substring of each URL. A null mountName
        // matches nothing, and only the first match is refreshed, which rebinds it with the new
        // WhatsOnLive data.
        val index = adapterItems.indexOfFirst { whatsOnLive.mountName?.let { it1 ->
            it.url.contains(it1, true)
        } == true }

        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    private fun getSubTitle(model:SearchDynamicModel):String{
        // A non-empty callSign gives the station form with its format and the stationInfo text;
        // otherwise author, for example author "Daily" gives "Podcast | Daily"; otherwise formats.
        return if (model.callSign.isNotEmpty()){
            val station= SearchModelConverter.convertToStationModel(model)
            val time= StationFormatListUtil().stationInfo(station)
            "Podcast | ${model.callSign} ${model.stationFormat} | $time"
        }else if (model.author.isNotEmpty()){
            "Podcast | ${model.author}"
        }else{
            "Podcast | ${model.formats}"
        }
    }

    inner class ViewAllViewHolder(
        val view: ItemMyFavBinding,
        val isHideEpisodeSpacer:Boolean
    ) : RecyclerView.ViewHolder(view.root) {
        fun bind(station: SearchDynamicModel, lastEpisode: Boolean) {
            val whatsOnLive = WhatsOnLive.findByUrl(station.url)
            Glide.with(view.root)
                .load(whatsOnLive?.imageUrl ?: station.thumbnailUrl)
                .dontAnimate()
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemImage)

            // Priority is the live title, then the album, both quoted, then the artist unquoted;
            // with no live data, or all three empty, the podcast subtitle is used.
            val description =
                 if (whatsOnLive?.title.isNullOrEmpty().not()){
                     "\"${whatsOnLive?.title}\""
                 }else if (whatsOnLive?.album.isNullOrEmpty().not()){
                     "\"${whatsOnLive?.album}\""
                 }else if (whatsOnLive?.artist.isNullOrEmpty().not()){
                     whatsOnLive?.artist
                 }else {
                     getSubTitle(station)
                 }

            view.itemTitle.text = station.title
            // Selection, which lets a marquee title scroll, is switched on only after a 5000 ms
            // delay on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                view.itemTitle.isSelected = true
            },5000)
            view.itemSubTitle.text = description

            // The view's context must be a MainActivity, or this cast throws.
            val isCurrent= getCurrentStationState(view.root.context as MainActivity,station)

            view.itemImagePlaying.visibility = if(isCurrent) View.VISIBLE else View.GONE
            view.itemImagePlayingBg.visibility = if(isCurrent) View.VISIBLE else View.GONE
            // When the flag is set, the spacer's visibility is left as the layout or the previous
            // binding set it.
            if (!isHideEpisodeSpacer) {
                view.itemBottomSpacer.visibility = if (lastEpisode) View.VISIBLE else View.GONE
            }

            view.itemCardview.setOnClickListener {
                onItemClicked?.invoke(station)
            }
            view.itemCardview.setOnLongClickListener {
                onItemLongClicked?.invoke(station)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewAllViewHolder {
        // Inflated without a parent, so the inflater does not apply the root's layout_*
        // attributes.
        val view = ItemMyFavBinding.inflate(LayoutInflater.from(parent.context))
        return ViewAllViewHolder(view,isHideEpisodeSpacer)
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    override fun onBindViewHolder(holder: ViewAllViewHolder, position: Int) {
        // Flags the final row, for example position 2 of 3 items.
        val lastSearch = (position + 1) == adapterItems.size
        holder.bind(adapterItems[position], lastSearch)
    }

    fun resetAdapter() {
        filterAdapter("")
    }

    fun filterAdapter(phrase: String) {
        // An empty phrase restores the whole sorted list. Otherwise a row is kept if the phrase is
        // a case-insensitive substring of its title, author, callSign, stationFormat or feedType,
        // or of any market name. For example, "rock" matches the stationFormat "Classic Rock".
        val filteredItems = if (phrase.isNotEmpty()) {
            fullStationList.filter { item ->
                lowerCase(item.title).contains(lowerCase(phrase)) ||
                        lowerCase(item.author).contains(lowerCase(phrase)) ||
                        lowerCase(item.callSign).contains(lowerCase(phrase)) ||
                        lowerCase(item.stationFormat).contains(lowerCase(phrase)) ||
                        lowerCase(item.feedType).contains(lowerCase(phrase)) ||
                        checkMarkets(phrase = phrase, markets = item.markets)
            }.toMutableList()
        } else {
            fullStationList
        }
        adapterItems = filteredItems
        notifyDataSetChanged()
    }

    private fun lowerCase(item: String): String {
        // A fixed English locale keeps the lowercasing the same whatever the device's locale is.
        return item.lowercase(Locale("en"))
    }

    private fun checkMarkets(
        phrase: String,
        markets: List<StationMarketModel>
    ): Boolean {
        // Market names are trimmed before the check; the phrase itself is not.
        return markets.any { lowerCase(it.name).trim().contains(lowerCase(phrase)) }
    }

    private fun getCurrentStationState(context: MainActivity,station: SearchDynamicModel):Boolean{
        // The item shows as playing only if its feedCode is the stored current station and
        // MainActivity reports that station as playing and not paused.
        val currentStationFeedCode = AppPreferences.GetCurrentStation()
        return currentStationFeedCode == station.feedCode && context.isPlayingStation(
            currentStationFeedCode
        ) && context.isPlaying() && !context.isPaused()
    }

    fun removeItem(id: String) {
        // Removes every row with this id and redraws the whole list.
        adapterItems.removeIf { it.id == id }
        notifyDataSetChanged()
    }
}
