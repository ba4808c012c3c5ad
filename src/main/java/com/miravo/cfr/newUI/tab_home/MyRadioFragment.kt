package com.miravo.cfr.newUI.tab_home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentHomeMyRadioBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.ViewAllAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue

/**
 * My radio: the followed AM/FM stations the home tile hands over under ITEMS_KEY, searchable and
 * playable, above the radio formats, each of which opens its category list.
 */
class MyRadioFragment : Fragment() {
    private val viewModel: HomeViewModel by activityViewModels()
    private var _binding: FragmentHomeMyRadioBinding? = null
    private val binding get() = _binding!!

    lateinit var mainAdapter: ViewAllAdapter

    var items: List<SearchDynamicModel> = emptyList()
    private var screenStartTimeMs: Long = 0

    companion object {
        const val ITEMS_KEY = "items_key"
        const val TITLE_KEY = "title"
    }

    /** Redraws the list on "play" and "stop" so each row's playing state follows the player. */
    private val playerStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (::mainAdapter.isInitialized) {
                mainAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter().apply {
            addAction("play")
            addAction("stop")
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(playerStateReceiver, intentFilter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeMyRadioBinding.inflate(inflater, container, false)
        mainAdapter = ViewAllAdapter(true)
        items = ViewAllRepository.getItems(arguments?.getString(ITEMS_KEY) ?: "")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments?.getString(TITLE_KEY) ?: ""

        val categoryListAdapter = RadioCategoryListAdapter {
            val bundle = Bundle().apply {
                putString(RadioCategoryListFragment.CATEGORY_NAME, it.format)
                putString(RadioCategoryListFragment.CATEGORY_ID, it.formatId)
            }
            findNavController().navigate(R.id.action_myRadio_to_radioCategoryList, bundle)
        }

        binding.apply {
            toolbarBack.setOnClickListener {
                findNavController().popBackStack()
            }
            toolbarTitle.text = title

            // As on My podcasts, the search bar shows from five stations on.
            if (items.size < 5) {
                radioSearchBar.root.visibility = View.GONE
            }
            radioSearchBar.searchInputField.hint = resources.getString(R.string.search_hint, title)
            radioSearchBar.searchInputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val keyword = s?.toString()?.trim() ?: ""
                    if (keyword.isNotEmpty()) mainAdapter.filterAdapter(keyword) else mainAdapter.resetAdapter()
                }
            })

            viewAllRecyclerview.adapter = mainAdapter
            mainAdapter.initAdapter(items)
            mainAdapter.setOnItemClicked { playStation(it) }

            radioCategoryRecyclerview.adapter = categoryListAdapter
            categoryListAdapter.submitList(viewModel.radioCategoryItems)

            val followed = if (items.isEmpty()) View.GONE else View.VISIBLE
            viewAllRecyclerview.visibility = followed
            favImageview.visibility = followed
            favTitleTextView.visibility = followed
        }
    }

    /** Expands the player when the station already plays, else makes it current and plays it. */
    private fun playStation(item: SearchDynamicModel) {
        val station = SearchModelConverter.convertToStationModel(item)
        val mainActivity = requireActivity() as MainActivity
        val play = Runnable {
            AppPreferences.SetCurrentStation(station.feedCode)
            mainActivity.play(station, EntryPointValue.MY_STUFF)
        }
        if (AppPreferences.GetCurrentStation() == station.feedCode && mainActivity.isPlayingStation(station.feedCode)) {
            mainActivity.maximizePlayer(true)
        } else if (mainActivity.canPlayStation(station.allowedCountries?.joinToString() ?: "", station.feedCode, play)) {
            play.run()
        } else {
            mainActivity.displayLocationDeniedDialog(station.name)
        }
    }

    override fun onStart() {
        super.onStart()
        screenStartTimeMs = SystemClock.elapsedRealtime()
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(
                screenName = ScreenNameValue.MY_RADIO,
                isNewUser = !AppPreferences.isExistingUser,
            ),
        )
    }

    override fun onStop() {
        super.onStop()
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(
                screenName = ScreenNameValue.MY_RADIO,
                durationSeconds = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000,
            ),
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(playerStateReceiver)
    }
}
