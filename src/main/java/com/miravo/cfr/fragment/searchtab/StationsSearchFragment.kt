/*
 * Shows a station search screen: typing into the search field filters a three-column grid of
 * stations, while an empty field shows a two-column grid of station formats instead. All stations
 * are loaded from the app database once the view exists and go to the search adapter together with
 * the phrase kept in the view model. Tapping a format loads that format's stations and navigates
 * to a view-all screen with them in the arguments. A preference observer lives from onResume to
 * onStop and rebuilds the format grid when the selected preferred formats change. Both database
 * subscriptions are disposed in onDestroyView.
 */
package com.miravo.cfr.fragment.searchtab

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentSearchStationsBinding
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class StationsSearchFragment : BaseFragment(),
    TextView.OnEditorActionListener,
    PreferenceChangeObserver.OnPreferenceChangeListener {

    /**
     * Subscription to the all-stations query started in onViewCreated, disposed in onDestroyView.
     */
    var databaseConnection: Disposable? = null
    /**
     * Subscription to the most recent per-format query from showFormatList, disposed in
     * onDestroyView.
     */
    var filteredConnection: Disposable? = null

    lateinit var binding: FragmentSearchStationsBinding

    lateinit var searchAdapter: StationSearchAdapter
    lateinit var formatAdapter: StationSearchFormatAdapter
    lateinit var viewModel: SearchStationsViewModel

    /**
     * Created in onResume and unregistered in onStop, so it is only listening between those two
     * callbacks.
     */
    lateinit var preferenceChangeObserver: PreferenceChangeObserver

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so searchPhrase and the station lists in the view model outlive
        // the view being recreated.
        viewModel = ViewModelProvider(this).get(SearchStationsViewModel::class.java)
        binding = FragmentSearchStationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val stationsRecyclerView = binding.searchStationRecyclerview
        stationsRecyclerView.layoutManager = GridLayoutManager(requireActivity(), 3, GridLayoutManager.VERTICAL, false)
        // Stations stay hidden until the user types; the format grid is what shows first.
        stationsRecyclerView.visibility = View.GONE
        searchAdapter = StationSearchAdapter()
        stationsRecyclerView.adapter = searchAdapter

        val formatsRecyclerView = binding.searchFormatRecyclerview
        formatsRecyclerView.layoutManager = GridLayoutManager(requireActivity(), 2, GridLayoutManager.VERTICAL, false)
        formatAdapter = StationSearchFormatAdapter()
        formatsRecyclerView.adapter = formatAdapter
        // The clicked item's formatId picks which stations to query before navigating away.
        formatAdapter.setOnClick {
            showFormatList(it.formatId)
        }
        formatAdapter.initAdapter(StationFormatListUtil().getformats())

        val searchStationsInputfield = binding.searchStationsInputfield
        searchStationsInputfield.addTextChangedListener( object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { /* ignored */ }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { /* ignored */ }

            override fun afterTextChanged(phrase: Editable?) {
                // Tests the raw text, while the stored phrase is trimmed: typing two spaces shows
                // the station grid but filters with an empty phrase.
                if(phrase.toString().isNotEmpty()) {
                    binding.searchStationRecyclerview.visibility = View.VISIBLE
                    binding.searchFormatRecyclerview.visibility = View.GONE
                    viewModel.searchPhrase = phrase.toString().trim()

                    searchAdapter.filterAdapter(viewModel.searchPhrase)

                    // The no-results message and the "let us know" link show only when the filter
                    // leaves zero stations, and the message is formatted with the trimmed phrase.
                    if(searchAdapter.getFilteredItems().isEmpty()) {
                        binding.stationsSearchEmpty.visibility = View.VISIBLE
                        binding.searchLetUsKnowPhrase.visibility = View.VISIBLE
                        val error = searchStationsInputfield.resources.getString(R.string.search_stations_no_results, viewModel.searchPhrase)
                        binding.stationsSearchEmpty.text = error
                    } else {
                        binding.stationsSearchEmpty.visibility = View.GONE
                        binding.searchLetUsKnowPhrase.visibility = View.GONE
                    }
                } else {
                    // Clearing the field undoes every change made in the branch above and resets
                    // the adapter filter to an empty phrase.
                    binding.searchLetUsKnowPhrase.visibility = View.GONE
                    binding.searchStationRecyclerview.visibility = View.GONE
                    binding.searchFormatRecyclerview.visibility = View.VISIBLE
                    viewModel.searchPhrase = ""
                    searchAdapter.filterAdapter("")
                    binding.stationsSearchEmpty.visibility = View.GONE
                }
            }

        })
        searchStationsInputfield.setOnEditorActionListener(this)
        binding.searchLetUsKnowPhrase.setOnClickListener { requestStationEmail() }

        // Stations passed in the arguments, if any
        val list = arguments?.getParcelableArrayList<StationModel>("key") ?: emptyList()
        // Any stations passed in under "key" are kept in the view model as the local list.
        viewModel.localStationList = list

        val databaseConnectedable = viewModel.getAllStations(AppDatabase.getDatabase(requireActivity().applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // On each emission the list is replaced when nothing is loaded yet or the new result has
        // stations, so an empty emission never wipes a filled list. For example, after 40 stations
        // are loaded, a later empty result is ignored. The adapter is rebuilt with the current
        // phrase so an active search stays filtered.
        databaseConnection = databaseConnectedable.subscribe(
            { retrievedStations ->
                if (viewModel.entireStationList.isEmpty() || retrievedStations.isNotEmpty()) {
                    viewModel.populateEntireStationList(retrievedStations)
                    searchAdapter.initAdapter(viewModel.entireStationList, viewModel.searchPhrase)
                }
            },
            { error ->
                Timber.wtf(error)
            }
        )

    } // end of onViewCreated

    /**
     * Returning true for the search action consumes it, even when v is null. Any other action
     * returns false and gets its default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Hide the keyboard if the search button is pressed
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            v?.let {
                UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
                // Re-applies the stored phrase, which afterTextChanged already set, so the results
                // match the field after the keyboard closes.
                searchAdapter.filterAdapter(viewModel.searchPhrase)
            }
            return true
        }
        return false
    }

    /**
     * Opens a chooser for an email app so the user can ask for a missing station. If no app can
     * handle it, ActivityNotFoundException is caught and a toast is shown instead.
     */
    private fun requestStationEmail() {
        val appName = Preferences.GetAppName()
        val appVersion = "v%s".format(Preferences.GetAppVersion())
        val clipVersion = PredictiveModelManager.getModelVersion(true)
        // The leading blank lines leave room for the user's text above a line with the app name,
        // app version and model version.
        val body = "\n\n\n\n\n%s %s %s (Android)".format(appName, appVersion, clipVersion)

        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@stations.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Station Request")
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Select an email app to open")
        emailIntent.data = Uri.parse("mailto:")

        try {
            requireActivity().startActivity(Intent.createChooser(emailIntent, "Choose app to send us an email"))
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(requireActivity(), "No email app detected", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Queries the stations of one format off the main thread and delivers them to
     * launchViewAllFragment on the main thread.
     */
    private fun showFormatList(format: String) {
        val databaseConnectedable = viewModel.getStationsFromFormat(
            AppDatabase.getDatabase(requireActivity().applicationContext),
            format
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        filteredConnection = databaseConnectedable.subscribe(
            { retrievedStations ->
                launchViewAllFragment(retrievedStations)
            },
            { error ->
                Timber.wtf(error)
            }
        )
    }

    // Switch the view in the NavHostFragment in the MainActivity to display the view all records station list
    private fun launchViewAllFragment(stationList : List<StationModel>) {
        // Requires the host activity to be MainActivity, or the cast throws.
        val navController = Navigation.findNavController(requireActivity() as MainActivity, R.id.nav_host_container)

        val bundle = Bundle()
        bundle.putParcelableArrayList("key", ArrayList(stationList))
        // The screen title comes from the stationFormat of the first station in the list.
        bundle.putString("title", stationList.first().stationFormat)

        navController.navigate(R.id.action_search_to_viewall,bundle)
    }

    /**
     * Watches only the preferred-formats key and reports changes to onPreferenceChanged on this
     * fragment.
     */
    private fun registerSharedPreferenceChangeListener() {
        val preferences = setOf("PREFERENCES_PREFERRED_FORMATS_SELECTED")
        preferenceChangeObserver = PreferenceChangeObserver(
            requireContext(),
            preferences,
            this
        )
    }

    private fun unregisterSharedPreferenceChangeListener() {
        preferenceChangeObserver.unregisterListener()
    }

    /**
     * Any other key is ignored. For the preferred-formats key, the format list is rebuilt from a
     * fresh StationFormatListUtil rather than from newValue.
     */
    override fun onPreferenceChanged(key: String, newValue: String) {
        when (key) {
            "PREFERENCES_PREFERRED_FORMATS_SELECTED" -> {
                formatAdapter.initAdapter(StationFormatListUtil().getformats())
            }
        }
    }

    // Focus the search field only while the player is minimized
    override fun onResume() {
        super.onResume()
        // Focus is requested when the player is minimized and cleared otherwise.
        binding.searchStationsInputfield.run {
            val parent = requireActivity() as MainActivity
            if(parent.isPlayerMinimized()) {
                requestFocus()
            } else {
                clearFocus()
            }
        }
        registerSharedPreferenceChangeListener()
    }

    /**
     * Pairs with the registration made in onResume.
     */
    override fun onStop() {
        super.onStop()
        unregisterSharedPreferenceChangeListener()
    }

    /**
     * Disposing here stops pending query results from reaching the binding and adapters of a
     * destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(databaseConnection != null) { databaseConnection!!.dispose() }
        if(filteredConnection != null) { filteredConnection!!.dispose() }
    }

}
