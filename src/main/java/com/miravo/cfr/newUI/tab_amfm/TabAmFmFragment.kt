/*
 * Builds the radio tab screen and keeps its rows filled: a two-column "jump back in" grid, a
 * horizontal favorites row, a vertical list of station groups, a discover card, and recent and
 * liked track rows. The setup methods wire layout managers, adapters and click handlers first;
 * observation and loading are then queued behind them so data never reaches an unattached list.
 * Stations come from the stored stations preference, or from the database when that is empty or
 * fails, and are grouped by genre in loadAdapter. Results are kept in the activity-scoped
 * AmFmViewModel and drawn by setupUI. Stored coordinates trigger a network pull of local stations,
 * which become the first group. onStart and onStop post screen view start and end events unless
 * the player covers the screen.
 */
package com.miravo.cfr.newUI.tab_amfm

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.ScreenViewTrackable
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.activity.discoverartist.DiscoverArtistActivity
import com.miravo.cfr.activity.discovrtrack.LikedDiscovrTracksActivity
import com.miravo.cfr.activity.discovrtrack.RecentDiscovrTracksActivity
import com.miravo.cfr.databinding.FragmentTabAmfmBinding
import com.miravo.cfr.model.TrackItem
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.JumpBackInAdapter
import com.miravo.cfr.newUI.tab_home.adapters.JumpBackInSpacingDecoration
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.StationFormatClass
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationWithStateClass
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkStationInterface
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.audio.PreloadManager
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Besides being the tab's view, the class receives station pull results, changes to the observed
 * preference keys, and screen view callbacks from the host activity.
 */
class TabAmFmFragment : Fragment(), NetworkStationInterface, PreferenceChangeObserver.OnPreferenceChangeListener, ScreenViewTrackable {
    /**
     * Set to null in onDestroyView; UI code goes through _binding?. or binding ?: return, so
     * coroutine, Rx or network callbacks that land after the view is gone change nothing.
     */
    private var _binding: FragmentTabAmfmBinding? = null
    private val binding: FragmentTabAmfmBinding?
        get() = _binding
    /**
     * Null when the host is not MainActivity, and in that case the play, settings and
     * permission-gated handlers do nothing.
     */
    private var cachedActivity: MainActivity? = null
    /**
     * These values are filled once in cacheResourceStrings; each reader falls back to a fresh
     * resource lookup while they are still null.
     */
    private var cachedNavAmFmSentence: String? = null
    private var cachedAmFmJumpBackIn: String? = null
    private var cachedAmFmFavorites: String? = null
    private var cachedAppApiVersion: String? = null
    private var cachedAppCity: String? = null
    private var cachedDefaultSmallMargin: Int? = null
    private val jumpBackInAdapter: JumpBackInAdapter by lazy { JumpBackInAdapter() }
    private val favoritesAdapter : AmFmHorAdapter by lazy { AmFmHorAdapter() }
    private val amfmAdapter: AmFmAdapter by lazy {
        AmFmAdapter()
    }

    private var preferenceChangeObserver: PreferenceChangeObserver? = null
    /**
     * Scoped to the activity, so station lists, coordinates and animateList outlive this
     * fragment's view and are shared with anything else using the same activity view model.
     */
    internal val viewModel: AmFmViewModel by activityViewModels()
    internal val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    private val gson: Gson by lazy { Gson() }
    internal val last30Days: Long by lazy { System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30) }
    private var networkController : NetworkController? = null
    val TAG = "TabAmFmFragment"

    companion object {
        /**
         * A row's "See all" button shows only when it holds more than this many items: 5 items
         * hides it, 6 shows it.
         */
        const val maxSeeAll = 5
    }

    /**
     * Assigned in setupRecentTracks and setupLikedTracks; showReactionTracks and fetchReactionList
     * check isInitialized before touching them.
     */
    private lateinit var recentTrackAdapter: HorizontalTrackAdapter
    private lateinit var likedTrackAdapter: HorizontalTrackAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTabAmfmBinding.inflate(inflater, container, false)
        // Non-null here because _binding was assigned on the previous line.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cachedActivity = activity as? MainActivity
        // cache strings/resources
        cacheResourceStrings()
        setupToolbar()
        setupJumpBackIn()
        setupFavorites();
        setupAmFmRecycler()
        setupDiscoverCard()
        setupRecentTracks()
        setupLikedTracks()
        // Posting queues loading on the main thread so it runs after every setup method has
        // returned and each list already has its adapter and layout manager.
        view.post  {
            observeViewModel()
            loadInitialData()
        }
    }
    private fun cacheResourceStrings() {
        cachedNavAmFmSentence = getString(R.string.nav_amfm_sentence)
        cachedAmFmJumpBackIn = getString(R.string.amfm_jump_back_in)
        cachedAmFmFavorites = getString(R.string.amfm_favorites)
        cachedAppApiVersion = resources.getString(R.string.app_api_version)
        cachedAppCity = resources.getString(R.string.app_city)
        cachedDefaultSmallMargin = resources.getDimensionPixelSize(R.dimen.default_small_margin)
    }
    private fun setupToolbar() {
        val binding = binding ?: return
        binding.toolbar.toolbarTitle.text = cachedNavAmFmSentence ?: getString(R.string.nav_amfm_sentence)
        binding.toolbar.toolbarMenu.setOnClickListener { cachedActivity?.displaySettingsNewFragment(null) }
        // Navigates to search first, then records the search-tap analytics event.
        binding.toolbar.toolbarSearch.setOnClickListener { findNavController().navigate(R.id.action_tabAmFmFragment_to_SearchFragment)
            EventManager.eventModel.eventSearchTappedAMFM()
        }
    }
    private fun setupJumpBackIn() {
        val binding = binding ?: return
        // Starts hidden; only handleStationsWithState shows it, and only for a non-empty list.
        binding.amfmJumpinLayout.root.visibility = View.GONE
        binding.amfmJumpinLayout.itemHomeTitle.text = cachedAmFmJumpBackIn ?: getString(R.string.amfm_jump_back_in)

        val activityContext = cachedActivity ?: requireActivity()
        binding.amfmJumpinLayout.itemHomeRecyclerview.layoutManager = GridLayoutManager(activityContext, 2)
        binding.amfmJumpinLayout.itemHomeRecyclerview.addItemDecoration(
            JumpBackInSpacingDecoration(cachedDefaultSmallMargin ?: resources.getDimensionPixelSize(R.dimen.default_small_margin))
        )
        binding.amfmJumpinLayout.itemHomeRecyclerview.adapter = jumpBackInAdapter
        // Prevent RecyclerView change animations
        disableChangeAnimations(binding.amfmJumpinLayout.itemHomeRecyclerview)

        jumpBackInAdapter.setOnItemClicked {
            cachedActivity?.apply {
                // Tapping the station that is already playing opens the full player instead of
                // restarting playback through play.
                if (isPlayingStation(it.feedCode)) {
                    maximizePlayer(true)
                } else {
                    play(SearchModelConverter.convertToStationModel(it),
                        EntryPointValue.JUMP_BACK_IN
                    )
                }
            }
        }

        binding.amfmJumpinLayout.itemHomeSeeAll.setOnClickListener {
            // The adapter's current list is handed over unconverted and stored in
            // ViewAllRepository under the "RADIO" key.
            val list = jumpBackInAdapter.currentList
            navigateToSeeAll(
                "RADIO",
                cachedAmFmJumpBackIn ?: getString(R.string.amfm_jump_back_in),
                list,
                ScreenNameValue.JUMP_BACK_IN_LIST
            )
        }
    }
    private fun disableChangeAnimations(rv: RecyclerView) {
        // With change animations off, items updated in place are redrawn directly instead of
        // cross-fading between the old and new holders.
        val animator = DefaultItemAnimator().apply { supportsChangeAnimations = false }
        rv.itemAnimator = animator
    }
    private fun setupFavorites() {
        val binding = binding ?: return
        binding.amfmFavoritesLayout.root.visibility = View.GONE
        binding.amfmFavoritesLayout.itemHomeTitle.text = cachedAmFmFavorites ?: getString(R.string.amfm_favorites)

        val activityContext = cachedActivity ?: requireActivity()
        binding.amfmFavoritesLayout.itemHomeRecyclerview.layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)

        binding.amfmFavoritesLayout.itemHomeRecyclerview.adapter = favoritesAdapter

        binding.amfmFavoritesLayout.itemHomeSeeAll.setOnClickListener {
            // The favorites adapter is filled with station models, so its list is converted back
            // with SearchModelConverter before it goes to the see-all screen.
            val list = SearchModelConverter.convertToSearchDynamicModel(favoritesAdapter.currentList)
            navigateToSeeAll(
                "RADIO",
                cachedAmFmFavorites ?: getString(R.string.amfm_favorites),
                list,
                ScreenNameValue.HOME_SEE_ALL
            )
        }
    }
    private fun setupAmFmRecycler() {
        binding?.amfmRecyclerview?.adapter = amfmAdapter
    }
    private fun setupDiscoverCard() {
        binding?.layoutDiscoverCard?.rootHomeDiscoverCard?.setOnClickListener {
            val activityContext = cachedActivity ?: requireActivity()
            startActivity(
                Intent(
                    activityContext,
                    DiscoverArtistActivity::class.java
                )
            )
        }
    }
    private fun setupRecentTracks() {
        val activityContext = cachedActivity ?: requireActivity()
        // The first callback handles artist taps: an artistId of 0 means no profile exists, so a
        // toast is shown instead of the profile screen. The second receives the tapped position
        // and opens the recent tracks screen at it.
        recentTrackAdapter = HorizontalTrackAdapter(
            { track ->
                if (track.artistId != 0) {
                    context?.let {
                        ArtistProfileActivity.startActivity(
                            it,
                            track.artistId.toString()
                        )
                    }
                } else {
                    context?.let {
                        Toast.makeText(it, getString(R.string.artist_profile_not_available), Toast.LENGTH_SHORT).show()
                    }
                }
            },
            { track, position ->
                Log.d(TAG, " recently track item clicked $track")
                context?.let { ctx ->
                    val mainActivity = cachedActivity ?: (activityContext as? MainActivity) ?: return@let
                    // The tracks screen opens only when requestNotificationsPermission returns
                    // true.
                    if (mainActivity.requestNotificationsPermission(mainActivity.requestPermissionLauncher)) {
                        RecentDiscovrTracksActivity.startActivity(ctx, position)
                    }
                }
            }
        )
        // The adapter is built before this binding check, so the lateinit field is assigned even
        // when the view is missing.
        val binding = binding ?: return
        // Stays hidden until showReactionTracks receives a non-empty list of recent tracks.
        binding.recentTrackLayout.visibility = View.GONE
        binding.recentLayout.itemHomeTitle.text = resources.getString(R.string.recent_discovr_tracks)
        binding.recentLayout.itemHomeRecyclerview.layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
        binding.recentLayout.itemHomeRecyclerview.adapter = recentTrackAdapter
        disableChangeAnimations(binding.recentLayout.itemHomeRecyclerview)
        binding.recentLayout.itemHomeSeeAll.setOnClickListener {
            context?.let { ctx ->
                RecentDiscovrTracksActivity.startActivity(ctx)
            }
        }
    }
    private fun setupLikedTracks() {
        val activityContext = cachedActivity ?: requireActivity()
        likedTrackAdapter = HorizontalTrackAdapter(
            { track ->
                Log.d(TAG, " track item clicked $track")
                // Same rule as the recent row: artistId 0 gets the "not available" toast instead
                // of a profile screen.
                if (track.artistId != 0) {
                    context?.let {
                        ArtistProfileActivity.startActivity(
                            it,
                            track.artistId.toString()
                        )
                    }
                } else {
                    context?.let {
                        Toast.makeText(it, getString(R.string.artist_profile_not_available), Toast.LENGTH_SHORT).show()
                    }
                }
            },
            { track, position ->
                Log.d(TAG, " liked track item clicked $track")
                context?.let { ctx ->
                    val mainActivity = cachedActivity ?: (activityContext as? MainActivity) ?: return@let
                    if (mainActivity.requestNotificationsPermission(mainActivity.requestPermissionLauncher)) {
                        LikedDiscovrTracksActivity.startActivity(ctx, position)
                    }
                }
            }
        )
        val binding = binding ?: return
        // Stays hidden until showReactionTracks receives a non-empty list of liked tracks.
        binding.likedTrackLayout.visibility = View.GONE
        binding.likedLayout.itemHomeTitle.text = resources.getString(R.string.liked_discovr_tracks)
        binding.likedLayout.itemHomeRecyclerview.layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
        binding.likedLayout.itemHomeRecyclerview.adapter = likedTrackAdapter
        disableChangeAnimations(binding.likedLayout.itemHomeRecyclerview)
        binding.likedLayout.itemHomeSeeAll.setOnClickListener {
            context?.let { ctx ->
                LikedDiscovrTracksActivity.startActivity(ctx)
            }
        }
    }
    private fun observeViewModel() {
        // The activity is captured on the main thread before the work moves to the IO dispatcher;
        // with no activity, nothing is observed.
        val safeActivity = cachedActivity ?: activity ?: return
        lifecycleScope.launch(Dispatchers.IO) { loadDatabaseAndObserve(safeActivity) }
    }
    private fun loadInitialData() {
        // All preference reads off main thread
        lifecycleScope.launch(Dispatchers.IO) {
            // A missing preference becomes an empty string, and empty coordinates stop
            // locationCheck from pulling local stations.
            val lat = Preferences.GetSharedPreference("automatic_latitude", "") ?: ""
            val lon = Preferences.GetSharedPreference("automatic_longitude", "") ?: ""
            withContext(Dispatchers.Main) {
                viewModel.lat = lat
                viewModel.lon = lon
                // The observer needs a live view and context, so it is registered only while the
                // binding exists. Stored stations then load before locationCheck, so local
                // stations are later combined with an existing station list.
                if (_binding != null) registerSharedPreferenceChangeListener()
                populateData()
                locationCheck()
            }
        }
    }
    internal fun handleStationsWithState(stations: List<StationWithStateClass>) {
        // An empty list hides the whole jump back in section; a non-empty one shows it and fills
        // the grid.
        if (stations.isNotEmpty()) {
            _binding?.amfmJumpinLayout?.root?.visibility = View.VISIBLE
            val searchModels = SearchModelConverter.convertStationWithStateToSearchDynamicModel(stations)
            jumpBackInAdapter.updateAdapter(searchModels)
            _binding?.amfmJumpinLayout?.itemHomeSeeAll?.visibility = if (searchModels.size > maxSeeAll) View.VISIBLE else View.GONE
        } else {
            _binding?.amfmJumpinLayout?.root?.visibility = View.GONE
        }
    }
    internal fun handleFavoriteStations(stations: List<StationWithStateClass>) {
        // Stations are converted in two steps through SearchModelConverter, from state objects to
        // search models to station models, before reaching the favorites adapter.
        val convertToSearchDynamicModel = SearchModelConverter.convertStationWithStateToSearchDynamicModel(stations)
        val convertToListOfStationModels = SearchModelConverter.convertToListOfStationModels(convertToSearchDynamicModel)
        val stationlist = convertToListOfStationModels
        if (stationlist.isNotEmpty()) {
            _binding?.amfmFavoritesLayout?.root?.visibility = View.VISIBLE
            favoritesAdapter.initAdapter(stationlist)
            _binding?.amfmFavoritesLayout?.itemHomeSeeAll?.visibility = if (stationlist.size > maxSeeAll) View.VISIBLE else View.GONE
        } else {
            // The adapter is emptied before the row is hidden, so a later see-all tap cannot pass
            // stale favorites.
            favoritesAdapter.initAdapter(emptyList())
            _binding?.amfmFavoritesLayout?.root?.visibility = View.GONE
        }
    }
    /**
     * Fills the recently played (liked = false) or liked Discovr tracks row; an empty list hides it.
     */
    internal fun showReactionTracks(liked: Boolean, tracks: List<TrackItem>) {
        // Calls that arrive before both track rows are set up are dropped.
        if (!::recentTrackAdapter.isInitialized || !::likedTrackAdapter.isInitialized) return
        (if (liked) likedTrackAdapter else recentTrackAdapter).initAdapter(tracks)
        val layout = if (liked) _binding?.likedTrackLayout else _binding?.recentTrackLayout
        layout?.visibility = if (tracks.isEmpty()) View.GONE else View.VISIBLE
    }
    internal fun handleError(throwable: Throwable) {
        Timber.d("Error: ${throwable.localizedMessage}")
    }
    private fun navigateToSeeAll(
        keyValue: String,
        title: String,
        jumpList: List<SearchDynamicModel>,
        screenNameValue: ScreenNameValue = ScreenNameValue.HOME_SEE_ALL
    ) {
        // The bundle carries only the title, key and screen name; the items travel through
        // ViewAllRepository under the same key.
        val bundle = Bundle().apply {
            putString("title", title)
            putString("items_key", keyValue)
            putString("screen_name_key", screenNameValue.name)
        }

        // Set items in the repository
        ViewAllRepository.setItems(keyValue, jumpList)
        val controller = findNavController()
        // Navigate to see all screen only if the current destination matches
        controller.currentDestination?.takeIf { it.id == R.id.tabAmFmFragment }?.let {
            controller.navigate(R.id.action_amfm_to_seeall, bundle)
        }
    }

    // -----------------------------------------------------------------------
    // Screen view tracking - ScreenViewTrackable implementation
    // -----------------------------------------------------------------------

    private var screenStartTimeMs: Long = 0L
    /**
     * Set when onStart skipped the start event because the player was maximized, so onStop will
     * not post an end event without a matching start; onScreenUncoveredByPlayer clears it.
     */
    private var skipViewEndThisLifecycle = false

    override fun onStart() {
        super.onStart()
        val mainActivity = activity as? MainActivity
        // While the full player is showing, the tab is not counted as viewed: no start event is
        // posted and the screen is not registered with the activity.
        if (mainActivity != null && !mainActivity.isPlayerMinimized) {
            Log.d("ScreenViewEvent", "[TabAmFmFragment.onStart] player maximized, skip view_start/register | screen_name=tab_radio")
            skipViewEndThisLifecycle = true
            return
        }
        skipViewEndThisLifecycle = false
        // elapsedRealtime is monotonic, so wall clock changes cannot distort the measured
        // duration.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        Log.d("ScreenViewEvent", "[TabAmFmFragment.onStart] firing screen_view_start | screen_name=tab_radio")
        val isNewInstall = !AppPreferences.isExistingUser()
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(ScreenNameValue.TAB_RADIO, isNewInstall)
        )
        (activity as? MainActivity)?.registerCurrentScreen(ScreenNameValue.TAB_RADIO, screenStartTimeMs, this)
    }

    override fun onScreenUncoveredByPlayer() {
        // Restarts the timer when the player stops covering the tab, so the end event counts only
        // time spent uncovered.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        skipViewEndThisLifecycle = false
        Log.d("ScreenViewEvent", "[TabAmFmFragment.onScreenUncoveredByPlayer] reset timer | screen_name=tab_radio")
    }

    override fun onStop() {
        super.onStop()
        val mainActivity = activity as? MainActivity
        // Unregistering happens before the covered check, so the activity stops tracking this
        // screen on every stop.
        mainActivity?.unregisterCurrentScreen(this)
        // Skip view_end when screen is covered by player
        if (mainActivity?.isScreenCoveredByPlayer(this) == true) {
            Log.d("ScreenViewEvent", "[TabAmFmFragment.onStop] skip view_end (screen already ended when player maximized) | screen_name=tab_radio")
            return
        }
        if (!skipViewEndThisLifecycle) {
            // Integer division truncates: 2,999 ms gives a duration of 2 seconds.
            val durationSec = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
            Log.d("ScreenViewEvent", "[TabAmFmFragment.onStop] firing screen_view_end | screen_name=tab_radio | duration_seconds=$durationSec")
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.ScreenViewEnd(ScreenNameValue.TAB_RADIO, durationSec)
            )
        } else {
            Log.d("ScreenViewEvent", "[TabAmFmFragment.onStop] skip view_end (skipViewEndThisLifecycle) | screen_name=tab_radio")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reactions are fetched 500 ms after each resume; if the view is already gone, view is
        // null and nothing is scheduled.
        view?.postDelayed({ fetchReactionList() }, 500)
    }

    private fun updateUI(listOfStations: List<StationModel>) {
        // An empty result leaves the current list unchanged. Otherwise the grouping runs on IO and
        // only the rendering moves back to the main thread.
        if (listOfStations.isNotEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    viewModel.listOfStations = listOfStations
                    viewModel.sortedMainListOfStations = loadAdapter(viewModel.listOfLocalStations, listOfStations)
                    withContext(Dispatchers.Main) {
                        setupUI()
                    }
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
    }
    internal fun setupUI(){
        _binding?.let { binding ->
            val sortedList = viewModel.sortedMainListOfStations
            val rv = binding.amfmRecyclerview
            // animateList is passed to the adapter and then cleared, so later refreshes render
            // without the list animation. It is cleared even when the view no longer exists.
            amfmAdapter.initAdapter(sortedList, rv, viewModel.animateList)
        }
        viewModel.animateList = false
    }
    private fun displayLocalStations() {
        // Regroups using the latest local and general station lists and redraws; called after a
        // network pull starts and when its results arrive.
        viewModel.sortedMainListOfStations = loadAdapter(viewModel.listOfLocalStations, viewModel.listOfStations)

        setupUI()
    }
    internal fun populateData()
    {
        lifecycleScope.launch(Dispatchers.IO) {
            // Reads the stored stations JSON. An empty conversion, or an exception while
            // assigning, grouping or rendering, falls back to the database.
            val listOfStations  = AppPreferences.GetStations()
            val list = ModelConverter().convertStationResponse(listOfStations)
            if (list.isNotEmpty()) {
                try {
                    viewModel.listOfStations = list
                    viewModel.sortedMainListOfStations = loadAdapter(viewModel.listOfLocalStations, list)
                    withContext(Dispatchers.Main) {
                        setupUI()
                    }
                } catch (_: Exception) {
                    populateDataFromDatabase()
                }
            } else {
                populateDataFromDatabase()
            }
        }
    }
    private fun populateDataFromDatabase() {
        // This method is reached from an IO coroutine, so showing the progress bar is posted to
        // the main dispatcher.
        lifecycleScope.launch(Dispatchers.Main) {
            _binding?.progressBar?.visibility = View.VISIBLE
        }
        activity?.let{ context ->
            AppDatabase.getDatabase(context)?.let { db ->
                val subscription = viewModel.getAllStations(db)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ listOfStations ->
                        _binding?.progressBar?.visibility = View.GONE
                        // Each database emission passes through updateUI, which groups the
                        // stations on IO and redraws.
                        updateUI(listOfStations)
                    }, { throwable ->
                        // Hide progress bar when an error occurs
                        _binding?.progressBar?.visibility = View.GONE
                        // Handle error
                        Timber.d("Error: ${throwable.localizedMessage}")
                    })
                // The subscription is tracked so onDestroyView can dispose it together with any
                // others and stop callbacks into a dead view.
                disposables.add(subscription)
            }
        }
    }

    /**
     * Returns the rows shown in the main list: local stations first when present, then one group
     * per distinct trimmed genre in sorted order. It also overwrites stationGenre on the passed
     * stations in place. Example: two local stations, and stations whose format ids map to "Rock",
     * "News" and "Rock", give [[local, local], [News], [Rock, Rock]].
     */
    private fun loadAdapter(localStations : List<StationModel>,stationsResultModel: List<StationModel>): List<List<StationModel>> {

        val gson: Gson = GsonBuilder().setPrettyPrinting().create()
        // Format labels come from PreloadManager's preload JSON. A null preload becomes an empty
        // string, which Gson parses to null, so formats stays empty and existing genres are kept.
        val listJsonRadioStation = PreloadManager.getInstance().getPreloads()?.toString() ?: ""
        val radioStationMap = gson.fromJson(listJsonRadioStation, StationFormatClass.StationFormatList::class.java)
        val formats: MutableList<StationFormatClass.StationFormatModel> = radioStationMap?.listOfFormats?.toMutableList() ?: mutableListOf()

         for (station in stationsResultModel) {
             for(format in formats)
            {
                 // Every format is checked, so if two formats share an id, the last one in the
                 // list decides the label.
                 if(station.stationFormatId==format.id) {
                     station.stationGenre = format.label
                 }
            }


        }


        // Trimming merges " Rock" and "Rock" into one group. sorted() uses case-sensitive string
        // order, so "Rock" comes before "jazz".
        val uniqueNewGenres = stationsResultModel.asSequence() // Convert to Sequence
            .map { it.stationGenre.trim() }
            .distinct() // Get unique trimmed genres
            .sorted()   // Sort the unique genres
            .toList()


        val listDifferentStations: MutableList<List<StationModel>> = mutableListOf()
        if(localStations.isNotEmpty()){
            listDifferentStations.add(localStations)
        }
        /* genres from stationsResultModel are added */
        for (genre in uniqueNewGenres) {
            // Grouping uses the same trimmed comparison as the genre list, so each genre group
            // holds at least one station.
            val singleGenreStations: MutableList<StationModel> = mutableListOf()
            for (station in stationsResultModel) {
                if (station.stationGenre.trim().contentEquals(genre)) {
                    singleGenreStations.add(station)
                }
            }
            listDifferentStations.add(singleGenreStations)
        }

        // Filter out empty genres before returning
        return listDifferentStations.filter { it.isNotEmpty() }
    }

     /**
      * Any previous observer is released first, so repeated calls through loadInitialData or
      * refreshData leave one active observer.
      */
     fun registerSharedPreferenceChangeListener(){
        unregisterSharedPreferenceChangeListener()
        // Create a PreferenceChangeObserver
        val keysToObserve = setOf(
            "stations",
            "automatic_latitude",
            "automatic_longitude"
        )
        // requireContext throws when the fragment is detached; loadInitialData calls this only
        // while the binding exists.
        preferenceChangeObserver = PreferenceChangeObserver(requireContext(), keysToObserve, this)
    }

    // Unregister PreferenceChangeListener
    private fun unregisterSharedPreferenceChangeListener() {
        preferenceChangeObserver?.unregisterListener()
    }

    // Implement the callback function
    override fun onPreferenceChanged(key: String, newValue: String) {

        // A new stations value reloads and regroups the whole list; coordinate keys skip this.
        if (key == "stations") {
            populateData()
            return
        }


        if(key=="automatic_latitude")
        {
            // Each coordinate key updates only its own field, and locationCheck runs after either
            // one changes.
            viewModel.lat = newValue
        }
        else if(key=="automatic_longitude"){

            viewModel.lon = newValue

        }



        if (key == "automatic_latitude" || key == "automatic_longitude") {
            locationCheck()
            return
        }
    }

    internal fun locationCheck(){
        // Pulls local stations only when both coordinates are set and the view model has no local
        // stations yet. A failed pull, or one that returns nothing, leaves the list empty, so the
        // next coordinate change tries again.
        if(viewModel.lat.isNotEmpty() && viewModel.lon.isNotEmpty()  && viewModel.listOfLocalStations.isEmpty())
        {
            lifecycleScope.launch(Dispatchers.IO) {
                val safeActivity = cachedActivity ?: activity ?: return@launch
                 val appApiVersion = cachedAppApiVersion ?: resources.getString(R.string.app_api_version)
                 val appCity = cachedAppCity ?: resources.getString(R.string.app_city)
                  withContext(Dispatchers.Main) {
                      context?.let {
                          // The app city string is stored under the "zipcode" preference before
                          // the pull.
                          Preferences.SetSharedPreference("zipcode", appCity)
                      }
                      // A new controller is built on each pull using the current coordinates, the
                      // API version and the base URL.
                      networkController = NetworkController(NetworkClient.create(NetworkConstants.baseUrl, safeActivity, viewModel.lat, viewModel.lon, appApiVersion, true))
                      // The existing groups are drawn immediately; local stations are added when
                      // the pull returns.
                      displayLocalStations()
                      // Results return through this fragment's onStationsResult and
                      // onStationsException.
                      networkController?.pullListOfStations(this@TabAmFmFragment, appCity)
                  }
            }
        }
    }


    fun getAppVersion(): String {
        return try {
            // Falls back to "unknown" when package info or its versionName is unavailable.
            val packageInfo = context?.packageManager?.getPackageInfo(context?.packageName!!, 0)
            packageInfo?.versionName ?: "unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
    }

    override fun onDestroyView() {
        // Listeners, adapters and Rx subscriptions are released before the binding is cleared,
        // while binding-based cleanup can still reach the views.
        unregisterSharedPreferenceChangeListener()
        clearAdapters()
        disposables.clear()
        cachedActivity = null
        _binding = null
        super.onDestroyView()
    }
    private fun clearAdapters() {
        val binding = binding ?: return
        binding.amfmJumpinLayout.itemHomeRecyclerview.adapter = null
        binding.amfmFavoritesLayout.itemHomeRecyclerview.adapter = null
        binding.recentLayout.itemHomeRecyclerview.adapter = null
        binding.likedLayout.itemHomeRecyclerview.adapter = null
        // The click callback is cleared because it captures the cached activity and this fragment.
        jumpBackInAdapter.setOnItemClicked(null)
        binding.amfmRecyclerview.adapter = null
    }
    private fun populateFromLocationOrZipCode() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Re-reads both coordinates from preferences on IO, then runs locationCheck on the
            // main thread.
            viewModel.lat = Preferences.GetSharedPreference("automatic_latitude", "") ?: ""
            viewModel.lon = Preferences.GetSharedPreference("automatic_longitude", "") ?: ""

            withContext(Dispatchers.Main) {
                locationCheck()
            }
        }
    }

    override fun onStationsResult(stationsJSONString: String) {
        // An empty response string changes nothing.
        if (stationsJSONString.isNotEmpty()) {
            val converter = ModelConverter()
            viewModel.listOfLocalStations = converter.convertStationResponse(stationsJSONString)

            if (viewModel.listOfLocalStations.isNotEmpty()) {
                // Only the first local station is given the localized title as its genre;
                // displayLocalStations then rebuilds the groups with the local stations first.
                viewModel.listOfLocalStations[0].apply {
                    stationGenre = resources.getString(R.string.explore_local_title)
                }
            }
            displayLocalStations()
        }
    }

    override fun onStationsException(error: Throwable) {
    }

    fun fetchReactionList(){
        Timber.tag(TAG).d("fetchRecationList called")
        // This local value shadows the fragment's activity property; with no MainActivity host,
        // nothing is fetched.
        val activity = cachedActivity ?: (activity as? MainActivity) ?: return

        // Reactions are not requested until both track adapters exist.
        if (!::recentTrackAdapter.isInitialized || !::likedTrackAdapter.isInitialized) {
            Timber.tag(TAG).w("Adapters not initialized yet, skipping fetchReactionList")
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            // loadReactions runs on the IO dispatcher inside this fragment's lifecycleScope.
            activity.loadReactions(activity)
        }
    }

    fun refreshData() {
        Timber.tag(TAG).d("refreshData called")
        // Re-reads coordinates, reloads stations, rechecks local stations and fetches reactions
        // again.
        loadInitialData()
        fetchReactionList()
    }
}
