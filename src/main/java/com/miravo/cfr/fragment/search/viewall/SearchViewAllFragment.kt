/*
 * Shows a full-screen list of search results, either podcasts in a three-column grid or stations
 * in a vertical list, with a back toolbar and a search bar that filters the list as the user
 * types. The list type, title and items come from the fragment arguments, read in onCreateView and
 * held in fields that onViewCreated then uses. Tapping a station goes through MainActivity, which
 * checks whether it may play, plays it or shows a location-denied dialog. AppPreferences holds the
 * current station code that decides whether a tap resumes or switches stations.
 */
package com.miravo.cfr.fragment.search.viewall

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentViewAllBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue

class SearchViewAllFragment: Fragment() {

    lateinit var binding: FragmentViewAllBinding

    /**
     * Picks the layout manager, the adapter and the filter path in onViewCreated; it is false when
     * the argument is absent.
     */
    var isPodcastList: Boolean = false
    lateinit var podcastAdapter: SearchPodcastViewAllAdapter
    lateinit var stationAdapter: SearchStationViewAllAdapter

    var title: String = ""
    /**
     * Stays empty unless the arguments carry a non-empty list, so the chosen adapter then starts
     * with no items.
     */
    var adapterItems: List<SearchDynamicModel> = emptyList()

    /**
     * Bundle keys that the caller must use when it builds this fragment's arguments.
     */
    companion object {
        val KEY_PODCAST = "PODCAST_BOOL"
        val KEY_GENRE = "GENRE_KEY"
        val KEY_ITEMS = "GENRE_ITEMS"
    }

    /**
     * The binding and both lateinit adapters are set here, so this must run before onViewCreated
     * touches them, or an UninitializedPropertyAccessException is thrown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentViewAllBinding.inflate(inflater, container, false)

        // With no arguments bundle at all, the Elvis defaults give a station list with an empty
        // title.
        isPodcastList = arguments?.getBoolean(KEY_PODCAST, false) ?: false
        title = arguments?.getString(KEY_GENRE, "") ?: ""

        podcastAdapter = SearchPodcastViewAllAdapter()
        stationAdapter = SearchStationViewAllAdapter()

        // This local val hides the fragment's own arguments property for the rest of the method.
        val arguments = arguments?.getParcelableArrayList<SearchDynamicModel>(KEY_ITEMS)
        if (arguments != null && arguments.isNotEmpty()) {
            adapterItems = arguments.toList()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {

            // Recyclerview
            searchStationRecyclerview.apply {
                if (isPodcastList) {
                    // A vertical grid with three columns, not reversed.
                    layoutManager = GridLayoutManager(requireActivity(),3,RecyclerView.VERTICAL,false)
                    adapter = podcastAdapter

                    podcastAdapter.initAdapter(adapterItems)

                    podcastAdapter.setOnItemClicked {
                    }
                } else {
                    layoutManager = LinearLayoutManager(
                        requireContext(),
                        RecyclerView.VERTICAL, false
                    )
                    adapter = stationAdapter
                    // The same showWhenQueryEmpty flag is passed again when the search text is
                    // cleared, so the station list behaves the same before typing and after
                    // clearing.
                    stationAdapter.initAdapter(adapterItems, showWhenQueryEmpty = true)

                    stationAdapter.setOnItemClicked { model,adapterPos ->
                        val feedPos = adapterPos!!.toInt()
                        val stationModel = SearchModelConverter.convertToStationModel(model)
                        // The stored station code is compared with the tapped one to tell a repeat
                        // tap from a switch.
                        val currentStationValue = AppPreferences.GetCurrentStation()

                        // A repeat tap on a station that is already playing only expands the
                        // player, so playback is not restarted.
                        if (currentStationValue != null && currentStationValue == stationModel.feedCode) {
                            // The cast assumes the fragment is hosted by MainActivity; any other
                            // host throws ClassCastException here.
                            val isPlaying = (binding.root.context as MainActivity).isPlayingStation(stationModel.feedCode)
                            if (isPlaying) {
                                (binding.root.context as MainActivity).maximizePlayer(true)
                            } else {

                                // Allowed countries are joined with the default ", " separator, so
                                // ["US", "CA"] becomes "US, CA", and a null list becomes "". A
                                // play callback is passed in, and when the call returns true play
                                // is also called directly.
                                if ((binding.root.context as MainActivity).canPlayStation(stationModel.allowedCountries?.joinToString() ?: "",
                                        stationModel.feedCode) {
                                        (binding.root.context as MainActivity).play(
                                            stationModel,
                                            EntryPointValue.SEARCH_RESULT
                                        )
                                    }) {
                                    (binding.root.context as MainActivity).play(
                                        stationModel,
                                        EntryPointValue.SEARCH_RESULT
                                    )
                                } else {
                                    (binding.root.context as MainActivity).displayLocationDeniedDialog(
                                        stationModel.name
                                    )
                                }
                            }

                        } else {
                            // For a different station, the stored current station is updated
                            // before play in both the callback and the direct branch, so the next
                            // tap on it counts as a repeat tap.
                            if ((binding.root.context as MainActivity).canPlayStation(stationModel.allowedCountries?.joinToString() ?: "",
                                    stationModel.feedCode
                                ) {
                                    // Same update as the direct branch below, so the stored code
                                    // matches whichever path starts playback.
                                    AppPreferences.SetCurrentStation(stationModel.feedCode)
                                    (binding.root.context as MainActivity).play(
                                        stationModel,
                                        EntryPointValue.SEARCH_RESULT
                                    )
                                }) {
                                AppPreferences.SetCurrentStation(stationModel.feedCode)
                                (binding.root.context as MainActivity).play(
                                    stationModel,
                                    EntryPointValue.SEARCH_RESULT
                                )
                            } else {
                                (binding.root.context as MainActivity).displayLocationDeniedDialog(
                                    stationModel.name
                                )
                            }
                        }
                    }
                }
            }

            // Toolbar
            toolbar.apply {
                // The shared toolbar is reused: its menu icon becomes a back chevron that pops the
                // navigation back stack, and the search icon is hidden.
                toolbarTitle.text = title
                toolbarMenu.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.chevron_back, null))
                toolbarMenu.setOnClickListener { findNavController().popBackStack() }
                toolbarSearch.visibility = View.GONE
            }

            // Search Bar
            viewallSearchBar
                .apply {
                    // The title fills the search_hint format string; for the title "Jazz" the
                    // argument is "Jazz titles".
                    searchInputLayout.hint = resources.getString(R.string.search_hint, "$title titles")
                    searchInputField.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            // no-op
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // no-op
                        }

                        // Filtering runs once the text has settled, so the other two callbacks
                        // stay empty.
                        override fun afterTextChanged(s: Editable?) {
                            // A null Editable is ignored and both lists keep their current filter.
                            if (s == null) { return }

                            // Trimming makes input of only spaces count as an empty query.
                            val query = s.toString().trim()
                            if (query.isNotEmpty()) {
                                // With a non-empty query, only the adapter that is on screen is
                                // filtered.
                                if (isPodcastList) {
                                    podcastAdapter.filterAdapter(query)
                                } else {
                                    stationAdapter.filterAdapter(query)
                                }
                            } else {
                                // An empty query resets both adapters, whichever one is on screen.
                                stationAdapter.filterAdapter(query, showWhenQueryEmpty = true)
                                podcastAdapter.filterAdapter(query)
                            }
                        }

                    })
                }
        }
    }
}
