/*
 * Shows podcast search results and narrows them to those whose title or author contains a typed
 * phrase. initAdapter keeps the full list as the filter source and also shows it right away.
 * filterAdapter rebuilds adapterItems from that source, and item count and binding read
 * adapterItems. Tapping a row converts its model and navigates to the podcast show screen.
 */
package com.miravo.cfr.fragment.search.viewall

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
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import java.util.Locale

class SearchPodcastViewAllAdapter : RecyclerView.Adapter<SearchPodcastViewAllAdapter.SearchPodcastViewAllViewHolder>() {

    private var onItemClicked: ((SearchDynamicModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchDynamicModel) -> Unit)?) { onItemClicked = listener }
    /**
     * The rows currently shown; filterAdapter replaces this list, while fullPodcastList keeps the
     * unfiltered source.
     */
    var adapterItems: List<SearchDynamicModel> = emptyList()
    private var fullPodcastList: List<SearchDynamicModel> = emptyList()

    fun initAdapter(items: List<SearchDynamicModel>) {
        adapterItems = items
        fullPodcastList = items
        notifyDataSetChanged()
    }

    /**
     * Matches title or author without regard to case. With an empty phrase adapterItems is left
     * unchanged, so the last filtered result stays on screen.
     */
    fun filterAdapter(phrase: String) {
        if(phrase.isNotEmpty()) {
            adapterItems = fullPodcastList.filter {
                    station ->
                station.title.lowerCase().contains(phrase.lowerCase()) ||
                station.author.lowerCase().contains(phrase.lowerCase())
            }
        }
        notifyDataSetChanged()
    }

    private fun String.lowerCase(): String {
        return this.lowercase(Locale("en-us"))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchPodcastViewAllViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SearchPodcastViewAllViewHolder(ItemStationExploreBinding.inflate(inflater, parent, false))
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    override fun onBindViewHolder(holder: SearchPodcastViewAllViewHolder, position: Int) {
        holder.bind(adapterItems[position], position)
    }

    inner class SearchPodcastViewAllViewHolder(val view: ItemStationExploreBinding): RecyclerView.ViewHolder(view.root) {

        fun bind(model: SearchDynamicModel, position: Int) {

            Glide.with(view.root).load(model.imageUrl).placeholder(R.drawable.image_unavailable).error(R.drawable.image_unavailable).into(view.itemStationImage)
            view.itemStationName.text = model.title

            // After 5000 ms the name view is marked selected; a TextView set to marquee scrolls
            // only while it is selected.
            Handler().postDelayed({
                view.itemStationName.isSelected = true
            }, 5000)

            view.itemStationDetails.text = model.author
            view.itemStationDetails.setTextColor(view.itemStationDetails.resources.getColor(R.color.color_white, null))

            view.root.setOnClickListener {
                // The context is cast to MainActivity to find its nav host. The converted model is
                // passed under "podcast_key" for the destination screen to read.
                val navController = Navigation.findNavController(view.root.context as MainActivity, R.id.nav_host_container)
                val bundle = Bundle()
                bundle.putParcelable("podcast_key", SearchModelConverter.convertToPodcastModel(model))
                navController.navigate(
                    R.id.action_podcastSearchFragment_to_podcastShowFragment,
                    bundle

                )
            }
        }
    }
}
