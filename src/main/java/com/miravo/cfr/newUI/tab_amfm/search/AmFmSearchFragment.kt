/*
 * Shows a searchable list of AM/FM stations taken from the activity-scoped AmFmViewModel,
 * converted into SearchDynamicModel rows for SearchStationViewAllAdapter. onCreateView builds the
 * adapter and a snapshot of the stations. onViewCreated then wires the list, the back button, the
 * "no results" request button and the search field, whose text filters the adapter and toggles the
 * no-results layout. Tapping a row turns it back into a station model and either maximizes the
 * player or starts playback through MainActivity. A local broadcast receiver, registered in
 * onCreate and unregistered in onDetach, redraws the rows on "play" and "stop".
 */
package com.miravo.cfr.newUI.tab_amfm.search

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentViewAllBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.fragment.search.viewall.SearchStationViewAllAdapter
import com.miravo.cfr.newUI.tab_amfm.AmFmViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.Preferences

import timber.log.Timber

/**
 * The fragment is its own editor-action listener and is attached to the search field in
 * onViewCreated.
 */
class AmFmSearchFragment : Fragment(), TextView.OnEditorActionListener {

    lateinit var binding: FragmentViewAllBinding
    private val viewModel: AmFmViewModel by activityViewModels()
    lateinit var mainAdapter: SearchStationViewAllAdapter

    /**
     * Filled once per view creation from viewModel.listOfStations; while it is empty the adapter
     * gets no data and the toolbar title is not set.
     */
    var stations: List<SearchDynamicModel> = listOf()

    /**
     * Redraws every row on play state changes so each row's play indicator matches the player.
     */
    private val playerStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.d("AmFmSearchFragment", " playerStateReceiver onReceive called")
            val action = intent?.action
            if (action == "play" ||
                action == "stop") {
                // Broadcasts can arrive after onCreate registers the receiver but before
                // onCreateView assigns the adapter, hence the isInitialized check.
                if (this@AmFmSearchFragment::mainAdapter.isInitialized) {
                    mainAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        val STATION_KEY = "key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // Registered against the activity, so it stays active from onCreate until onDetach;
            // the filter matches exactly the two actions onReceive checks.
            LocalBroadcastManager.getInstance(it)?.registerReceiver(playerStateReceiver, IntentFilter().apply {
                addAction("play")
                addAction("stop")
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag("AmFmSearchFragment").d(" onCreateView called")
        // A new adapter is built every time the view is recreated, for example when returning from
        // the back stack, and is refilled from the view model below.
        this.mainAdapter = SearchStationViewAllAdapter()
        binding = FragmentViewAllBinding.inflate(inflater,container, false)
        // listOfStations is read only here, so later changes to it are not shown until the view is
        // created again.
        stations = SearchModelConverter.convertToSearchDynamicModel(viewModel.listOfStations)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            searchStationRecyclerview.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            searchStationRecyclerview.adapter = mainAdapter
            mainAdapter.setOnItemClicked { model, position ->
                val model = SearchModelConverter.convertToStationModel(model)
                // With no saved current station, the safe call yields null, which is not true, so
                // the tap takes the "different station" branch.
                if (AppPreferences.GetCurrentStation()?.equals(model.feedCode) == true) {
                    // The same station is already playing, so the player is expanded instead of
                    // restarting the stream.
                    if ((root.context as MainActivity).isPlayingStation(model.feedCode)) {
                        (root.context as MainActivity).maximizePlayer(true)
                    } else {
                        // Same station but not playing. canPlayStation gets the allowed countries
                        // joined into one string (empty when null) and the feed code; the lambda
                        // plays and logs. A true result also plays and logs here, and false shows
                        // the location-denied dialog with the station name or an empty string.
                        if ((root.context as MainActivity).canPlayStation(model.allowedCountries?.joinToString() ?: "", model.feedCode) {
                                (root.context as MainActivity).play(model, EntryPointValue.SEARCH_RESULT)
                                EventManager.eventModel.eventSearchResultPlayed(
                                    null, null, model.feedCode
                                )
                            }) {
                            (root.context as MainActivity).play(model, EntryPointValue.SEARCH_RESULT)
                            EventManager.eventModel.eventSearchResultPlayed(
                                null, null, model.feedCode
                            )
                        } else {
                            (root.context as MainActivity).displayLocationDeniedDialog(model.name ?: "")

                        }
                    }
                } else {
                    // A different station follows the same check, but the feed code is saved as
                    // the current station before each play call.
                    if ((root.context as MainActivity).canPlayStation(model.allowedCountries?.joinToString() ?: "", model.feedCode)
                        {
                        AppPreferences.SetCurrentStation(model.feedCode)
                        (root.context as MainActivity).play(model, EntryPointValue.SEARCH_RESULT)
                        EventManager.eventModel.eventSearchResultPlayed(
                            null, null, model.feedCode
                        )
                    }) {
                        AppPreferences.SetCurrentStation(model.feedCode)
                        (root.context as MainActivity).play(model, EntryPointValue.SEARCH_RESULT)
                        EventManager.eventModel.eventSearchResultPlayed(
                            null, null, model.feedCode
                        )
                    } else {
                        (root.context as MainActivity).displayLocationDeniedDialog(model.name ?: "")
                    }
                }

                // Refreshes only the tapped row so its state reflects the new selection.
                mainAdapter.notifyItem(position)
            }

            toolbar.apply {
                // The toolbar menu icon is reused as a back chevron that pops the navigation back
                // stack; the toolbar search icon is hidden because the search field lives in the
                // page body.
                toolbarMenu.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.chevron_back, null))
                toolbarMenu.setOnClickListener {
                    findNavController().popBackStack()
                }
                toolbarSearch.visibility = View.GONE
            }

            if (stations.isNotEmpty()) {
                toolbar.toolbarTitle.text = resources.getString(R.string.amfm_tab)
                // toList hands the adapter its own list instead of the fragment's stations
                // reference.
                mainAdapter.initAdapter(this@AmFmSearchFragment.stations.toList())
            }
            with(viewallNoResultsLayout) {
                viewallNoResultsLayout.let {
                    // The button in the no-results layout opens the email chooser built by
                    // requestStationEmail.
                    viewallLetusknowBttn.viewButtonTitle.text = resources.getString(R.string.search_no_results_button)
                    viewallLetusknowBttn.viewRootCardview.setOnClickListener {
                        requestStationEmail()
                    }
                }
            }
            with(viewallSearchBar) {

                searchInputField?.let {
                    it.hint = resources.getString(R.string.search_hint,resources.getString(R.string.amfm_tab))
                    it.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                            return
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            return
                        }

                        // The text is trimmed first, so input such as "  kx " filters by "kx".
                        // Blank input hides the no-results layout and restores the full list
                        // through resetAdapter.
                        override fun afterTextChanged(s: Editable?) {
                            s?.let { searchText ->
                                val searchTxt = searchText.toString().trim()

                                if (searchTxt.isNotEmpty()) {
                                    mainAdapter.filterAdapter(searchTxt)
                                    // The no-results state is read from currentList after
                                    // filterAdapter returns for this query.
                                    showNoResultsLayout(mainAdapter.currentList.isEmpty())
                                    binding.viewallNoResultsLayout.let {
                                        // The header names the trimmed query and the AM/FM source
                                        // in the search_no_results string.
                                        binding.viewallNoResultsHeader.text =
                                            it.resources.getString(
                                                R.string.search_no_results,
                                                searchTxt,"AM/FM")
                                    }
                                    // An analytics event is sent on each text change whose
                                    // non-empty query leaves the filtered list empty.
                                    if(mainAdapter.currentList.isEmpty()) {
                                        EventManager.eventModel.eventNoSearchResultsFoundAMFM(searchTxt)
                                    }
                                } else {
                                    showNoResultsLayout(false)
                                    mainAdapter.resetAdapter()
                                }
                            }
                        }
                    })

                    it.setOnEditorActionListener(this@AmFmSearchFragment)

                    // Opens the soft keyboard for the search field about 100 ms after setup,
                    // running the call on root's message queue.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            root.post {
                                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).
                                showSoftInput(searchInputField,  InputMethodManager.SHOW_IMPLICIT)
                            }
                        }, 100)

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding.viewallSearchBar.apply {
            // Focus follows player state: the field takes focus only while the player is minimized
            // and loses it otherwise.
            if((requireActivity() as MainActivity).isPlayerMinimized) {
                searchInputField.run {
                    requestFocus()
                }
            } else {
                searchInputField.run {
                    clearFocus()
                }
            }
        }
    }

    private fun showNoResultsLayout(show: Boolean) {
        binding.viewallNoResultsLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun requestStationEmail() {
        // Five leading newlines leave room for the user's text above a signature line. For app
        // name A, version 1.2 and model version M, the body ends with "A v1.2 M (Android)".
        val body = String.format(
            "\n\n\n\n\n%s %s %s (Android)",
            Preferences.GetAppName(),
            String.format("v%s", Preferences.GetAppVersion()),
            PredictiveModelManager.getModelVersion(true)
        )

        // ACTION_SENDTO with a mailto: URI targets apps that handle mailto links; recipient,
        // subject and body travel as extras.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Station Request")
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Select an email app to open")
        emailIntent.data = Uri.parse("mailto:")

        // When no app can handle the chooser intent, a toast replaces the crash from
        // ActivityNotFoundException.
        try {
            requireActivity().startActivity(Intent.createChooser(emailIntent, "Choose app to send us an email"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireActivity(), "No email app detected", Toast.LENGTH_LONG).show()
        }
    }

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // Filtering already happens as the user types, so the search key only hides the keyboard
        // and consumes the action; other actions return false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            view?.let {
                UtilityHelper.hideSoftKeyboard(this.requireActivity(), binding.root)
            }
            return true
        }

        return false
    }

    /**
     * Unregisters from the same activity-scoped LocalBroadcastManager used in onCreate, while
     * activity is still reachable.
     */
    override fun onDetach() {
        super.onDetach()
        activity?.let {
            LocalBroadcastManager.getInstance(it)?.unregisterReceiver(playerStateReceiver)
        }
    }
}
