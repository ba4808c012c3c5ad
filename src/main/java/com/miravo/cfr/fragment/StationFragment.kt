/*
 * Shows a three-column grid of stations that can be ordered by name, format or market and narrowed
 * by a free-text search. Tapping a filter tab restyles the three tabs, records the choice in their
 * tags and calls getStations. getStations either replays cached stations or starts a
 * StationsModelAdapter request, and the market tab first goes through the location-permission
 * checks. Every result lands in onStationsResult, which keeps an unsorted copy for searching,
 * groups and sorts the list for the selected tab, installs or refreshes the adapter, then
 * reapplies any pending search. Search and sort both read the tab tags, so the tags must be set
 * before getStations runs.
 */
package com.miravo.cfr.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.adapter.StationRecyclerViewAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.remote.model.adapter.IStationsModelCallback
import com.miravo.cfr.utility.remote.model.adapter.StationsModelAdapter
import com.miravo.cfr.view.BusyView
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Also receives the model's callbacks, so results and failures arrive through onStationsResult and
 * onStationsException.
 */
class StationFragment: BaseFragment(), IStationsModelCallback {

    // MARK: Private Properties

    private var mKey: String? = null
    /**
     * Set only when the host context implements the listener interface; it is handed to the
     * adapter when the adapter is built, and may be null then.
     */
    private var mListener: OnStationFragmentInteractionListener? = null
    private lateinit var mRecyclerView: RecyclerView
    private var mStationRecyclerViewAdapter: StationRecyclerViewAdapter? = null
    private lateinit var mFilterByNameButton: Button
    private lateinit var mFilterByFormatButton: Button
    private lateinit var mFilterByMarketButton: Button
    private lateinit var mProgressBar: LottieAnimationView
    /**
     * False until the first onViewCreated finishes. While false, tab clicks give no haptic
     * feedback, so the programmatic click that loads the first list stays silent.
     */
    private var mAlreadyEnabled = false
    /**
     * Unsorted copy of the last stations result, which every search filters from; once it is
     * non-null, tapping the already selected tab only scrolls to the top.
     */
    private var mSearchMasterList: JSONArray? = null
    /**
     * Becomes true once stations arrive or search is cleared; before that, searchStations only
     * stores the query.
     */
    private var mSearchInitialized = false
    /**
     * Last query applied, or the query waiting for data; applySearchFilter skips a query equal to
     * it ignoring case.
     */
    private var mCurrentSearchCrieria: String? = null
    /**
     * Id of the selected tab, saved in onDestroyView so a recreated view can restore the tab; null
     * until a view has been destroyed.
     */
    private var mSelectedFilterButtonId: Int? = null

    // MARK: Companion Objects

    companion object {

        /**
         * Values kept in each tab button's tag; after any click or restore exactly one tab holds
         * SELECTED, and getStations and sortStations read it.
         */
        private const val UNSELECTED = 1
        private const val SELECTED = 0

        /**
         * Builds the fragment with its arguments; the "key" entry is read later by loadPayload.
         */
        fun create(bundle: Bundle): StationFragment {

            val fragment = StationFragment()
            fragment.arguments = bundle

            return fragment

        }

    }

    // MARK: Public Interface

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_station_list, container, false)

        // All three tab handlers share one shape: with a result already loaded, tapping the
        // selected tab only scrolls to the top; otherwise the tapped tab gets the darker shade and
        // SELECTED, the others UNSELECTED, and stations are fetched again.
        this.mFilterByNameButton = view.findViewById(R.id.filter_by_name_button)
        this.mFilterByNameButton.text = this.resources.getString(R.string.station_filter_by_name)
        // A null transformation shows the label text as written rather than through a theme's
        // all-caps transform.
        this.mFilterByNameButton.transformationMethod = null
        this.mFilterByNameButton.setOnClickListener {

            if (this.mAlreadyEnabled) {
                this.mFilterByNameButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }

            if (this.mSearchMasterList != null) {
                // Before the first result this check is skipped, so the first click always fetches
                // even if its tab already looks selected.
                if (this.mFilterByNameButton.tag as Int == SELECTED) {
                    this.mRecyclerView.scrollToPosition(0)
                    return@setOnClickListener
                }
            }
            this.mFilterByNameButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_95_percent_opaque))
            this.mFilterByFormatButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_75_percent_opaque))
            this.mFilterByMarketButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_75_percent_opaque))
            this.mFilterByNameButton.tag = SELECTED
            this.mFilterByFormatButton.tag = UNSELECTED
            this.mFilterByMarketButton.tag = UNSELECTED
            // The name tab takes the cached-or-remote path in getStations.
            this.getStations()

        }

        this.mFilterByFormatButton = view.findViewById(R.id.filter_by_format_button)
        this.mFilterByFormatButton.text = this.resources.getString(R.string.station_filter_by_format)
        this.mFilterByFormatButton.transformationMethod = null
        this.mFilterByFormatButton.setOnClickListener {

            if (this.mAlreadyEnabled) {
                this.mFilterByFormatButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }

            if (this.mSearchMasterList != null) {
                if (this.mFilterByFormatButton.tag as Int == SELECTED) {
                    this.mRecyclerView.scrollToPosition(0)
                    return@setOnClickListener
                }
            }
            this.mFilterByNameButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_75_percent_opaque))
            this.mFilterByFormatButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_95_percent_opaque))
            this.mFilterByMarketButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_75_percent_opaque))
            this.mFilterByNameButton.tag = UNSELECTED
            this.mFilterByFormatButton.tag = SELECTED
            this.mFilterByMarketButton.tag = UNSELECTED
            this.getStations()

        }

        this.mFilterByMarketButton = view.findViewById(R.id.filter_by_market_button)
        this.mFilterByMarketButton.text = this.resources.getString(R.string.station_filter_by_market)
        this.mFilterByMarketButton.transformationMethod = null
        this.mFilterByMarketButton.setOnClickListener {

            if (this.mAlreadyEnabled) {
                this.mFilterByMarketButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }

            if (this.mSearchMasterList != null) {
                if (this.mFilterByMarketButton.tag as Int == SELECTED) {
                    this.mRecyclerView.scrollToPosition(0)
                    return@setOnClickListener
                }
            }
            this.mFilterByNameButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_75_percent_opaque))
            this.mFilterByFormatButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_75_percent_opaque))
            this.mFilterByMarketButton.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray_95_percent_opaque))
            this.mFilterByNameButton.tag = UNSELECTED
            this.mFilterByFormatButton.tag = UNSELECTED
            this.mFilterByMarketButton.tag = SELECTED
            // The market tab fetches through the location-permission checks in getLastLocation.
            this.getStations()

        }

        this.mRecyclerView = view.findViewById(R.id.station_list)
        // The span lookup reads the adapter's live array, so it follows each replacement of the
        // adapter's stations.
        val layoutManager = GridLayoutManager(view.context, 3)
        layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headings span the full row, stations take one column
                return try {
                    val item = this@StationFragment.mStationRecyclerViewAdapter?.stations?.getJSONObject(position)
                    if (item != null) {
                        // Headers built by the two grouping methods carry item_view_type 1; a
                        // station without that key throws, and the catch turns that into one span,
                        // as it does for an out-of-range position.
                        if (item.getInt("item_view_type") == 1) {
                            3
                        } else {
                            1
                        }
                    } else {
                        1
                    }
                } catch (ex: Exception) {
                    1
                }
            }
        }
        this.mRecyclerView.layoutManager = layoutManager

        this.mProgressBar = view.findViewById(R.id.progressBar)
        // Hidden until a remote request starts.
        this.mProgressBar.visibility = View.GONE

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        (this.requireActivity() as MainActivity).showPlayer()
        this.mainActivity.updateState()
        this.mainActivity.showPlayer()

        // The payload is loaded before the click because cached stations can reach
        // onStationsResult synchronously, and that builds the adapter with mKey. The flag keeps a
        // recreated view from reloading and resetting to the format tab; the recreated view gets
        // the existing adapter and the previous tab's selection instead.
        if (!this.mAlreadyEnabled) {
            this.loadPayload()
            // Tags are not set yet, so the handler takes the fetch path; this makes the format tab
            // the initial sort.
            this.mFilterByFormatButton.performClick()
            this.mAlreadyEnabled = true
        } else {
            // The adapter is a field and outlives the destroyed view, so the previous list
            // reappears without a fetch.
            this.mRecyclerView.adapter = this.mStationRecyclerViewAdapter
            // Falls back to the format tab when no id was saved.
            val selectedId = this.mSelectedFilterButtonId ?: R.id.filter_by_format_button
            for (button in listOf(this.mFilterByNameButton, this.mFilterByFormatButton, this.mFilterByMarketButton)) {
                button.tag = if (button.id == selectedId) SELECTED else UNSELECTED
                button.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), if (button.id == selectedId) R.color.color_gray_95_percent_opaque else R.color.color_gray_75_percent_opaque))
            }
        }

    }

    // MARK: Private Methods

    private fun loadPayload() {
        this.arguments?.let {
            // Null when the argument is absent; passed unchanged to the adapter.
            this.mKey = it.getString("key")
        }
    }

    // MARK: Override Methods

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the host does not implement the listener, mListener stays null and the adapter
        // later receives null.
        if (context is OnStationFragmentInteractionListener) {
            this.mListener = context
        } else {
            this.onDetach()
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.mListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stores the id of the tab whose tag is SELECTED, or null if no tab has it.
        this.mSelectedFilterButtonId = listOf(this.mFilterByNameButton, this.mFilterByFormatButton, this.mFilterByMarketButton).firstOrNull { it.tag == SELECTED }?.id
    }

    /**
     * Only one location dialog is kept; displayLocationDialog dismisses a showing one before
     * building the next.
     */
    private var mLocationAlertDialog: AlertDialog? = null

    fun searchStations(query: String?) {
        // Null, empty or whitespace-only queries clear the search.
        if ((query == null) || (query.trim().isEmpty())) {
            this.deactivateSearch()
            return
        }
        // Before any result has arrived there is nothing to filter, so the query is kept in
        // mCurrentSearchCrieria and onStationsResult applies it later.
        if (this.mSearchInitialized) {
            this.applySearchFilter(query)
        } else {
            this.mCurrentSearchCrieria = query
            this.mainActivity.clearSearchQuery(false)
        }
    }

    private fun deactivateSearch() {
        // Marks search ready so later queries filter at once; the empty filter restores the full
        // sorted list, and the criteria is then cleared so no query stays pending.
        this.mSearchInitialized = true
        this.applySearchFilter("")
        this.mCurrentSearchCrieria = null
    }

    /**
     * True when any entry of the station's markets array has a name containing the query. The
     * query is expected already trimmed and lowercased, and market names are normalized the same
     * way; a parse error returns false.
     */
    private fun stationMarketContains(station: JSONObject, searchQuery: String): Boolean {
        try {
            if (station.has("markets")) {
                val marketsJSONArray = station.getJSONArray("markets")
                for (j in 0 until marketsJSONArray.length()) {
                    val marketJSONObject = marketsJSONArray.getJSONObject(j)
                    val name = (General.GetText(marketJSONObject, "name") ?: "").trim().lowercase()
                    if (name.contains(searchQuery)) {
                        return true
                    }
                }
            }
        } catch (ex: Exception) {
            // IGNORED
        }
        return false
    }

    private fun applySearchFilter(searchQuery: String?) {
        try {
            // A query equal to the last one, ignoring case, returns early so retyping it does no
            // work; onStationsResult clears the criteria first to force a rerun.
            if (this.mCurrentSearchCrieria != null) {
                if (this.mCurrentSearchCrieria!!.lowercase() == searchQuery?.lowercase()) {
                    return
                }
            }
            // The criteria keeps the untrimmed query; only the matching uses the trimmed,
            // lowercased filter.
            this.mCurrentSearchCrieria = searchQuery
            val filter = searchQuery?.trim()?.lowercase() ?: ""
            if (filter.isNotEmpty()) {
                // Only a non-empty filter is pushed to the activity's search query.
                this.mCurrentSearchCrieria?.let {
                    this.mainActivity.setSearchQuery(it, true)
                }
            }
            val stationsJSONArray = JSONArray()
            // Without a master list the size is 0, which yields an empty list.
            val size = this.mSearchMasterList?.length() ?: 0
            for (i in 0 until size) {
                val stationJSONObject = this.mSearchMasterList!!.getJSONObject(i)
                val marketOrName = (General.GetText(stationJSONObject, "name") ?: "").trim().lowercase()
                val callSign = (General.GetText(stationJSONObject, "call_sign") ?: "").trim().lowercase()
                val format = (General.GetText(stationJSONObject, "format") ?: "").trim().lowercase()
                val frequency = (General.GetText(stationJSONObject, "frequency") ?: "").trim().lowercase()
                // A station is kept when the filter is empty or any of its market names, name,
                // call sign, format or frequency contains it as a substring. Example: filter "fm"
                // keeps a station whose frequency reads "98.7 FM" and drops one where no field
                // holds "fm".
                if (!TextUtils.isEmpty(filter) &&
                    !this.stationMarketContains(stationJSONObject, filter) &&
                    !marketOrName.contains(filter) &&
                    !callSign.contains(filter) &&
                    !format.contains(filter) &&
                    !frequency.contains(filter)) {
                    continue
                }
                stationsJSONArray.put(stationJSONObject)
            }
            // Matches are grouped for the current tab, so headers count only matching stations;
            // any exception leaves the adapter's list unchanged.
            this.mStationRecyclerViewAdapter?.stations = sortStations(stationsJSONArray)
        } catch (ex: Exception) {
            // IGNORED
        }
    }

    /**
     * The callback entry and the permission paths fetch without trying the cache.
     */
    override fun onLocationCoordinatesUpdated() {

        this.onLocationCoordinatesUpdated(false)

    }

    private fun onLocationCoordinatesUpdated(currentMarket: Boolean) {

        // Only getStations for the name and format tabs passes true; a non-empty cache is
        // delivered synchronously and no progress is shown.
        if (currentMarket) {
            val json = StationsModelAdapter.GetCachedStations()
            if (json.length() > 0) {
                this.onStationsResult(json)
                return
            }
        }

        // Progress stays visible until onStationsResult or onStationsException hides it.
        this.mProgressBar.setAnimation(R.raw.faidr_animated_data)
        this.mProgressBar.playAnimation()
        this.mProgressBar.visibility = View.VISIBLE
        BusyView.Show(this.mainActivity, true, null)

        val model = StationsModelAdapter(this)
        // The result comes back through this fragment's callbacks.
        model.get(this.resources.getString(R.string.app_city), true, currentMarket)

    }

    /**
     * Explains why location is asked for. The neutral button requests coarse location; the
     * positive button and cancelling both fetch without location and turn off the rationale
     * preference, so getLastLocation does not show this dialog again.
     */
    private fun displayLocationDialog() {

        if (this.mLocationAlertDialog != null) {
            if (this.mLocationAlertDialog!!.isShowing) {
                this.mLocationAlertDialog!!.dismiss()
            }
        }

        this.mLocationAlertDialog = AlertDialog.Builder(this.activity).create()
        this.mLocationAlertDialog!!.setMessage(String.format(this.resources.getString(R.string.request_location_title), this.resources.getString(R.string.app_name)))
        this.mLocationAlertDialog!!.setButton(DialogInterface.BUTTON_NEUTRAL, this.resources.getString(R.string.action_request_location)) { _, _ ->
            ActivityCompat.requestPermissions(this.mainActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 0)
            this.mLocationAlertDialog!!.dismiss()
        }
        this.mLocationAlertDialog!!.setButton(DialogInterface.BUTTON_POSITIVE, this.resources.getString(R.string.action_do_not_request_location)) { _, _ ->
            this.onLocationCoordinatesUpdated()
            AppPreferences.SetAskForLocationRationale(false)
            this.mLocationAlertDialog!!.dismiss()
        }
        this.mLocationAlertDialog!!.setOnCancelListener {
            this.onLocationCoordinatesUpdated()
            AppPreferences.SetAskForLocationRationale(false)
            this.mLocationAlertDialog!!.dismiss()
        }
        this.mLocationAlertDialog!!.show()

        // The message view is looked up after show, when the dialog's content exists; the ?. skips
        // centering if the view is absent.
        val textView = this.mLocationAlertDialog!!.findViewById<TextView>(android.R.id.message)
        textView?.gravity = Gravity.CENTER

    }

    private fun getLastLocation() {

        // Granted: fetch at once. Otherwise, if a rationale is due and the preference is still on,
        // explain first; else request directly, and this branch fetches nothing itself.
        if (ActivityCompat.checkSelfPermission(this.mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.onLocationCoordinatesUpdated()
        } else {
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) && AppPreferences.GetAskForLocationRationale()) {
                this.displayLocationDialog()
            } else {
                ActivityCompat.requestPermissions(this.mainActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 0)
            }
        }

    }

    private fun getStations() {
        // The cast relies on the tags set by the click handlers before they call here.
        if (this.mFilterByMarketButton.tag as Int == SELECTED) {
            this.getLastLocation()
        } else {
            this.onLocationCoordinatesUpdated(true)
        }
    }

    /**
     * Copies the objects into a list for sorting; entries that are not objects are skipped.
     */
    private fun getStationList(stations: JSONArray): MutableList<JSONObject> {

        val stationsList: MutableList<JSONObject> = ArrayList(stations.length())
        for (i in 0 until stations.length()) {
            try {
                stationsList += stations.getJSONObject(i)
            } catch (ex: Exception) {
                // IGNORED
            }
        }
        return stationsList

    }

    /**
     * Comparator on format_label, with a missing label compared as an empty string, so unlabeled
     * stations come first; the comparison is case-sensitive, so "Rock" sorts before "jazz".
     */
    private fun sortStationFormatLabel(stationJSONObjectA: JSONObject, stationJSONObjectB: JSONObject): Int {
        val formatLabelA = General.GetText(stationJSONObjectA, "format_label")
        val formatLabelB = General.GetText(stationJSONObjectB, "format_label")
        if (formatLabelA == formatLabelB) {
            return 0
        } else {
            return if ((formatLabelB ?: "") > (formatLabelA ?: "")) {
                -1
            } else {
                1
            }
        }
    }

    // Station Format Grouping and Sorting
    private fun sortStationsByFormatLabel(stations: JSONArray): JSONArray {
        // After sorting, one header object (item_view_type 1) goes before each run of equal
        // labels; its title and item count are filled in when the next run starts or after the
        // loop. Example: labels Jazz, Jazz, Rock give [header Jazz items 2, s1, s2, header Rock
        // items 1, s3].
        if (stations.length() > 0) {
            val stationsList: MutableList<JSONObject> = this.getStationList(stations)
            stationsList.sortWith { stationJSONObjectA, stationJSONObjectB -> sortStationFormatLabel(stationJSONObjectA, stationJSONObjectB) }
            val stationsJSONArray = JSONArray()
            try {
                var previousFormatLabel: String? = null
                var numberOfItems = 0
                var currentGroupStartingHeader: JSONObject? = null
                for (stationJSONObject in stationsList) {
                    val formatLabel = General.GetText(stationJSONObject, "format_label")
                    if (previousFormatLabel == formatLabel) {
                        stationsJSONArray.put(stationJSONObject)
                        numberOfItems++
                    } else {
                        try {
                            currentGroupStartingHeader?.put("title", previousFormatLabel)
                            currentGroupStartingHeader?.put("items", numberOfItems)
                            // Reset before the new group's first station is counted.
                            numberOfItems = 0
                        } catch (ex: Exception) {
                            // IGNORED
                        }
                        previousFormatLabel = formatLabel
                        currentGroupStartingHeader = JSONObject().put("item_view_type", 1)
                        stationsJSONArray.put(currentGroupStartingHeader)
                        stationsJSONArray.put(stationJSONObject)
                        numberOfItems++
                    }
                }
                currentGroupStartingHeader?.put("title", previousFormatLabel)
                currentGroupStartingHeader?.put("items", numberOfItems)
            } catch (ex: Exception) {
                // IGNORED
            }
            return stationsJSONArray

        }
        return JSONArray()

    }

    /**
     * Same ordering rule as the format comparator, applied to the market field written by
     * seperateAndSortStationsByMarket.
     */
    private fun sortStationMarket(stationJSONObjectA: JSONObject, stationJSONObjectB: JSONObject): Int {
        val marketA = General.GetText(stationJSONObjectA, "market")
        val marketB = General.GetText(stationJSONObjectB, "market")
        if (marketA == marketB) {
            return 0
        } else {
            return if ((marketB ?: "") > (marketA ?: "")) {
                -1
            } else {
                1
            }
        }
    }

    /**
     * Makes one copy of a station for each market it lists, setting "market" to that market's
     * name, or to "Other" when there is no markets key; a station in markets A and B appears
     * twice. The copies are then split so current-market entries come first, each part sorted by
     * market name.
     */
    private fun seperateAndSortStationsByMarket(stationsList: List<JSONObject>): MutableList<JSONObject> {

        val transformedStationsList: MutableList<JSONObject> = ArrayList()
        for (stationJSONObjectA in stationsList) {
            try {
                val inCurrentMarket = General.GetText(stationJSONObjectA, "in_current_market", "false")?.toBoolean() ?: false
                if (stationJSONObjectA.has("markets")) {
                    val marketsJSONArray = stationJSONObjectA.getJSONArray("markets")
                    for (i in 0 until marketsJSONArray.length()) {
                        // If reading a market fails, that station's remaining copies are dropped,
                        // while copies already added stay.
                        val marketName = marketsJSONArray.getJSONObject(i).getString("name")
                        // The text round trip gives an independent object, so setting market on
                        // one copy does not change the others or the source station.
                        val stationJSONObjectB = JSONObject(stationJSONObjectA.toString())
                        stationJSONObjectB.put("market", marketName)
                        stationJSONObjectB.put("in_current_market", inCurrentMarket)
                        transformedStationsList += stationJSONObjectB
                    }
                } else {
                    val stationJSONObjectB = JSONObject(stationJSONObjectA.toString())
                    stationJSONObjectB.put("market", "Other")
                    stationJSONObjectB.put("in_current_market", inCurrentMarket)
                    transformedStationsList += stationJSONObjectB
                }
            } catch (ex: Exception) {
                // IGNORED
            }
        }

        val prioMarkets: MutableList<JSONObject> = ArrayList()
        val otherMarkets: MutableList<JSONObject> = ArrayList()
        for (stationJSONObjectA in transformedStationsList) {
            val inCurrentMarket = General.GetText(stationJSONObjectA, "in_current_market", "false")?.toBoolean() ?: false
            if (inCurrentMarket) {
                prioMarkets += stationJSONObjectA
            } else {
                otherMarkets += stationJSONObjectA
            }
        }

        // sortWith is stable, so stations in the same market keep their incoming order.
        prioMarkets.sortWith { stationJSONObjectA, stationJSONObjectB -> sortStationMarket(stationJSONObjectA, stationJSONObjectB) }
        otherMarkets.sortWith { stationJSONObjectA, stationJSONObjectB -> sortStationMarket(stationJSONObjectA, stationJSONObjectB) }

        // Reuses the list for the result: current-market entries first, then the rest.
        transformedStationsList.clear()
        transformedStationsList.addAll(prioMarkets)
        transformedStationsList.addAll(otherMarkets)
        return transformedStationsList

    }

    private fun sortStationsByMarkets(stations: JSONArray): JSONArray {
        if (stations.length() > 0) {
            // Grouping works as for formats, but runs follow the market field, and a header
            // closing a run whose last station is in the current market gets the title "Nearby
            // Stations - <market>".
            val preparedStationsList = this.seperateAndSortStationsByMarket(this.getStationList(stations))
            val stationsJSONArray = JSONArray()
            try {
                var currentMarket: String? = null
                var inCurrentMarket = false
                var numberOfItems = 0
                var currentGroupStartingHeader: JSONObject? = null
                for (stationJSONObject in preparedStationsList) {
                    val inThisMarket = General.GetText(stationJSONObject, "in_current_market", "false")?.toBoolean() ?: false
                    val thisMarket = General.GetText(stationJSONObject, "market")
                    if (currentMarket == thisMarket) {
                        stationsJSONArray.put(stationJSONObject)
                        numberOfItems++
                    } else {
                        try {
                            if (inCurrentMarket) {
                                currentGroupStartingHeader?.put("title", String.format("Nearby Stations - %s", currentMarket))
                            } else {
                                currentGroupStartingHeader?.put("title", currentMarket)
                            }
                            currentGroupStartingHeader?.put("items", numberOfItems)
                            numberOfItems = 0
                        } catch (ex: Exception) {
                            // IGNORED
                        }
                        currentMarket = thisMarket
                        currentGroupStartingHeader = JSONObject().put("item_view_type", 1)
                        stationsJSONArray.put(currentGroupStartingHeader)
                        stationsJSONArray.put(stationJSONObject)
                        numberOfItems++
                    }
                    // Updated after the run check, so the step that closes a header sees the flag
                    // of the previous run's last station.
                    inCurrentMarket = inThisMarket
                }
                if (inCurrentMarket) {
                    currentGroupStartingHeader?.put("title", String.format("Nearby Stations - %s", currentMarket))
                } else {
                    currentGroupStartingHeader?.put("title", currentMarket)
                }
                currentGroupStartingHeader?.put("items", numberOfItems)
            } catch (ex: Exception) {
                // IGNORED
            }
            return stationsJSONArray

        }
        return JSONArray()

    }

    /**
     * The name tab returns the result in received order, without headers, so every cell takes one
     * span.
     */
    private fun sortStations(stations: JSONArray): JSONArray {
        return if (this.mFilterByFormatButton.tag as Int == SELECTED) {
            this.sortStationsByFormatLabel(stations)
        } else if (this.mFilterByMarketButton.tag as Int == SELECTED) {
            this.sortStationsByMarkets(stations)
        } else {
            stations
        }
    }

    override fun onStationsResult(stations: JSONArray?) {
        // A null result is ignored.
        stations ?: return

        try {
            // The text round trip stores an independent copy, which later searches filter from.
            this.mSearchMasterList = JSONArray(stations.toString())
        } catch (ex: Exception) {
            // IGNORED
        }
        this.mSearchInitialized = true
        val preparedStations = this.sortStations(stations)

        // The first result builds the adapter with mKey and the listener; later results scroll to
        // the top and replace its list.
        if (this.mStationRecyclerViewAdapter == null) {
            this.mStationRecyclerViewAdapter = StationRecyclerViewAdapter(this.mKey, preparedStations, this.mainActivity, this.mListener)
            this.mRecyclerView.adapter = this.mStationRecyclerViewAdapter
        } else {
            this.mRecyclerView.scrollToPosition(0)
            this.mStationRecyclerViewAdapter?.stations = preparedStations
        }

        // Clearing the criteria first keeps applySearchFilter's same-query early return from
        // skipping it; a null query leaves the full list in place.
        val currentSearchQuery = this.mCurrentSearchCrieria
        this.mCurrentSearchCrieria = null
        this.applySearchFilter(currentSearchQuery)

        this.mProgressBar.cancelAnimation()
        this.mProgressBar.visibility = View.GONE
        BusyView.Hide()

    }

    /**
     * A failure only hides the progress; the current list stays.
     */
    override fun onStationsException(e: Exception) {

        this.mProgressBar.cancelAnimation()
        this.mProgressBar.visibility = View.GONE
        BusyView.Hide()

    }

    // MARK: Listener Interface

    interface OnStationFragmentInteractionListener {
        /**
         * Implemented by the host; this fragment only passes it on to the adapter.
         */
        fun onStationFragmentClickAdd(key: String?, station: JSONObject)
        fun onStationFragmentClickRemove(feedCode: String)
    }

}
