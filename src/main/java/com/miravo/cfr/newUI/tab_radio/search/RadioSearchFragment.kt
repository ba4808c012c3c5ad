/*
 * Shows a searchable list of on-demand casts and broadcast stations from the view model, and
 * filters both lists as the user types. Each text change stores the phrase in the view model, then
 * filterAdapters asks each adapter to filter and hides any section left with no visible items.
 * Tapping a cast opens its show screen with converted arguments. Tapping a station either enlarges
 * the player, if that station's URL is already playing, or starts it and logs a search-result
 * event. The binding and adapters are created in onCreateView, so onViewCreated can wire them.
 */
package com.miravo.cfr.newUI.tab_radio.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentSearchRadioBinding
import com.miravo.cfr.fragment.search.viewall.SearchMusicCastsViewAllAdapter
import com.miravo.cfr.fragment.search.viewall.SearchMusicStationsViewAllAdapter
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.ModelConverter

class RadioSearchFragment : Fragment(), TextView.OnEditorActionListener {
    private lateinit var viewModel: RadioSearchViewModel
    private lateinit var musicCastsAdapter: SearchMusicCastsViewAllAdapter
    private lateinit var musicStationsAdapter: SearchMusicStationsViewAllAdapter

    private var _binding: FragmentSearchRadioBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchRadioBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so the view model and its cached catalog survive configuration
        // changes while the fragment stays on the back stack.
        viewModel = ViewModelProvider(this)[RadioSearchViewModel::class.java]
        musicCastsAdapter = SearchMusicCastsViewAllAdapter()
        musicStationsAdapter = SearchMusicStationsViewAllAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.run {
            toolbarMenu.setImageDrawable(
                ResourcesCompat.getDrawable(resources,
                    R.drawable.chevron_back,
                    null))
            toolbarMenu.setOnClickListener { findNavController().popBackStack() }
            binding.toolbar.toolbarTitle.text = resources.getString(R.string.fradio_tab)
            toolbarSearch.visibility = View.GONE
        }

        binding.viewallSearchBar.run {
            searchInputField.hint = resources.getString(
                R.string.search_hint,
                resources.getString(R.string.fradio_tab)
            )
            searchInputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(phrase: Editable?) {
                    // A whitespace-only phrase such as "  " passes this check but trims to "", so
                    // both branches leave an empty phrase for it.
                    val isInputFieldEmpty = phrase.toString().toCharArray().isEmpty()
                    if (!isInputFieldEmpty) {
                        viewModel.searchPhrase = phrase.toString().trim()
                    } else {
                        viewModel.searchPhrase = ""
                    }
                    // Filtering reruns on every edit, including when the field is cleared, which
                    // restores the full lists.
                    filterAdapters()
                }
            })
            searchInputField.setOnEditorActionListener(this@RadioSearchFragment)
        }

        binding.musicCastsRecyclerview.run {
            layoutManager = LinearLayoutManager(
                requireActivity(),
                RecyclerView.VERTICAL,
                false
            )
            adapter = musicCastsAdapter
            musicCastsAdapter.setOnPressed {
                // The controller is looked up from the activity's nav host container, so the
                // fragment's context must be a MainActivity or this cast throws.
                val nc = Navigation.findNavController(
                    this@RadioSearchFragment.context as MainActivity,
                    R.id.nav_host_container
                )
                val args = Bundle()
                // The show screen receives the converted cast model together with a flag marking
                // that it was opened from search.
                args.putParcelable(
                    "music_cast_key",
                    ModelConverter().convertChannelOnDemandResponseToModel(it)
                )
                args.putBoolean("from_search_key", true)
                nc.navigate(
                    R.id.action_RadioSearchFragment_to_radioMusicCastsShowFragment,
                    args
                )
            }
        }

        binding.musicStationsRecyclerview.run {
            layoutManager = LinearLayoutManager(
                requireActivity(),
                RecyclerView.VERTICAL,
                false
            )
            adapter = musicStationsAdapter
            musicStationsAdapter.setOnPressed {
                // If the tapped station's URL is the one already playing, the player is only
                // enlarged and playback is not restarted.
                if ((requireActivity() as MainActivity).isPlayingMusicStation(it.url)) {
                    (this@RadioSearchFragment.context as MainActivity).maximizePlayer(true)
                } else {
                    val channelBroadcastModel = ModelConverter().convertChannelBroadcastResponseToModel(it)
                    (this@RadioSearchFragment.context as MainActivity).play(channelBroadcastModel)
                    // The analytics event records only the channel id; its other two arguments are
                    // null.
                    EventManager.getEventModel().eventSearchResultPlayed(null, channelBroadcastModel.channelId, null)
                }
            }
        }

        // The first call makes the view model parse the stored catalog, and the second call reuses
        // the cached result.
        musicCastsAdapter.initAdapter(viewModel.getMusicCasts())
        musicStationsAdapter.initAdapter(viewModel.getMusicStations())
    }

    /**
     * Each adapter's filterAdapter returns whether any item still matches, and that result shows
     * or hides its section. A no-results event is logged only for a non-empty phrase that matches
     * neither list. Because this runs per edit, typing "xy" and then "xyz" with no matches logs
     * the event twice.
     */
    fun filterAdapters() {
        val isAnyCastVisible = musicCastsAdapter.filterAdapter(viewModel.searchPhrase)
        val isAnyStationVisible = musicStationsAdapter.filterAdapter(viewModel.searchPhrase)
        binding.musicCastsLayout.visibility = if (isAnyCastVisible) View.VISIBLE else View.GONE
        binding.musicStationsLayout.visibility = if (isAnyStationVisible) View.VISIBLE else View.GONE

        if (viewModel.searchPhrase.isNotEmpty() && !isAnyCastVisible && !isAnyStationVisible) {
            EventManager.getEventModel().eventNoSearchResultsFoundExclusive(viewModel.searchPhrase)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search action is consumed; returning false for other actions leaves them to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // If the view is null, nothing happens, but the action is still reported as handled.
            v?.run {
                UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
                filterAdapters()
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()

        binding.viewallSearchBar.run {
            // Focus goes to the search field only while the player is minimized; otherwise focus
            // is cleared from it.
            if ((requireActivity() as MainActivity).isPlayerMinimized()) {
                searchInputField.requestFocus()
            } else {
                searchInputField.clearFocus()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapters belong to the fragment and outlive the view, so they are detached before
        // the binding is released.
        binding.musicCastsRecyclerview.adapter = null
        binding.musicStationsRecyclerview.adapter = null
        _binding = null
    }
}
