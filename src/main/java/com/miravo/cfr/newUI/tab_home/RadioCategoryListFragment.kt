/*
 * Shows the stations of one radio category as a searchable list and starts playback when a row is
 * tapped. The category name and id come from the fragment arguments, and the screen backs out when
 * either is missing. The list first shows stations already held by the activity-scoped
 * AmFmViewModel, then a one-shot database query by category id replaces them. Text typed in the
 * search bar filters the adapter. A local broadcast receiver, registered in onCreate and
 * unregistered in onDetach, redraws the rows when playback starts or stops, and onStart/onStop
 * post paired screen-view analytics events.
 */
package com.miravo.cfr.newUI.tab_home

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentRadioCategoryListBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.fragment.search.viewall.SearchStationViewAllAdapter
import com.miravo.cfr.newUI.tab_amfm.AmFmViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.Preferences

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RadioCategoryListFragment : Fragment(), TextView.OnEditorActionListener {

    lateinit var mainAdapter : SearchStationViewAllAdapter
    /**
     * Set in onStart and read in onStop to work out how long the screen was visible.
     */
    private var screenStartTimeMs: Long = 0L

    lateinit var binding: FragmentRadioCategoryListBinding

    private val disposable = CompositeDisposable()

    /**
     * Both stay empty until onCreateView reads the arguments, and an empty value there makes the
     * fragment pop itself.
     */
    private var radioCategoryName = ""
    private var radioCategoryId = ""

    companion object {
        /**
         * CATEGORY_NAME and CATEGORY_ID are the argument keys the caller must fill; STATE_PLAY and
         * STATE_STOP are the local broadcast actions this screen listens for.
         */
        const val CATEGORY_NAME = "category_name"
        const val CATEGORY_ID = "category_key"
        const val STATE_PLAY = "play"
        const val STATE_STOP = "stop"
    }

    /**
     * Scoped to the activity, so listOfStations is whatever another screen in the same activity
     * last stored there.
     */
    private val viewModel: AmFmViewModel by activityViewModels()

    /**
     * Starts as the view model's stations and is overwritten by the database result, on the io
     * thread, in observeCategoryStations.
     */
    var stations = listOf<SearchDynamicModel>()

    private val playerStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                STATE_PLAY, STATE_STOP -> {
                    // The receiver is registered in onCreate, before onCreateView assigns the
                    // adapter, so a broadcast can arrive while mainAdapter is still uninitialised.
                    if (::mainAdapter.isInitialized) {
                        // A full refresh rather than a per-row update, because any row's play
                        // state may have changed.
                        mainAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens once per fragment instance, not per view, and is paired with the
        // unregister in onDetach.
        val broadcastManager = activity?.let { LocalBroadcastManager.getInstance(it) }
        val intentFilter = IntentFilter()
        intentFilter.addAction(STATE_PLAY)
        intentFilter.addAction(STATE_STOP)
        broadcastManager?.registerReceiver(playerStateReceiver, intentFilter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainAdapter = SearchStationViewAllAdapter()
        binding = FragmentRadioCategoryListBinding.inflate(inflater, container, false)
        stations = SearchModelConverter.convertToSearchDynamicModel(viewModel.listOfStations)

        radioCategoryName = arguments?.getString(CATEGORY_NAME) ?: ""
        radioCategoryId = arguments?.getString(CATEGORY_ID) ?: ""

        // Either argument missing means there is nothing to query, so the screen navigates back.
        if (radioCategoryName.isEmpty() || radioCategoryId.isEmpty()) {
            findNavController().popBackStack()
        }

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val lm = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        binding.searchStationRecyclerview.layoutManager = lm
        binding.searchStationRecyclerview.adapter = mainAdapter

        // Play flow: a station that differs from the stored current one is checked with
        // canPlayStation, then stored, played and logged. The same station is either brought to
        // the full player if already playing or played again without re-storing it.
        mainAdapter.setOnItemClicked { station, position ->
            UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
            val stationModel = SearchModelConverter.convertToStationModel(station)
            val currStation = AppPreferences.GetCurrentStation()
            val mainActivity = binding.root.context as MainActivity

            // Entered when nothing is stored yet or a different station is stored.
            if (currStation == null || currStation != stationModel.feedCode) {
                // canPlayStation is given the allowed countries as one joined string, or empty
                // when the list is null. Its Boolean result picks between playing now and the
                // location-denied dialog. The onGranted lambda repeats the play steps for when
                // canPlayStation calls it.
                mainActivity.canPlayStation(
                    stationModel.allowedCountries?.joinToString() ?: "",
                    stationModel.feedCode,
                    onGranted = {
                        AppPreferences.SetCurrentStation(stationModel.feedCode)
                        mainActivity.play(stationModel, EntryPointValue.RADIO_TAB)
                        EventManager.getEventModel()
                            .eventSearchResultPlayed(null, null, stationModel.feedCode) // Search Result Played
                    }
                ).let { canPlay ->
                    if (canPlay) {
                        // The current station is stored before play is called.
                        AppPreferences.SetCurrentStation(stationModel.feedCode)
                        mainActivity.play(stationModel, EntryPointValue.RADIO_TAB)
                        EventManager.getEventModel()
                            .eventSearchResultPlayed(null, null, stationModel.feedCode) // Search Result Played
                    } else {
                        mainActivity.displayLocationDeniedDialog(stationModel.name)
                    }
                }
            } else {
                // The tapped station equals the stored one, so the stored value is left as it is.
                if (mainActivity.isPlayingStation(stationModel.feedCode)) {
                    mainActivity.maximizePlayer(true)
                } else {
                    mainActivity.canPlayStation(
                        stationModel.allowedCountries?.joinToString() ?: "",
                        stationModel.feedCode,
                        onGranted = {
                            mainActivity.play(stationModel, EntryPointValue.RADIO_TAB)
                            EventManager.getEventModel()
                                .eventSearchResultPlayed(null, null, stationModel.feedCode) // Search Result Played
                        }
                    ).let { canPlay ->
                        if (canPlay) {
                            mainActivity.play(stationModel, EntryPointValue.RADIO_TAB)
                            EventManager.getEventModel()
                                .eventSearchResultPlayed(null, null, stationModel.feedCode) // Search Result Played
                        } else {
                            mainActivity.displayLocationDeniedDialog(stationModel.name)
                        }
                    }
                }
            }
            // Runs after every branch, so the tapped row is handed back to the adapter even when
            // playback was refused.
            mainAdapter.notifyItem(position)
        }

        binding.toolbarBack.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.chevron_back,
                null
            )
        )
        binding.toolbarBack.setOnClickListener {
            findNavController().popBackStack()
        }

        // The title is only set when the view model supplied stations, and the adapter is only
        // seeded in that case.
        if (stations.isNotEmpty()) {
            binding.toolbarTitle.text = radioCategoryName
            mainAdapter.initAdapter(stations.toList(), true)
        }

        val noResultsLayout = binding.viewallNoResultsLayout
        val searchBarLayout = binding.viewallSearchBar
        searchBarLayout.searchInputField.hint = "Find in \"$radioCategoryName\""

        // Starts the clear icon in step with any text already in the field, such as text restored
        // with the view state.
        searchBarLayout.searchInputLayout.isEndIconVisible =
            searchBarLayout.searchInputField.text?.toString().orEmpty().isNotEmpty()

        searchBarLayout.searchInputField.addTextChangedListener(object: TextWatcher {
            // Icon visibility uses the raw text, but filtering uses the trimmed text. For "  jazz
            // " the icon shows and the filter gets "jazz". For "   " the icon shows, but the
            // adapter is reset and the no-results view hidden.
            override fun afterTextChanged(char: Editable?) {
                char?.let {
                    val chars = it.toString()
                    searchBarLayout.searchInputLayout.isEndIconVisible =
                        chars.isNotEmpty()
                    if (chars.trim().isNotEmpty()) {
                        mainAdapter.filterAdapter(
                            chars.trim()
                        )

                        // currentList is read right after filterAdapter, so the empty check
                        // assumes the filter has already updated it.
                        showNoResultsLayout(mainAdapter.currentList.isEmpty())
                        binding.viewallNoResultsHeader.text = noResultsLayout.resources.getString(
                            R.string.search_no_matches, "\"${chars.trim()}\""
                        )

                        // The no-results analytics event fires on every keystroke whose trimmed
                        // query matches nothing.
                        if (mainAdapter.currentList.isEmpty()) {
                            EventManager.getEventModel().eventNoSearchResultsFoundAMFM(chars.trim())
                        }
                    } else {
                        showNoResultsLayout(false)
                        mainAdapter.resetAdapter(true)
                    }
                }
            }

            override fun beforeTextChanged(char: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(char: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        // With text present the icon only clears it, and the watcher then resets the list. With
        // the field already empty it drops focus and hides the keyboard.
        searchBarLayout.searchInputLayout.setEndIconOnClickListener {
            if (searchBarLayout.searchInputField.text?.toString().orEmpty().isNotEmpty()) {
                searchBarLayout.searchInputField.text?.clear()
            } else {
                searchBarLayout.searchInputField.clearFocus()
                UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
            }
        }
        searchBarLayout.searchInputField.setOnEditorActionListener(this)

        observeCategoryStations()
    }

    /**
     * Queries the stations whose format id equals radioCategoryId once, on the io scheduler. The
     * map step replaces stations (empty result gives an empty list) before the adapter is
     * re-initialised on the main thread. On error only a log line is written, and the adapter
     * keeps whatever list it already had.
     */
    private fun observeCategoryStations() {
        // Added to the composite so onDestroy disposes it if the fragment goes away before the
        // query completes.
        disposable.add(
            AppDatabase.getDatabase(requireActivity().applicationContext).stationDao()
                .getStationsByFormatOnce(stationFormatId = radioCategoryId)
                .subscribeOn(Schedulers.io())
                .map { it ->
                    stations = if (it.isNotEmpty()) {
                        SearchModelConverter.convertToSearchDynamicModel(it)
                    } else
                        listOf()
                    stations
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mainAdapter.initAdapter(it, true)
                }, { error ->
                    Log.e("RadioCategoryListFragment", "Failed to load category stations", error)
                })
        )
    }

    internal fun showNoResultsLayout(show: Boolean) {

        binding.viewallNoResultsLayout.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun requestStationEmail() {

        val requestBodyText = String.format(
            "\n\n\n\n\n%s %s %s (Android)", Preferences.GetAppName(),
            String.format("v%s", Preferences.GetAppVersion()),
            PredictiveModelManager.getModelVersion(true)
        )

        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            type = "message/rfc822"

            val email = arrayOf("support@station-app.example")
            putExtra(Intent.EXTRA_EMAIL, email)

            putExtra(Intent.EXTRA_SUBJECT, "Station Request")

            putExtra(Intent.EXTRA_TEXT, requestBodyText)
            putExtra(Intent.EXTRA_TITLE, "Select an email app to open")
            data = Uri.parse("mailto:")
        }

        try {
            requireActivity().startActivity(Intent.createChooser(emailIntent, "Choose app to send us an email"))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                requireActivity(),
                "No email app detected",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only the keyboard's search action is handled: the keyboard is hidden and true is returned so
     * the editor does no default handling. Filtering already happened as the text changed. Other
     * actions return false.
     */
    override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            p0?.let {
                UtilityHelper.hideSoftKeyboard(
                    requireActivity(),
                    binding.root
                )
            }
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // elapsedRealtime keeps counting through device sleep and is not affected by wall-clock
        // changes, so the onStop difference is a true elapsed time.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        EventManager.getEventModel().postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(ScreenNameValue.RADIO_CATEGORY_LIST, !AppPreferences.isExistingUser())
        )
    }

    override fun onStop() {
        super.onStop()
        // Integer division drops the fraction: 12,750 ms visible gives 12 seconds, and under one
        // second gives 0.
        val durationSeconds = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        EventManager.getEventModel().postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(ScreenNameValue.RADIO_CATEGORY_LIST, durationSeconds)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending database query; the composite also disposes any subscription added
        // to it later.
        disposable.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        val broadcastManager = activity?.let { LocalBroadcastManager.getInstance(it) }
        // Undoes the registration made in onCreate, so the receiver does not outlive the
        // fragment's attachment.
        broadcastManager?.unregisterReceiver(playerStateReceiver)
    }
}
