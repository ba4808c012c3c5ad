/*
 * A RecyclerView adapter shows search items as cards, filters them by a typed phrase and redraws a
 * card when live now-playing data arrives. initAdapter shows the caller's list and keeps a copy
 * sorted by most recent lastPlayed, and every later filter or reset works from that copy. Each
 * bind looks up live metadata by the item's URL and prefers it over the stored thumbnail and
 * subtitle. Taps and long presses go to listeners that the caller sets.
 */
package com.miravo.cfr.newUI.tab_home.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemPodcastSearchBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationMarketModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import java.util.Locale

class ViewGridAllAdapter(val isHideEpisodeSpacer: Boolean = false) : RecyclerView.Adapter<ViewGridAllAdapter.ViewAllViewHolder>() {

    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }
    var onItemLongClicked: ((SearchDynamicModel) -> Unit)? = null
    var adapterItems: MutableList<SearchDynamicModel> = mutableListOf()
    private var fullStationList: MutableList<SearchDynamicModel> = mutableListOf()
    fun initAdapter(items: MutableList<SearchDynamicModel>) {
        adapterItems = items
        // sortedByDescending builds a new list, so the shown list keeps the caller's order until
        // the first filter or reset.
        fullStationList = items.sortedByDescending { it.lastPlayed }.toMutableList()
        notifyDataSetChanged()
    }

    fun updateWhatsOnLive(whatsOnLive: WhatsOnLive){
        // A missing mount name matches no item
        val pos = adapterItems.indexOfFirst { item ->
            whatsOnLive.mountName?.let { mountName -> item.url.contains(mountName, true) } ?: false
        }
        // Only the first item whose URL contains the mount name (ignoring case) is redrawn; its
        // bind then reads the live data again through WhatsOnLive.findByUrl.
        if(pos != -1){
            notifyItemChanged(pos)
        }
    }

    /**
     * For stations with a call sign, "WXYZ" with format "Rock" and station info "S" gives "WXYZ
     * Rock | S"; otherwise the author is used, then the formats.
     */
    private fun getSubTitle(model: SearchDynamicModel): String? {
        if (model.callSign.isNotEmpty()) {
            val stationModel: StationModel = SearchModelConverter.convertToStationModel(model)
            val stationInfo = StationFormatListUtil().stationInfo(stationModel)
            return model.callSign + " " + model.stationFormat + " | " + stationInfo
        }

        if (model.author.isNotEmpty()) {
            return model.author
        }
        return model.formats
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewAllViewHolder {
        return ViewAllViewHolder(ItemPodcastSearchBinding.inflate(LayoutInflater.from(parent.context)), isHideEpisodeSpacer)
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    override fun onBindViewHolder(holder: ViewAllViewHolder, position: Int) {
        // The flag is true only for the final row: with 5 items, position 4 gives 4 + 1 == 5.
        holder.bind(adapterItems[position], position + 1 == adapterItems.size)
    }

    fun resetAdapter() {
        filterAdapter("")
    }

    fun filterAdapter(phrase: String) {
        // Matching is a case-insensitive substring test on title, author, call sign, station
        // format, feed type or any market name; an empty phrase shows the whole sorted list again.
        adapterItems = if (phrase.isNotEmpty()) {
            fullStationList.filter {
                lowerCase(it.title).contains(lowerCase(phrase), false) ||
                        lowerCase(it.author).contains(lowerCase(phrase), false)|| lowerCase(it.callSign).contains(lowerCase(phrase), false)
                        || lowerCase(it.stationFormat).contains(lowerCase(phrase), false)
                        || lowerCase(it.feedType).contains(lowerCase(phrase), false)
                        || checkMarkets(phrase, it.markets)
            }.toMutableList()

        } else {
            // Here the shown list becomes the same list object as the full list, so a later
            // removeItem changes both.
            fullStationList
        }
        notifyDataSetChanged()
    }

    private fun lowerCase(item: String): String {
        // A fixed English locale keeps lowercasing the same on every device, so letters such as
        // "I" do not change under a Turkish locale.
        return item.lowercase(Locale("en"))
    }

    private fun checkMarkets(phrase: String, markets: List<StationMarketModel>): Boolean {
        // Market names are trimmed before matching, but the phrase is not.
        return markets
            .filter { lowerCase(it.name).trim().contains(lowerCase(phrase), false) }
            .isNotEmpty()
    }

    private fun getCurrentStationState(context: MainActivity, station: SearchDynamicModel):Boolean{
        val feedCode = AppPreferences.GetCurrentStation()
        // This is true only when the saved current station has this item's feed code and the
        // activity reports it playing and not paused.
        return feedCode == station.feedCode && context.isPlayingStation(feedCode) && context.isPlaying() && !context.isPaused()
    }
    fun removeItem(id: String){
        adapterItems.removeIf { it.id == id }
        notifyDataSetChanged()
    }

    inner class ViewAllViewHolder(val view: ItemPodcastSearchBinding, val isHideEpisodeSpacer: Boolean) : RecyclerView.ViewHolder(view.root) {

        fun bind(station: SearchDynamicModel, lastEpisode: Boolean) {

            with(view) {
                val whatsOnLive =WhatsOnLive.findByUrl(station.url)
                Glide.with(this.root)
                    .load(whatsOnLive?.imageUrl ?: station.thumbnailUrl)
                    .dontAnimate()
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(itemPodcastImage)
                // The order is: quoted live title, then quoted album, then unquoted artist, then
                // the stored subtitle.
                val subtitle = if (!whatsOnLive?.title.isNullOrEmpty()){
                    "\"${whatsOnLive?.title}\""
                }else if (!whatsOnLive?.album.isNullOrEmpty()){
                    "\"${whatsOnLive?.album}\""
                }else if (!whatsOnLive?.artist.isNullOrEmpty()){
                    whatsOnLive?.artist
                }else{
                    this@ViewGridAllAdapter.getSubTitle(station)
                }
                itemName.text = station.title
                // Start the marquee on the title after a delay
                Handler(Looper.getMainLooper()).postDelayed({
                    itemName.setSelected(true)
                },5000)

                itemDetails.text = subtitle
                // When the flag is set, the spacer's visibility is left as inflated.
                if(!isHideEpisodeSpacer) {
                    itemBottomSpacer.visibility = if (lastEpisode) View.VISIBLE else View.GONE
                }

                itemPodcastCardview.setOnClickListener {
                    onItemClicked?.invoke(station)
                }

                itemPodcastCardview.setOnLongClickListener {
                    onItemLongClicked?.invoke(station)
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }
        }

    }
}
