/*
 * Lists radio station search results through a ListAdapter, which diffs each submitted list with
 * StationDiffCallback. A row is marked playing, with a pause icon and a playing overlay, when its
 * feedCode equals the id given to setCurrentStationId and MainActivity reports that station
 * playing and not paused. setCurrentStationId does not rebind anything, so shown rows change only
 * when they are bound again. Clicks report the station and its adapter position.
 */
package com.miravo.cfr.fragment.search

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemSearchStationBinding
import java.util.Locale

class OptimizedStationAdapter : ListAdapter<SearchDynamicModel, OptimizedStationAdapter.ViewHolder>(StationDiffCallback) {

    private var onItemClicked: ((SearchDynamicModel, Int) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel, Int) -> Unit)?) { onItemClicked = listener }
    private var currentStationId: String? = null
    fun setCurrentStationId(id: String?) { currentStationId = id }

    private val US_ENGLISH_LOCALE = Locale("en-us")

    fun initAdapter(items: List<SearchDynamicModel>) {
        // ListAdapter ignores a submit of the very list instance it already holds, so callers need
        // a new list to trigger a diff.
        submitList(items)
    }
    private fun isStationPlaying(context: MainActivity,station:SearchDynamicModel):Boolean{
        // The null check runs first, so the later !! on currentStationId cannot throw.
        return currentStationId != null
                && currentStationId == station.feedCode
                && context.isPlayingStation(currentStationId!!)
                && context.isPlaying()
                && !context.isPaused()
    }

    inner class ViewHolder(private val binding: ItemSearchStationBinding) :
        RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("DefaultLocale", "SetTextI18n")
        fun bind(station: SearchDynamicModel, position: Int) {
            binding.itemTitle.text = station.title
            // Selecting the title at once lets a marquee title scroll.
            binding.itemTitle.isSelected = true

            binding.itemSubTitle.text = "Radio | ${station.callSign} | ${station.stationFormat}"

            Glide.with(binding.root)
                .load(station.thumbnailUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(binding.itemImage)

            val isCurrent= isStationPlaying(binding.root.context as MainActivity,station)
            if (isCurrent){
                // The trailing icon switches to pause for the playing station and play for every
                // other row.
                binding.itemNextCarrot.setImageDrawable(ResourcesCompat.getDrawable(binding.root.context.resources, R.drawable.ic_pause_artist, null))
            }else{
                binding.itemNextCarrot.setImageDrawable(ResourcesCompat.getDrawable(binding.root.context.resources, R.drawable.ic_play_artist, null))
            }

            binding.itemImagePlaying.isVisible = isCurrent
            binding.itemImagePlayingBg.isVisible = isCurrent


            binding.itemCardview.setOnClickListener {
                // The position is read when the click happens, so it reflects moves since binding,
                // and it is -1 (NO_POSITION) if the row was removed.
                onItemClicked?.invoke(station, absoluteAdapterPosition)
            }

            // The spacer shows only under the last row, for example position 4 when the list holds
            // 5 items.
            binding.itemBottomSpacer.isVisible = position == (currentList.size - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent but not attaching applies the item's layout parameters, and
        // RecyclerView adds the view itself.
        val binding = ItemSearchStationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val log = getItem(position)
        holder.bind(log,position)
    }
}
