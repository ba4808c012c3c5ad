package com.miravo.cfr.fragment.mixer.discovery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemDiscoverArtistBinding
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.clip.audio.DiscoverArtistAudio

/**
 * Rows carry their genre header, so the item list must stay grouped by genre label for headers to
 * appear once per group.
 */
class DiscoveryAdapter() : RecyclerView.Adapter<DiscoveryAdapter.DiscoverArtistViewHolder>(){

    /**
     * Both callbacks are optional; when unset, taps still toggle selection but notify nobody.
     */
    var artistOnClick: ((station: DiscoverArtistResponse.ArtistModel) -> Unit)? = null
    var artistOnChecked: ((station: DiscoverArtistResponse.ArtistModel) -> Unit)? = null
    /**
     * One flag shared by every row, holding the value of whichever row was bound or toggled last.
     */
    var selected = false
    var key: String = ""
    var adapterItems = listOf<DiscoverArtistResponse.ArtistModel>()
    var artistGenreList = hashSetOf<String>()
    var selectedItems = emptyList<String>()
    var subscribed = false

    // initialize the data that is used by the RecyclerView: items sorted by genre label and the set of genre ids
    fun initAdapter(key: String,
                    response: List<DiscoverArtistResponse.ArtistModel>,
                    subscribed: Boolean
    ){
        this.key = key
        // Sorting by label puts equal genres next to each other, which the header check in
        // onBindViewHolder depends on. sortedBy is stable, so artists keep their response order
        // within a genre.
        adapterItems = response.sortedBy { it.stationFormat.label }
        // Several artists can share a genre, so each id appears once in the set.
        artistGenreList = response.map { it.stationFormat.id }.sorted().toHashSet()
        this.subscribed = subscribed

        // load the selected artists and redraw
        refreshAdapter(this.key, subscribed)
    }

    // reloads the selected artists for the key and notifies the adapter that something needs refreshing
    fun refreshAdapter(key: String,
                       subscribed: Boolean
    ){
        // Selection state comes from DiscoverArtistAudio for this key. Every row is rebound
        // because any row's check may have changed.
        selectedItems = DiscoverArtistAudio.GetSelected(key)
        this.subscribed = subscribed
        notifyDataSetChanged()
    }

    // Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
    // This method creates and returns the ViewHolder. It doesn't take into account the actual data, but only the view type.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverArtistViewHolder {

        val binding = ItemDiscoverArtistBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)

        return DiscoverArtistViewHolder(binding)
    }

    // Binds the ViewHolder to its contents & Updates the contents of the ViewHolder to display items at the given position in your RecyclerView.
    override fun onBindViewHolder(holder: DiscoveryAdapter.DiscoverArtistViewHolder, position: Int) {

        // show a header on the first item and wherever the genre label differs from the previous item
        val showHeader = position == 0 || adapterItems[position-1].stationFormat.label != adapterItems[position].stationFormat.label

        // With labels [Jazz, Jazz, Rock], headers show at positions 0 and 2 only.
        holder.bind(adapterItems[position], showHeader)
    }

    // Returns the number of items in the list.
    // Returning 0 means there are no items to show.
    override fun getItemCount(): Int {
        return if (adapterItems.isNotEmpty()) adapterItems.size else 0
    }

    // class for the layout so we can access it via this view holder
    inner class DiscoverArtistViewHolder(val view: ItemDiscoverArtistBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(artist: DiscoverArtistResponse.ArtistModel, showHeader: Boolean) {

            with(view) {

                // item header
                itemHeader.visibility = if (showHeader) View.VISIBLE else View.GONE

                // A hidden header keeps the text of a previous bind, but it is not visible.
                if (showHeader) {
                    itemHeader.text = artist.stationFormat.label
                }

                // check this artist is in the list of selected artists if its's an active subscription
                selected = (selectedItems.contains(artist.id)) && subscribed

                // check drawable
                val drawableSelected = if (selected) ResourcesCompat.getDrawable(
                    view.root.resources,
                    R.drawable.selected,
                    null
                ) else ResourcesCompat.getDrawable(
                    view.root.context.resources,
                    R.drawable.unselected,
                    null
                )
                itemDiscoverCheckDrawable.setImageDrawable(drawableSelected)

                // artist name
                itemDiscoverArtistName.text = artist.name

                // image
                Glide.with(view.root)
                    .load(artist.bio.imgUrl)
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(itemDiscoverArtistImg)

                // bio
                itemDiscoverBio.text = artist.bio.intro

                // artist click
                itemRootCard.setOnClickListener { artistOnClick?.invoke(artist) }

                // selected
                itemDiscoverCheckDrawable.setOnClickListener {

                    // Only subscribers can change the selection, but artistOnChecked still fires
                    // for everyone.
                    if (subscribed) {

                        // toggle the selection of this artist
                        selectedItems = DiscoverArtistAudio.SetSelected(key, artist.id, !selectedItems.contains(artist.id))

                        // update global selected status
                        selected = selectedItems.contains(artist.id)

                        // update selected check
                        val drawableSelected = if (selected) ResourcesCompat.getDrawable(
                            view.root.resources,
                            R.drawable.selected,
                            null
                        ) else ResourcesCompat.getDrawable(
                            view.root.context.resources,
                            R.drawable.unselected,
                            null
                        )

                        // update graphic
                        itemDiscoverCheckDrawable.setImageDrawable(drawableSelected)
                    }

                    artistOnChecked?.invoke(artist)
                }
            }
        }
    }
}
