/*
 * Shows a three-column vertical grid of either stations or podcasts, with a search box that
 * filters the grid as the user types. The "type" and "title" arguments choose the item kind and
 * toolbar title, but the items are read from ViewAllRepository, so that object must be filled
 * before navigating here. onCreateView creates the adapter, onViewCreated attaches and fills it,
 * and text changes then call its filterAdapter or resetAdapter.
 */
package com.miravo.cfr.newUI.generic_viewall

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentViewAllBinding
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.PodcastResponse

class ViewAllFragment : BaseFragment()
{
    lateinit var gridAdapter: ExploreGridAdapter
    lateinit var binding: FragmentViewAllBinding

    var isPodcast = false

    companion object
    {
        val STATION_KEY = "station_key"
        val PODCAST_KEY = "podcast_key"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View
    {
        gridAdapter = ExploreGridAdapter()
        binding = FragmentViewAllBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        binding.searchStationRecyclerview.layoutManager =
            GridLayoutManager(requireActivity(), 3, GridLayoutManager.VERTICAL, false)
        binding.searchStationRecyclerview.adapter = gridAdapter

        binding.toolbar.toolbarMenu.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.chevron_back, null))
        binding.toolbar.toolbarMenu.setOnClickListener {
            findNavController().popBackStack()
        }

        binding.toolbar.toolbarSearch.visibility = View.GONE

        var itemTitle = arguments?.getString("title")
        // Any "type" other than PODCAST_KEY, including a missing argument, shows stations.
        isPodcast = arguments?.getString("type") == PODCAST_KEY

        // If the repository has no stations, the adapter stays empty and the toolbar title is left
        // unset. Without a title argument, the first station's genre becomes the title and the
        // search hint, so a first station of genre "Jazz" gives "Jazz".
        if(!isPodcast)
        {
            val itemList = ViewAllRepository.stations
            if (itemList.isNotEmpty())
            {
                if (itemTitle != null)
                {
                    binding.toolbar.toolbarTitle.text = itemTitle
                } else
                {
                    itemTitle = itemList[0].stationGenre
                    binding.toolbar.toolbarTitle.text = itemTitle
                }

                // toList hands the adapter a copy, so a later change to ViewAllRepository.stations
                // does not reach this grid.
                gridAdapter.initAdapter(itemList.toList<StationModel>())
            }
        }
        else
        {
            val podcasts = ViewAllRepository.podcasts

            // For podcasts the title argument is used as it is, even when it is absent.
            binding.toolbar.toolbarTitle.text = itemTitle
            gridAdapter.initPodcastAdapter(podcasts.toList<PodcastResponse.PodcastShow>())
        }

        // The hint is formatted with the title, or with an empty string when no title was found.
        binding.viewallSearchBar.searchInputField.hint =
            resources.getString(R.string.search_hint, itemTitle ?: "")

        binding.viewallSearchBar.searchInputField.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int)
            {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int)
            {

            }

            override fun afterTextChanged(p0: Editable?)
            {
                if (p0 == null)
                {
                    return
                }

                // Trimming sends whitespace-only input to resetAdapter, so typing only spaces
                // shows the full list.
                val filter = p0.toString().trim()
                if (filter.isNotEmpty())
                {
                    gridAdapter.filterAdapter(filter)
                } else
                {
                    gridAdapter.resetAdapter()
                }
            }
        })
    }
}
