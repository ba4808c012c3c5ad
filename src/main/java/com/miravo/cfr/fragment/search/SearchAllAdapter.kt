/*
 * Shows search results, both radio stations and podcasts, as cards in a RecyclerView. The host
 * hands a list to initAdapter, and ListAdapter diffs it with DiffCallback, matching rows by id and
 * then by full equality. onBindViewHolder tells ViewHolder.bind whether a row is the last one.
 * bind loads the image with Glide and picks a subtitle from live now-playing data, falling back to
 * getSubTitle. For AMFM rows it also shows play or pause state, read from AppPreferences and the
 * hosting MainActivity. Both click callbacks are read when the click happens, so the host may set
 * them after rows are bound.
 */
package com.miravo.cfr.fragment.search

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemMyFavBinding
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import java.util.Locale
import timber.log.Timber

/**
 * When isHideEpisodeSpacer is true, bind never changes the bottom spacer's visibility, so it keeps
 * whatever state the inflated or recycled view already has.
 */
class SearchAllAdapter(
    val isHideEpisodeSpacer: Boolean = false
) : ListAdapter<SearchDynamicModel, SearchAllAdapter.ViewHolder>(DiffCallback()) {

    /**
     * This allows us to set click events from the host activity/fragment to any click event in
     * this ViewHolder.
     */
    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    /**
     * Passing null removes the listener. Bound rows pick up the change on their next click without
     * being rebound.
     */
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }
    var onItemLongClicked: ((SearchDynamicModel) -> Unit)? = null

    private val US_ENGLISH_LOCALE: Locale = Locale.US
    val TAG :String ="SearchAllAdapter"


      /**
       * submitList diffs the new list against the current one with DiffCallback and updates only
       * the rows that changed.
       */
      fun initAdapter(items: List<SearchDynamicModel>) {
          Timber.tag(TAG).d("initAdapter")
        submitList(items)
    }

    /**
     * Picks the subtitle by which field is non-empty: callSign marks a radio station, then author,
     * then formats. For example, callSign "KXYZ" with stationFormat "FM" gives "Radio | KXYZ FM |
     * " followed by the text from StationFormatListUtil for the converted station model.
     */
    private fun getSubTitle(data: SearchDynamicModel): String {
        if (data.callSign.isNotEmpty()) {
            val room = SearchModelConverter.convertToStationModel(data)
            val format = StationFormatListUtil().stationInfo(room)
           return  "Radio" + " | " + data.callSign + " " + data.stationFormat + " | " + format
        }
       else if (data.author.isNotEmpty()) {
           return "Podcast" + " | " + data.author
        }
       else{
           // Reached when both callSign and author are empty. An empty formats value still yields
           // "Podcast | ".
           return "Podcast" + " | " + data.formats
       }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = ItemMyFavBinding.inflate(inflater, parent, false)
            return ViewHolder(view,isHideEpisodeSpacer)
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the final row gets true. With itemCount 5, position 4 gives 4 + 1 == 5.
        val isLastEpisode = (position + 1) == itemCount
       holder.bind(getItem(position), isLastEpisode)
    }

    /**
     * Compares the current station with the passed in station's feed code. In addition it checks if the
     * current station is playing / paused.
     *
     * @param station
     * @return Boolean indicator of if passed in station is playing or not
     */
    private fun getCurrentStationState(context: MainActivity, station: SearchDynamicModel): Boolean {
        // Returns true only when three things hold: the stored current station equals this row's
        // feedCode, the activity reports that station as playing, and it is not paused. A null
        // stored station is passed to isPlayingStation as an empty string.
        val currentStation = AppPreferences.GetCurrentStation()
        val isStationMatch = currentStation == station.feedCode
        val isCurrentlyPlaying = context.isPlayingStation(currentStation.orEmpty()) && context.isPlaying()
        val isPaused = context.isPaused()
        val isPlaying = isStationMatch && isCurrentlyPlaying && !isPaused
        return isPlaying
    }


    private class DiffCallback : DiffUtil.ItemCallback<SearchDynamicModel>() {

        /**
         * Items are the same if their ids match.
         */
        override fun areItemsTheSame(
            oldItem: SearchDynamicModel,
            newItem: SearchDynamicModel
        ): Boolean =
            oldItem.id == newItem.id

        /**
         * Once items have been confirmed to be the same, checks to see if the content has changed.
         */
        override fun areContentsTheSame(
            oldItem: SearchDynamicModel,
            newItem: SearchDynamicModel
        ): Boolean =
            oldItem == newItem

    }

    /**
     * Custom ViewHolder containing view and data bindings.
     */
    inner class ViewHolder( val view: ItemMyFavBinding,val isHideEpisodeSpacer:Boolean) :
        RecyclerView.ViewHolder(view.root)  {


        /**
         * Every branch below sets the icon, its tint and both playing overlays. Holders are
         * recycled, so state left by an earlier row would otherwise show on this one.
         */
        fun bind(station: SearchDynamicModel, lastEpisode: Boolean) {

            // Debug logging runs only for the row at adapter position 0.
            if (absoluteAdapterPosition == 0) {
                Timber.tag(TAG).d("data "+station)
                Timber.tag(TAG).d("genere "+station.genresListInStr)
            }

            with(view) {

                // Live metadata is looked up by the station's url. Its image, when present, takes
                // priority over the result's thumbnail.
                val nowPlaying = WhatsOnLive.findByUrl(station.url)
               var url = if(nowPlaying?.imageUrl != null)  nowPlaying?.imageUrl else station.thumbnailUrl
                // Any exception thrown while starting the Glide load is swallowed.
                // image_unavailable shows while loading and when the load fails.
                try {
                    Glide.with(root)
                        .load(url)
                        .dontAnimate()
                        .placeholder(R.drawable.image_unavailable)
                        .error(R.drawable.image_unavailable)
                        .into(itemImage)
                } catch (e: Exception) {
                }

                // Subtitle priority is the quoted live title, then the quoted album, then the
                // unquoted artist, then getSubTitle. For example, an empty title with album "Blue"
                // gives "\"Blue\"".
                var str = if(nowPlaying?.title.isNullOrEmpty().not())  "\"${nowPlaying?.title}\"" else if (nowPlaying?.album.isNullOrEmpty().not()) "\"${nowPlaying?.album}\"" else if (nowPlaying?.artist.isNullOrEmpty().not()) nowPlaying?.artist else getSubTitle(station)
                itemTitle.text = station.title
                itemTitle.isSelected = true
                itemSubTitle.text = str

                // The tint and color filter are cleared so the play and pause drawables show their
                // own colors after a recycled non-AMFM row tinted the icon. The row's context must
                // be a MainActivity for the cast below.
                if (station.filterId == SearchFragment.AMFM) {
                    ImageViewCompat.setImageTintList(itemNextCarrot, null)
                    itemNextCarrot.clearColorFilter()
                    val isPlaying = getCurrentStationState(
                        view.root.context as MainActivity,
                        station
                    )
                    itemNextCarrot.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            view.root.context.resources,
                            when {
                                isPlaying -> R.drawable.ic_pause_artist
                                else -> R.drawable.ic_play_artist
                            },
                            null
                        )
                    )
                    itemImagePlaying.visibility = when {
                        isPlaying -> View.VISIBLE
                        else -> View.GONE
                    }
                    itemImagePlayingBg.visibility = when {
                        isPlaying -> View.VISIBLE
                        else -> View.GONE
                    }
                } else {

                    // Non-AMFM rows show a purple-tinted chevron and never show the playing
                    // overlays.
                    ImageViewCompat.setImageTintList(
                        itemNextCarrot,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                itemNextCarrot.context,
                                R.color.primary_purple
                            )
                        )
                    )
                    itemNextCarrot.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            view.root.context.resources,
                            R.drawable.ic_next_carrot,
                            null
                        )
                    )
                    itemImagePlaying.visibility = View.GONE
                    itemImagePlayingBg.visibility = View.GONE
                }
                // Show the bottom spacer only below the last item.
                if (isHideEpisodeSpacer.not()) {
                    // Rows other than the last set the spacer to GONE, so a holder recycled from
                    // the last row does not keep it visible.
                    itemBottomSpacer.visibility = if (lastEpisode) View.VISIBLE else View.GONE
                }
                // Listen for a click on an item and propagate it back to the host activity/fragment.
                itemCardview.setOnClickListener {
                    // The callback is read when the click happens, not when the row is bound.
                    onItemClicked?.invoke(station)
                }

                itemCardview.setOnLongClickListener{
                    onItemLongClicked?.invoke(station)
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire.
                    return@setOnLongClickListener true
                }


            }
        }
    }
}
