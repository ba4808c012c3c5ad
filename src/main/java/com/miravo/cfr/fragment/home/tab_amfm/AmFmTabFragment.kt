/*
 * Shows radio stations from the local database as vertical rows: a local-stations row first, when
 * one has been fetched, then one row per genre in alphabetical order. Database emissions arrive on
 * the main thread and rebuild the rows, and a network fetch of local stations runs once both saved
 * coordinates are present. Its results come back through onStationsResult and regroup the rows.
 * The grouped rows and lists live in the view model, so a recreated view reuses them instead of
 * querying again. The preference observer is created in onCreate and released in onDestroy; while
 * it is registered, it reruns the location check whenever latitude or longitude changes.
 */
package com.miravo.cfr.fragment.home.tab_amfm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentExploreBinding
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.home.tab_home.adapters.HomeStationVertAdapter
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.StationFormatClass
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkStationInterface
import com.miravo.clip.audio.PreloadManager
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AmFmTabFragment : BaseFragment(), NetworkStationInterface,
    PreferenceChangeObserver.OnPreferenceChangeListener {

    lateinit var viewModel: AmFmTabViewModel
    lateinit var binding: FragmentExploreBinding
    lateinit var exploreMainAdapter: HomeStationVertAdapter
    lateinit var networkController: NetworkController

    /**
     * Kept so populateData can dispose an earlier database subscription before starting another,
     * and so onDestroy can end it.
     */
    var databaseConnection: Disposable? = null
    lateinit var preferenceChangeObserver: PreferenceChangeObserver

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so the lists survive view recreation and are reused by the
        // isNotEmpty check in onViewCreated.
        viewModel = ViewModelProvider(this)[AmFmTabViewModel::class.java]
        exploreMainAdapter = HomeStationVertAdapter()
        binding = FragmentExploreBinding.inflate(layoutInflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup Main RV & Adapter
        binding.exploreRecyclerview.apply {
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            adapter = exploreMainAdapter
        }

        // Determine device's location
        populateFromLocationOrZipCode()

        // Rows already built by an earlier view are shown directly; otherwise the progress bar
        // shows until the database emits.
        if (viewModel.sortedMainListOfStations.isNotEmpty()) {
            setupUI()
        } else {
            populateData()
        }
    }

    private fun setupUI() {
        binding.progressBar.visibility = View.GONE
        exploreMainAdapter.initAdapter(viewModel.sortedMainListOfStations, binding.exploreRecyclerview, viewModel.animateList)
        // animateList starts true, so only the first setupUI in this view model's lifetime
        // animates; later rebuilds do not.
        viewModel.animateList = false
    }

    // General setup and display of featured stations
    private fun displayLocalStations() {
        // Get all current stations and the local stations
        viewModel.sortedMainListOfStations = loadAdapter(viewModel.listOfLocalStations, viewModel.listOfStations)
        // Regroups with whatever database list the view model holds; if the database has not
        // emitted yet, only the local row appears.
        setupUI()
    }

    private fun populateData() {
        binding.progressBar.visibility = View.VISIBLE

        databaseConnection?.dispose()
        // Work runs on the IO scheduler, but results are observed on the main thread because the
        // handler touches views.
        databaseConnection = viewModel.getAllStations(AppDatabase.getDatabase(requireActivity().applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->

                // Should be there be no update, then exit out of subscription
                if (viewModel.listOfStations.isEmpty() || result.isNotEmpty()) {
                    // The first emission is taken even if empty, which hides the progress bar;
                    // afterwards, for example with 20 stored stations, an empty emission is
                    // skipped and the old rows stay.
                    viewModel.listOfStations = result

                    // Group the stations, local ones first
                    viewModel.sortedMainListOfStations = loadAdapter(viewModel.listOfLocalStations, result)
                    setupUI()
                }
            }, {
                Timber.d("Error: ${it.localizedMessage}")
            })
    }

    /**
     * Reads the format list from the preloads JSON, falling back to an empty list, and writes each
     * matching format's label into stationGenre on the shared station objects; stations with no
     * matching id keep their existing genre.
     */
    private fun loadAdapter(local: List<StationModel>, result: List<StationModel>): List<List<StationModel>> {
        // Label each station with the name of its format
        val genFormatArray = GsonBuilder().setPrettyPrinting().create().fromJson(PreloadManager.getInstance().getPreloads()?.toString() ?: "", StationFormatClass.StationFormatList::class.java)?.listOfFormats?.toMutableList() ?: mutableListOf()
        result.map { station -> genFormatArray.map { format -> if (station.stationFormatId == format.id) station.stationGenre = format.label } }

        // Genres are trimmed, deduplicated and sorted, but stations are matched with contentEquals
        // on the untrimmed genre, so a genre " Rock" forms the category "Rock" and that station
        // lands in no row.
        val initialSelection = mutableListOf<List<StationModel>>()

        // Sort genres alphabetically
        val genreCatArray = result.map { it.stationGenre.trim() }.toHashSet().sorted()

        // Add First 'point of interest' based on local device's location
        if (local.isNotEmpty())
            // Only the first local station's genre was relabelled in onStationsResult; the whole
            // list still forms one row.
            initialSelection.add(local)

        // Add the genre categories
        genreCatArray.forEach { category ->
            initialSelection.add(result.filter { it.stationGenre.contentEquals(category) })
        }

        // Remove empty sets
        return initialSelection.filter { it.isNotEmpty() }
    }

    /**
     * Returns the local stations with duplicates by name dropped, keeping the first: HashSet.add
     * is false for repeats, so names A, B, A give A, B.
     */
    private fun prepStationListForSearch(): List<StationModel> {
        val initialReturnArray = mutableListOf<StationModel>()
        initialReturnArray.addAll(listOf())
        initialReturnArray.addAll(viewModel.listOfLocalStations)

        val initialReturnSet = HashSet<String>()
        return initialReturnArray.filter { initialReturnSet.add(it.name) }.toList()
    }

    private fun registerSharedPreferenceChangeListener() {
        // Only the two location keys are watched, with this fragment receiving the changes.
        preferenceChangeObserver = PreferenceChangeObserver(requireContext(), setOf("automatic_latitude", "automatic_longitude"), this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        preferenceChangeObserver.unregisterListener()
    }

    /**
     * Stores the changed coordinate, then lets locationCheck decide whether both are now available
     * for a fetch.
     */
    override fun onPreferenceChanged(key: String, newValue: String) {
        if (key == "automatic_latitude") {
            viewModel.lat = newValue
        } else if (key == "automatic_longitude") {
            viewModel.lon = newValue
        }

        if (key == "automatic_latitude" || key == "automatic_longitude")
            locationCheck()
    }

    private fun locationCheck() {
        // Once a local list is loaded, later coordinate changes do not fetch again.
        if (viewModel.lat.isNotEmpty() && viewModel.lon.isNotEmpty() && viewModel.listOfLocalStations.isEmpty()) {
            // Fetch the local stations from the network
            val client = NetworkClient.create(NetworkConstants.baseUrl, requireActivity(), viewModel.lat, viewModel.lon, resources.getString(R.string.app_api_version), true)
            // A new client is built with the current coordinates on each qualifying check, and
            // results return to this fragment through its NetworkStationInterface callbacks.
            networkController = NetworkController(client)

            networkController.pullListOfStations(this, resources.getString(R.string.app_city))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerSharedPreferenceChangeListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends database emissions so the subscriber no longer touches this fragment's views.
        databaseConnection?.dispose()
        unregisterSharedPreferenceChangeListener()
    }

    private fun populateFromLocationOrZipCode() {
        // A null preference becomes "", which locationCheck treats as a missing coordinate.
        viewModel.lat = Preferences.GetSharedPreference("automatic_latitude", "") ?: ""
        viewModel.lon = Preferences.GetSharedPreference("automatic_longitude", "") ?: ""

        // Determine that we have a lat/lon and that local list is empty, then hit the network
        locationCheck()
    }

    override fun onStationsResult(stationsJSONString: String) {
        // An empty response leaves the current local list and rows untouched.
        if (stationsJSONString.isNotEmpty()) {
            viewModel.listOfLocalStations = ModelConverter().convertStationResponse(stationsJSONString)

            if (viewModel.listOfLocalStations.isNotEmpty())
                viewModel.listOfLocalStations[0].stationGenre = resources.getString(R.string.explore_local_title)

            // Layout adapter
            displayLocalStations()
        }
    }

    override fun onStationsException(error: Throwable) {
    }
}
