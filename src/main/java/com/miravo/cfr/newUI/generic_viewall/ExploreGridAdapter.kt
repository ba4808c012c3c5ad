/*
 * Drives a grid of station or podcast tiles that a search query can filter. The adapter runs in
 * one of two modes. initAdapter fills the station lists, and initPodcastAdapter fills the podcast
 * lists and sets podcastAdapter. filterAdapter, resetAdapter, getItemCount and onBindViewHolder
 * then pick their list by that flag. Each mode keeps a full list and a visible list: filtering
 * builds a new visible list from the full one, and resetting points the visible list back at the
 * full one. Binding passes each item to setupStationUI or setupPodcastUI, which fill the tile and
 * attach its click action.
 */
package com.miravo.cfr.newUI.generic_viewall

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemStationExploreBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import java.util.Locale

class ExploreGridAdapter : RecyclerView.Adapter<ExploreGridAdapter.GridViewHolder>()
{
    /**
     * Visible station rows. After a filter this is a subset of fullStationList; otherwise it is
     * that same list.
     */
    var adapterItems : List<StationModel> = emptyList()

    /**
     * Only initPodcastAdapter sets this, and nothing in this class clears it, so once podcasts are
     * loaded every later call works in podcast mode.
     */
    var podcastAdapter = false
    var podcastItems : List<PodcastResponse.PodcastShow> = emptyList()

    /**
     * Unfiltered source lists that filterAdapter searches and resetAdapter restores; only the init
     * methods replace them.
     */
    var fullStationList : List<StationModel> = emptyList()
    var fullPodcastList : List<PodcastResponse.PodcastShow> = emptyList()

    /**
     * The visible and full lists start as the same list, so no filter is active after init.
     */
    fun initAdapter(items: List<StationModel>)
    {
        this.adapterItems = items
        this.fullStationList = items

        notifyDataSetChanged()
    }

    fun initPodcastAdapter(items: List<PodcastResponse.PodcastShow>)
    {
        this.podcastAdapter = true
        this.podcastItems = items
        this.fullPodcastList = items

        notifyDataSetChanged()
    }

    /**
     * Case-insensitive substring match: a podcast matches on title or author, a station on name or
     * call sign. For example, the query "Rock" keeps a station named "Classic ROCK 101" because
     * both sides lowercase to contain "rock". A null author is searched as an empty string.
     * Matches keep the order of the full list.
     */
    fun filterAdapter(query: String)
    {
        if(podcastAdapter)
        {
            val searchList = mutableListOf<PodcastResponse.PodcastShow>()
            fullPodcastList.forEach { podcast ->
                if(lowerCase(podcast.podcastTitle).contains(lowerCase(query)) ||
                    lowerCase(podcast.podcastAuthor ?: "").contains(lowerCase(query)))
                {
                    searchList.add(podcast)
                }
            }

            this.podcastItems = searchList
            notifyDataSetChanged()
            return
        }

        val searchList = mutableListOf<StationModel>()
        fullStationList.forEach { station ->
            if(lowerCase(station.name).contains(lowerCase(query)) ||
                    lowerCase(station.callSign).contains(lowerCase(query)))
            {
                searchList.add(station)
            }
        }

        this.adapterItems = searchList
        notifyDataSetChanged()
    }

    /**
     * A fixed English locale keeps the comparison the same on every device, so locale rules such
     * as Turkish dotted and dotless i do not change which items match.
     */
    private fun lowerCase(item: String): String
    {
        return item.lowercase(Locale("en"))
    }

    /**
     * Shows the full list of the current mode again; the fragment calls this when the trimmed
     * query becomes empty.
     */
    fun resetAdapter()
    {
        if(podcastAdapter)
        {
            this.podcastItems = fullPodcastList
            notifyDataSetChanged()
            return
        }

        this.adapterItems = fullStationList
        notifyDataSetChanged()
    }

    /**
     * Runs on every bind, so a recycled tile gets a fresh click listener and a fresh delayed
     * marquee start for its new station.
     */
    fun setupStationUI(itemView: ItemStationExploreBinding, station: StationModel)
    {
        Glide.with(itemView.root)
            .load(station.smallLogoUrl)
            .dontAnimate()
            .placeholder(R.drawable.image_unavailable)
            .error(R.drawable.image_unavailable)
            .into(itemView.itemStationImage)
        itemView.itemStationName.text = station.name
        // A TextView marquee runs only while the view is selected, so clearing selection here
        // stops any scrolling carried over from the tile's previous item until the posted task
        // sets it again 5000 ms later.
        itemView.itemStationName.isSelected = false
        // Start the name's marquee scrolling after a delay
        Handler().postDelayed({
            itemView.itemStationName.isSelected = true
        }, 5000)
        itemView.itemStationDetails.text = "${station.callSign} | ${station.stationFormat}"

        // Tapping the station already stored as current maximizes the player if that station is
        // playing, and otherwise plays it after the canPlayStation check. Tapping any other
        // station stores it as current and plays it, or shows the location-denied dialog with the
        // station name.
        itemView.root.setOnClickListener {
            val currentStation = AppPreferences.GetCurrentStation()
            if(currentStation != null && currentStation == station.feedCode)
            {
                // Each cast requires the view's context to be MainActivity; any other host throws
                // ClassCastException on tap.
                if((itemView.root.context as MainActivity).isPlayingStation(station.feedCode))
                {
                    (itemView.root.context as MainActivity).maximizePlayer(true)
                }
                else
                {
                    if((itemView.root.context as MainActivity)
                            .canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode) {
                        (itemView.root.context as MainActivity).play(station, EntryPointValue.SEARCH_RESULT)
                    }) {
                        (itemView.root.context as MainActivity)
                            .play(station, EntryPointValue.SEARCH_RESULT)
                    }
                    else
                    {
                        (itemView.root.context as MainActivity)
                            .displayLocationDeniedDialog(station.name)
                    }
                }

                return@setOnClickListener
            }

            if((itemView.root.context as MainActivity)
                    .canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode) {
                        AppPreferences.SetCurrentStation(station.feedCode)
                        (itemView.root.context as MainActivity).play(station, EntryPointValue.SEARCH_RESULT)
                    })
            {
                // Storing the feed code before playback means a later tap on this tile takes the
                // current-station branch above.
                AppPreferences.SetCurrentStation(station.feedCode)
                (itemView.root.context as MainActivity)
                    .play(station, EntryPointValue.SEARCH_RESULT)
            }
            else
            {
                (itemView.root.context as MainActivity)
                    .displayLocationDeniedDialog(station.name)
            }
        }
    }

    /**
     * Uses the same tile layout as stations, but centerInside fits the image inside its view, and
     * the details line shows the author in white.
     */
    fun setupPodcastUI(itemView: ItemStationExploreBinding, podcast: PodcastResponse.PodcastShow)
    {
        Glide.with(itemView.root)
            .load(podcast.podcastImgUrl)
            .dontAnimate()
            .centerInside()
            .placeholder(R.drawable.image_unavailable)
            .error(R.drawable.image_unavailable)
            .into(itemView.itemStationImage)
        itemView.itemStationName.text = podcast.podcastTitle
        itemView.itemStationName.isSelected = false
        // Start the name's marquee scrolling after a delay
        Handler().postDelayed({
            itemView.itemStationName.isSelected = true
        }, 5000)
        itemView.itemStationDetails.text = podcast.podcastAuthor

        itemView.itemStationDetails.setTextColor(
            itemView.itemStationDetails.resources.getColor(
                R.color.color_white, null))

        // Opens the podcast show screen through the controller for nav_host_container. The show is
        // converted to a model and passed under "podcast_key", the same string as
        // ViewAllFragment.PODCAST_KEY.
        itemView.root.setOnClickListener {
            val navController = Navigation
                .findNavController(itemView.root.context as MainActivity, R.id.nav_host_container)

            val bundle = Bundle()
            bundle.putParcelable("podcast_key", ModelConverter().convertPodcastResponseToModel(podcast))

            navController.navigate(R.id.action_viewall_to_podcast_show, bundle)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GridViewHolder(
        ItemStationExploreBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * The list read here must be the one getItemCount sized; both choose it by podcastAdapter.
     */
    override fun onBindViewHolder(holder: GridViewHolder, position: Int)
    {
        if(podcastAdapter)
        {
            holder.bind(podcastItems[position])
        }
        else
        {
            holder.bind(adapterItems[position])
        }
    }

    override fun getItemCount(): Int
    {
        if(podcastAdapter)
        {
            return podcastItems.size
        }

        return adapterItems.size
    }

    /**
     * An inner class, so bind can reach the adapter's setup methods. The bind overload picked by
     * the argument type decides which kind of tile is drawn.
     */
    inner class GridViewHolder(
        val view: ItemStationExploreBinding): RecyclerView.ViewHolder(view.root)
    {
        fun bind(station: StationModel)
        {
            setupStationUI(view, station)
        }

        fun bind(podcast: PodcastResponse.PodcastShow)
        {
            setupPodcastUI(view, podcast)
        }
    }
}
