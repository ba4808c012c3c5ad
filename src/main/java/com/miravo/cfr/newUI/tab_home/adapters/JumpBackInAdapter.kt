/*
 * Keeps a deduplicated list of recently played items, newest first, capped at six, and binds each
 * item to a card with artwork, a scrolling title and a station or author subtitle. updateAdapter
 * merges new items into the current list, collapses equal entries to the one with the latest
 * lastPlayed, sorts and truncates. updateWhatsOnLive rebinds the card whose url contains the live
 * mount name, so bind picks up live artwork through WhatsOnLive.findByUrl. Taps go to the listener
 * set through setOnItemClicked.
 */
package com.miravo.cfr.newUI.tab_home.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemHomeJumpinBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import com.miravo.clip.utility.General
import com.google.gson.Gson

class JumpBackInAdapter : ListAdapter<SearchDynamicModel, JumpBackInAdapter.JumpBackInViewHolder>(DiffCallback) {

    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }

    /**
     * Example: current [A(t=5)] plus items [A(t=9), B(t=7)] gives groups A:[5,9] and B:[7], which
     * become [A(9), B(7)]; the result is then cut to MAX_ITEMS.
     */
    fun updateAdapter(items: List<SearchDynamicModel>) {
        val currentList = currentList
        val updatedList = removeDups(currentList + items)
        submitList(updatedList.take(MAX_ITEMS))
    }

    /**
     * Two models count as duplicates only when filterId, id and title all match; this is stricter
     * than DiffCallback, which compares id alone.
     */
    private fun sameModel(model1: SearchDynamicModel, model2: SearchDynamicModel) = model1.filterId == model2.filterId && model1.id == model2.id && model1.title == model2.title

    // Keeps the most recently played entry of each group of equal models, newest first
    private fun removeDups(models: List<SearchDynamicModel>): List<SearchDynamicModel> {
        // The key is the first model in the list that equals this one, so all mutually equal
        // models share one key.
        val groupedModels = models.groupBy { group ->
            models.firstOrNull { sameModel(group, it) }
        }

        // Each group has at least one element, so maxByOrNull returns a value here; a null
        // lastPlayed counts as Long.MIN_VALUE, which sorts undated entries last.
        return groupedModels.map { (_, models) ->
            models.maxByOrNull { it.lastPlayed?: Long.MIN_VALUE }!!
        }.sortedByDescending { it.lastPlayed?: Long.MIN_VALUE}
    }


    fun updateWhatsOnLive(whatsOnLive: WhatsOnLive) {
        val currentList = currentList
        // A null mountName matches nothing; when no item matches, indexOfFirst returns -1, the
        // same value as RecyclerView.NO_POSITION.
        val index = currentList.indexOfFirst { item ->
            whatsOnLive.mountName?.let { item.url.contains(it, ignoreCase = true) } ?: false
        }
        if (index != RecyclerView.NO_POSITION) {
            // Only the first matching card is rebound, which reruns the live artwork lookup in
            // bind.
            notifyItemChanged(index)
        }

    }


    inner class JumpBackInViewHolder(val view: ItemHomeJumpinBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(item: SearchDynamicModel, position: Int) {
            // Live artwork found for the item's url takes precedence over the stored thumbnail.
            val url = WhatsOnLive.findByUrl(item.url)?.imageUrl ?: item.thumbnailUrl
            Glide.with(view.root)
                .load(url)
                .dontAnimate()
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(view.itemImage)
            var stationInfo = getSubTitle(item)
            view.itemTitle.text = item.title.trim()
            // The title is marked selected after 5000 ms on the main thread; a TextView with
            // marquee ellipsizing scrolls only while it is selected.
            Handler(Looper.getMainLooper())
                .postDelayed(Runnable { view.itemTitle.setSelected(true) }, 5000)
            view.itemSubTitle.text = stationInfo
            view.itemCardview.setOnClickListener {
                onItemClicked?.invoke(item)
            }
        }
    }

    /**
     * Example: callSign "K1" and title "K1 Radio" with a blank stationFormat gives genresListInStr
     * with everything except letters, digits and spaces removed; " | info" is appended when the
     * station info differs from stationFormat.
     */
    private fun getSubTitle(model: SearchDynamicModel): String {
        General.Log.d("_data_____________________________,${Gson().toJson(model)}")
        return if (model.callSign.isNotEmpty()) {
            val stationModel = SearchModelConverter.convertToStationModel(model)
            val sl =
                StationFormatListUtil().stationInfo(stationModel).takeIf { model.stationFormat != it }
            if (model.title.contains(model.callSign)) {
                model.stationFormat.trim()
                    .ifEmpty { model.genresListInStr.replace(Regex("[^A-Za-z0-9 ]"), "") } + (if (sl != null) " | $sl" else "")
            } else {
                model.callSign + " " + model.stationFormat.trim() + (if (sl != null) " | $sl" else "")
            }
        } else {
            // Items without a callSign show author, or formats when author is empty.
            model.author.ifEmpty { model.formats }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JumpBackInViewHolder {
        return JumpBackInViewHolder(
            ItemHomeJumpinBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: JumpBackInViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    companion object {
        private const val MAX_ITEMS = 6

        val DiffCallback = object : DiffUtil.ItemCallback<SearchDynamicModel>() {
            override fun areItemsTheSame(
                oldItem: SearchDynamicModel, newItem: SearchDynamicModel
            ): Boolean {
                // Identity is id alone, so an item replayed with a new lastPlayed is animated as a
                // change to the same item.
                return oldItem.id == newItem.id
            }


            override fun areContentsTheSame(
                oldItem: SearchDynamicModel, newItem: SearchDynamicModel
            ): Boolean {
                return oldItem == newItem
            }
        }

    }
}
