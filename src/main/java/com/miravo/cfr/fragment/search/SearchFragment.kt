/*
 * Runs the search screen: it loads radio stations from the local database and the podcast catalog
 * from the view model into one master list, then shows matches as the user types, using the
 * adapter that fits the selected scope chip. Typed text goes through a TextWatcher into
 * SearchViewModel. Radio searches also get a local delay here and are filtered in this fragment.
 * LiveData observers send back results, history and scope, and updateUIState turns them into which
 * of the history panel, browse list and results list is visible. Every programmatic setText must
 * be wrapped in isUpdatingTextProgrammatically so the watcher does not start a second search.
 * Lifecycle callbacks register a local play/stop receiver, post screen-view start and end events
 * in step with MainActivity's player-cover tracking, and dispose Rx work.
 */
package com.miravo.cfr.fragment.search

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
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

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.ScreenViewTrackable
import com.miravo.cfr.activity.discoverartist.DiscoverArtistActivity
import com.miravo.cfr.databinding.FragmentSearchBinding
import com.miravo.cfr.fragment.ActionBottomSheetFragment
import com.miravo.cfr.fragment.CoverContentSessionDialogFragment
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.HomeViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.Constants
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.audio.CoverContentSessionManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Listens for editor actions on its own search field, and is ScreenViewTrackable so MainActivity
 * can register it and reset its screen timer when the player collapses.
 */
class SearchFragment : Fragment(), TextView.OnEditorActionListener, ScreenViewTrackable {

    /**
     * Assigned in onCreateView. Code that can run before a view exists, such as resetSearchState
     * from onResume or onHiddenChanged, has to check ::binding.isInitialized first.
     */
    lateinit var binding: FragmentSearchBinding
    lateinit var viewModel: SearchViewModel
    lateinit var responseAdapter: SearchResponseAdapter
    lateinit var staticAdapter: SearchStaticAdapter
    /**
     * Linear list adapter for radio results with six or more matches. playerStateReceiver
     * refreshes it on play and stop so the rows redraw.
     */
    lateinit var amfmSearchAdapter: OptimizedStationAdapter
    // Caching
    private var cachedContext: android.content.Context? = null
    /**
     * Null when the host activity is not a MainActivity. Click handlers fall back to a fresh cast,
     * and onDestroy clears the field.
     */
    private var cachedActivity: MainActivity? = null
    /**
     * Created once and reused whenever a radio search returns fewer than six matches, so going
     * back and forth between grid and list does not build a new grid manager each time.
     */
    private var cachedGridLayoutManager: androidx.recyclerview.widget.GridLayoutManager? = null
    private var cachedHistoryLinearLayoutManager: LinearLayoutManager? = null
    private var cachedResponseLinearLayoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null
    
    // Scope-specific adapters
    private lateinit var podcastSearchAdapter: OptimizedPodcastAdapter
    /**
     * Shown instead of amfmSearchAdapter when a radio search has zero to five matches. Its clicks
     * go to the same handler as the list rows.
     */
    private lateinit var searchStationGridAdapter: SearchStationGridAdapter // 2-column grid for < 6 AMFM results
    private lateinit var allSearchAdapter: SearchAllAdapter
    private lateinit var historyAdapter: SearchHistoryAdapter
    /**
     * Fragment-scoped view model that supplies the browse title and browse tiles shown while no
     * search is active.
     */
    private lateinit var browseViewModel: SearchBrowseViewModel
    
    // Search debounce
    private var amfmSearchDebounceJob: Job? = null
    /**
     * Kept apart from the composite so each new radio filter can dispose the previous one before
     * it starts. Without this, an older and slower filter could finish last and overwrite newer
     * results.
     */
    private var amfmSearchDisposable: Disposable? = null
    /**
     * Genre and filter ids. They are compared against SearchStaticModel.genre and
     * SearchDynamicModel.filterId, and are added to viewModel.currentlySelected by applyScope.
     */
    companion object {
        val AMFM = 0
        val PODCAST = 1
        val FAIDR = 2
        val MUSIC_CAST = 3
        val MUSIC_STATION = 4
    }

    /**
     * Set by loadResponse: true when the accumulated server results are not empty, false
     * otherwise.
     */
    private var searchEnabled = false

    /**
     * Reset to empty on each onCreateView. The browse list itself is filled from
     * browseViewModel.browseItems.
     */
    private var staticList: List<SearchStaticModel> = emptyList()
    private var filteredStaticList: MutableList<SearchStaticModel> =
        mutableListOf()
    private val disposable = CompositeDisposable()

    /**
     * Shared with the host activity. Its catalog is searched by podcast title when a podcast
     * browse tile is clicked.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()
    
    // Store AMFM stations for filtering
    private var amfmStations: List<SearchDynamicModel> = emptyList()
    
    /**
     * In onViewCreated this is reset to false when the view model's master list is empty, and set
     * to true at the end of the first run. When the view is created again with a non-empty master
     * list it stays true, and the progress bar is hidden straight away.
     */
    var dataCollected: Boolean = false // tracks whether initial data loading has already run
    
    // Flag to prevent TextWatcher from triggering search when we programmatically update the text
    private var isUpdatingTextProgrammatically = false

    // ── Screen View Event tracking ────────────────────────────────────────
    private var screenStartTimeMs: Long = 0L
    
    // Set when the player was maximized at onStart; suppresses view_start and the matching view_end.
    // Reset when the screen is uncovered or started with the player minimized.
    private var skipViewEndThisLifecycle: Boolean = false

    /**
     * Redraws station rows when a "play" or "stop" local broadcast arrives, so the playing state
     * stays current. The isInitialized checks are needed because the receiver is registered in
     * onCreate, before onCreateView creates the adapters.
     */
    private val playerStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "play" || intent?.action == "stop") {
                if (::amfmSearchAdapter.isInitialized) {
                    amfmSearchAdapter.notifyDataSetChanged()
                }
                if (::allSearchAdapter.isInitialized) {
                    allSearchAdapter.notifyDataSetChanged()
                }
            }
        }
    }
    
    /**
     * Registers the receiver against the activity's LocalBroadcastManager. onDetach unregisters
     * it, so the receiver lives for the whole attachment, not just while the view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            LocalBroadcastManager.getInstance(it).also { broadCastManager ->
                broadCastManager.registerReceiver(
                    playerStateReceiver, IntentFilter().apply {
                        addAction("play")
                        addAction("stop")
                    }
                )
            }
        }
    }

    /**
     * Builds the binding, every adapter and both view models each time the view is created. The
     * view models come from ViewModelProvider(this), so they are scoped to the fragment and
     * outlive view recreation, while the adapters are new instances each time.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("SearchFragment: onCreateView START")
        // Inflate the layout for this fragment
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        Timber.d("SearchFragment: Binding inflated")
        
        // Cache context and activity
        cachedContext = context
        cachedActivity = activity as? MainActivity
        
        staticAdapter = SearchStaticAdapter()
        responseAdapter = SearchResponseAdapter()
        
        // Initialize optimized adapters
        podcastSearchAdapter = OptimizedPodcastAdapter(isHideEpisodeSpacer = true)
        allSearchAdapter = SearchAllAdapter(isHideEpisodeSpacer = true)
        amfmSearchAdapter = OptimizedStationAdapter()
        searchStationGridAdapter = SearchStationGridAdapter()
        
        // Set up AMFM station click handler
        val amFmClickListener: (SearchDynamicModel, Int) -> Unit = { item, _ ->
            val stationModel = com.miravo.cfr.fragment.search.SearchModelConverter.Companion.convertToStationModel(item)
            val mainActivity = cachedActivity ?: (activity as? MainActivity)
            if (mainActivity != null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    playAmfmStation(stationModel, mainActivity)
                }
            }
        }
        amfmSearchAdapter.setOnItemClicked(amFmClickListener)
        // AMFM grid item click
        searchStationGridAdapter.setOnItemClicked { item ->
            amFmClickListener(item, 0)
        }
        
        Timber.d("SearchFragment: Adapters created")

        staticList = emptyList()
        // Scoped to this fragment, so masterList, catalog and history persist across onCreateView
        // and onViewCreated calls for the same fragment instance.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        Timber.d("SearchFragment: ViewModel created")
        
        // Initialize browse ViewModel
        browseViewModel = ViewModelProvider(this).get(SearchBrowseViewModel::class.java)
        Timber.d("SearchFragment: BrowseViewModel created")
        
        // Set context for browse ViewModel
        val context = cachedContext ?: requireContext()
        // The context is passed in before loadStationBrowseFromDao and setPodcastCatalog are
        // called in onViewCreated.
        browseViewModel.setContext(context)
        Timber.d("SearchFragment: Context set on BrowseViewModel")
        
        // Initialize history manager with context
        viewModel.initializeHistoryManager(context)
        Timber.d("SearchFragment: History manager initialized")
        
        // Initialize history adapter
        historyAdapter = SearchHistoryAdapter()
        Timber.d("SearchFragment: History adapter created")

        Timber.d("SearchFragment: onCreateView END")
        return binding.root
    }

 
    /**
     * The order of setup matters. The search bar, history panel and view model observers are wired
     * first, then the chip listener and adapters, then the initial scope is applied, and only then
     * do the station and podcast loads start. Load callbacks that re-run a search therefore find
     * everything in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("SearchFragment: onViewCreated START")
        
        // Cache context and activity
        cachedContext = context
        cachedActivity = activity as? MainActivity

        setupToolbar()

        
        // Setup browse UI
        browseViewModel.browseTitle.observe(viewLifecycleOwner) { title ->
            Timber.d("SearchFragment: browseTitle changed: $title")
            binding.searchStaticTitle.text = title
        }
        
        // Move browse items conversion to background thread
        browseViewModel.browseItems.observe(viewLifecycleOwner) { items ->
            Timber.d("SearchFragment: browseItems changed, count: ${items.size}")
            // Convert to static models on background thread
            if (items.isNotEmpty()) {
                Timber.d("SearchFragment: Starting browse items conversion on background thread")
                val context = cachedContext ?: requireContext()
                
                // Run conversion on background thread
                Observable.fromCallable {
                    Timber.d("SearchFragment: Converting ${items.size} browse items to static models")
                    items.mapIndexed { index, item ->
                        SearchBrowseItemConverter.toSearchStaticModel(context, item, index)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { staticModels ->
                        Timber.d("SearchFragment: Browse items converted, updating adapter with ${staticModels.size} items")
                        // Update adapter on main thread
                        staticAdapter.initAdapter(
                            binding.searchStaticRecyclerview,
                            staticModels
                        )
                        Timber.d("SearchFragment: Adapter updated")
                    },
                    { error ->
                        Timber.e(error, "SearchFragment: Error converting browse items")
                    }
                )
                .addTo(disposable)
            } else {
                Timber.d("SearchFragment: No browse items, setting empty adapter")
                // No items to convert, just set empty adapter
                staticAdapter.initAdapter(binding.searchStaticRecyclerview, emptyList())
            }
        }

        setupSearchBar()
        setupHistoryPanel()
        observeViewModel()
        Timber.d("SearchFragment: ViewModel observation setup complete")

        // With selection required, the group normally reports one checked id. firstOrNull still
        // guards the empty case, which then maps to ALL.
        binding.searchScopeGroup.isSelectionRequired = true // Always require selection
        binding.searchScopeGroup.setOnCheckedStateChangeListener { _, checkedIds ->
            val checkedId = checkedIds.firstOrNull()
            // Maps the checked chip to a scope. The radio chip gives AMFM, the podcasts chip gives
            // PODCASTS, and any other id, including the All chip or none, gives ALL.
            val scope = when (checkedId) {
                binding.searchRadio.id -> SearchScope.AMFM
                binding.searchPodcasts.id -> SearchScope.PODCASTS
                else -> SearchScope.ALL
            }
            // applyScope already calls viewModel.setScope, so the call on the next line sets the
            // same scope a second time.
            applyScope(scope)
            viewModel.setScope(scope)

            // Update empty state title color to match chip selection
            binding.searchEmptyStateTitle.let { title ->
                if (scope == SearchScope.ALL) {
                    // Primary purple for All chip
                    title.setTextColor(androidx.core.content.ContextCompat.getColor(title.context, R.color.primary_purple))
                } else {
                    // Gray for Radio, Podcasts chips
                    title.setTextColor(androidx.core.content.ContextCompat.getColor(title.context, R.color.color_gray))
                }
            }
            
            // Check if there are results and re-search
            val currentText = binding.searchSearchbarLayout.searchInputField.text?.toString() ?: ""
            if (currentText.isNotEmpty() && currentText.length > 2) {
                // Stops the pending radio delay, the in-flight radio filter and the view model's
                // pending search, so results for the previous scope cannot arrive after the
                // switch.
                amfmSearchDebounceJob?.cancel()
                amfmSearchDisposable?.dispose()
                viewModel.cancelPendingSearch()
                
                // Brings the view model's text in line with the field without waiting for its
                // delay, so the filter call that follows searches the current query.
                if (viewModel.searchText.value != currentText) {
                    viewModel.updateSearchTextWithoutDebounce(currentText)
                }
                binding.searchProgress.visibility = View.VISIBLE

                // Radio is filtered locally in this fragment with bypassDebounce. Every other
                // scope asks the view model to re-filter its results for the new scope.
                when (scope) {
                    SearchScope.AMFM -> {
                        updateAmfmSearchResults(currentText, bypassDebounce = true)
                    }
                    SearchScope.PODCASTS -> {
                        viewModel.onFilterSelectedInResults(scope)
                    }
                    SearchScope.ALL -> {
                        viewModel.onFilterSelectedInResults(scope)
                    }
                    else -> {
                        viewModel.onFilterSelectedInResults(scope)
                    }
                }
            } else {
                binding.searchProgress.visibility = View.GONE
                if (currentText.isEmpty()) {
                    viewModel.onSearchTextCleared()
                }
            }
        }

        // The static browse list always uses staticAdapter. Its contents are replaced through
        // initAdapter when browse items change.
        binding.searchStaticRecyclerview.adapter = staticAdapter

        // Routes a browse tile click by genre. A FAIDR tile with that exact title opens
        // DiscoverArtistActivity. An AMFM tile opens the radio category list. A PODCAST tile opens
        // a grid of that podcast's shows if it has any, and otherwise puts its title in the search
        // field. Every other tile puts its title in the search field and searches for it.
        staticAdapter.setOnItemClicked {
            if (it.genre == FAIDR && it.title == "New! Discovr Artists") {
                DiscoverArtistActivity.startActivity(
                    requireContext(),
                    0
                )
            }else if (it.genre == AMFM) {
                //logic to open category list fragment
                val stationFormat = (it.formatId ?: it.title)
                // The category key falls back to the tile title when the tile has no formatId.
                val title = it.title

                val bundle = Bundle().apply {
                    putString("category_name", title)
                    putString("category_key", stationFormat)
                }
                findNavController().navigate(
                    R.id.radioCategoryListFragment, bundle
                )

            }else if(it.genre == PODCAST){

                // Finds the first catalog entry whose podcastTitle matches the tile title,
                // ignoring case.
                val podcast =
                    homeViewModel.catalog.find { item ->
                        item.podcastTitle.equals(
                            it.title,
                            ignoreCase = true
                        )
                    }

                val podcastList = podcast?.sectionShowsAddOn

                if (!podcastList.isNullOrEmpty()) {
                    // Use ViewAllRepository for large podcast lists
                    val podcastSearchDynamicModels = SearchModelConverter.convertPodcastToSearchDynamicModel(podcastList)
                    // The converted list is stored in ViewAllRepository under "PODCASTS" rather
                    // than in the bundle. The bundle carries only that key as items_key, together
                    // with the title.
                    ViewAllRepository.setItems("PODCASTS", podcastSearchDynamicModels)
                    val bundle = Bundle().apply {
                        putString("title", podcast?.podcastTitle)
                        putString("items_key", "PODCASTS")
                    }
                    findNavController().navigate(R.id.action_SearchFragment_to_homeSeeAllGridFragment, bundle)
                } else {
                    //sets the clicked item title in search
                    isUpdatingTextProgrammatically = true
                    val itemTitle = it.title
                    binding.searchSearchbarLayout.searchInputField.setText(itemTitle)
                    binding.searchSearchbarLayout.searchInputField.setSelection(itemTitle.length)
                    isUpdatingTextProgrammatically = false
                    // Trigger search immediately (clicking an item is an explicit action)
                    viewModel.onHistoryTermSelected(itemTitle)
                }

            }else {
                //else fetch results for that item (popular search)
                //sets the clicked item title in search
                isUpdatingTextProgrammatically = true
                val itemTitle = it.title
                binding.searchSearchbarLayout.searchInputField.setText(itemTitle)
                binding.searchSearchbarLayout.searchInputField.setSelection(itemTitle.length)
                isUpdatingTextProgrammatically = false
                // Trigger search immediately (clicking an item is an explicit action)
                viewModel.onHistoryTermSelected(itemTitle)
            }
        }

        binding.searchResponseRecyclerview.adapter = responseAdapter
        // A tap on a result row only hides the keyboard and clears focus from the search field.
        responseAdapter.setOnItemClicked { _ ->
            UtilityHelper.Companion.hideSoftKeyboard(requireActivity(), binding.root)
            binding.searchSearchbarLayout.searchInputField.clearFocus()
        }
        
        // Set up podcast search adapter
        podcastSearchAdapter.setOnItemClicked { searchDynamicModel ->
            val podcastModel = SearchModelConverter.Companion.convertToPodcastModel(searchDynamicModel)

            val bundle = Bundle().apply {
                putParcelable("podcast_key", podcastModel)
            }
            findNavController().navigate(R.id.podcastShowFragment, bundle)
        }
        
        // Set up All adapter click handling
        allSearchAdapter.setOnItemClicked { searchDynamicModel ->
            when (searchDynamicModel.filterId) {
                AMFM -> {
                    // Handle AM/FM station click
                    val stationModel = com.miravo.cfr.fragment.search.SearchModelConverter.Companion.convertToStationModel(searchDynamicModel)
                    val mainActivity = cachedActivity ?: (activity as? MainActivity)
                    if (mainActivity != null) {
                        lifecycleScope.launch(Dispatchers.IO) {
                            playAmfmStationFromAll(stationModel, mainActivity, this@SearchFragment)
                        }
                    }
                }
                PODCAST -> {
                    // Handle podcast click - navigate to podcast show
                    val podcastModel = SearchModelConverter.Companion.convertToPodcastModel(searchDynamicModel)
                    val bundle = Bundle().apply {
                        putParcelable("podcast_key", podcastModel)
                    }
                    findNavController().navigate(R.id.podcastShowFragment, bundle)
                }
            }
        }

        // Apply initial scope
        Timber.d("SearchFragment: Applying initial scope")
        // Falls back to ALL when the browse view model has no scope yet.
        val initialScope = browseViewModel.scope.value ?: SearchScope.ALL
        Timber.d("SearchFragment: Initial scope: $initialScope")
        applyScope(initialScope)
        Timber.d("SearchFragment: Initial scope applied")
        
        // Start collecting search results immediately
        Timber.d("SearchFragment: Starting data loading")
        // The master list is emptied each time the view is created, and both loads below append to
        // it, so a recreated view does not hold the same entries twice.
        if (viewModel.masterList.isEmpty()) {
            dataCollected = false
            binding.searchProgress.visibility = View.VISIBLE
            Timber.d("SearchFragment: Showing progress, masterList is empty")
        }
        viewModel.masterList.clear()

        // Load stations from database
        Timber.d("SearchFragment: Getting database instance")
        val activity = cachedActivity ?: requireActivity()
        // Uses the application context, so the database reference is not tied to this activity
        // instance.
        val db = AppDatabase.Companion.getDatabase(activity.applicationContext)
        Timber.d("SearchFragment: Database instance obtained")
        
        // Load all stations for browse
        browseViewModel.loadStationBrowseFromDao(db.stationDao())
        
        Timber.d("SearchFragment: Starting station query")
        // Works in two stages. The station query runs on IO and its list is stored in the view
        // model. The list is then converted to SearchDynamicModel on IO again, and the result is
        // appended on the main thread.
        viewModel.getAllStations(db)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    Timber.d("SearchFragment: Stations loaded, count: ${list.size}")
                    viewModel.setAllStations(list)
                    Timber.d("SearchFragment: Stations set in ViewModel")
                    // Convert stations to SearchDynamicModel on background thread
                    Timber.d("SearchFragment: Starting station conversion on background thread")
                    Observable.fromCallable {
                        Timber.d("SearchFragment: Converting ${list.size} stations to SearchDynamicModel")
                        com.miravo.cfr.fragment.search.SearchModelConverter.convertToSearchDynamicModel(list)
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { searchModels ->
                                Timber.d("SearchFragment: Stations converted, count: ${searchModels.size}")
                                // Store AMFM stations for filtering
                                amfmStations = searchModels.toList()
                                viewModel.masterList.addAll(searchModels)
                                // filteredList is taken again after every append. Stations and
                                // podcasts can arrive in either order, so each callback rebuilds
                                // it from the master list as it stands at that moment.
                                viewModel.filteredList = viewModel.masterList.toList()

                                // When user already typed and searched before stations loaded, re-run search with current text
                                val currentQuery = binding.searchSearchbarLayout.searchInputField.text?.toString() ?: ""
                                // If the user typed, for example, "jazz" before the stations
                                // finished loading, the earlier search ran without them, so it is
                                // run again. The PODCASTS scope is skipped here because stations
                                // do not change podcast results.
                                if (currentQuery.length > 2) {
                                    Timber.d("SearchFragment: Stations loaded late, re-triggering search for '$currentQuery'")
                                    val scope = viewModel.currentScope.value ?: SearchScope.ALL
                                    if (scope == SearchScope.AMFM) {
                                        updateAmfmSearchResults(currentQuery, bypassDebounce = true)
                                    } else if (scope == SearchScope.ALL) {
                                        viewModel.executeSearch(currentQuery)
                                    }
                                } else {
                                    // Hidden only when there is nothing to re-run. A re-run search
                                    // manages the progress bar itself.
                                    binding.searchProgress.visibility = View.GONE
                                }
                                Timber.d("SearchFragment: Station conversion complete")
                            },
                            { error -> 
                                Timber.e(error, "SearchFragment: Error converting stations")
                            }
                        )
                        .addTo(disposable)
                },
                { error -> 
                    Timber.e(error, "SearchFragment: Error loading stations")
                }
            )
            .addTo(disposable)

        // Prepare catalog data
        Timber.d("SearchFragment: Starting podcast catalog processing")
        Timber.d("SearchFragment: Catalog size: ${viewModel.catalog.size}")
        
        // Move heavy catalog processing to background thread
        Observable.fromCallable {
            Timber.d("SearchFragment: Processing podcast catalog on background thread")
            val catalogItems = viewModel.catalog.flatMap { it.sectionShowsAddOn ?: emptyList() }
            Timber.d("SearchFragment: Total podcast shows to convert: ${catalogItems.size}")
            com.miravo.cfr.fragment.search.SearchModelConverter.convertPodcastToSearchDynamicModel(catalogItems)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { podcastModels ->
                    Timber.d("SearchFragment: Podcasts converted, count: ${podcastModels.size}")
                    viewModel.masterList.addAll(podcastModels)
                    viewModel.filteredList = viewModel.masterList.toList()
                    
                    // Set podcast catalog in browse ViewModel
                    Timber.d("SearchFragment: Setting podcast catalog in BrowseViewModel")
                    // The browse view model receives the catalog only after conversion has
                    // finished.
                    browseViewModel.setPodcastCatalog(viewModel.catalog)

                    // When user already typed and searched before podcasts loaded, re-run search with current text
                    val currentQuery = binding.searchSearchbarLayout.searchInputField.text?.toString() ?: ""
                    // Same late re-run as for stations, but for PODCASTS and ALL, the scopes whose
                    // results include podcasts.
                    if (currentQuery.length > 2) {
                        Timber.d("SearchFragment: Podcasts loaded late, re-triggering search for '$currentQuery'")
                        val scope = viewModel.currentScope.value ?: SearchScope.ALL
                        if (scope == SearchScope.PODCASTS || scope == SearchScope.ALL) {
                            viewModel.executeSearch(currentQuery)
                        }
                    }
                    
                    Timber.d("SearchFragment: Podcast catalog processing complete")
                },
                { error ->
                    Timber.e(error, "SearchFragment: Error processing podcast catalog")
                }
            )
            .addTo(disposable)
        
        Timber.d("SearchFragment: onViewCreated END")

        // Hide progress bar if data was already collected earlier
        if (dataCollected) {
            binding.searchProgress.visibility = View.GONE
        } else {
            dataCollected = true
        }
    }

    /**
     * Search and Done only close the keyboard and clear focus, and return true to consume the
     * action. Searching itself is started by the text watcher. Any other action returns false, so
     * the default handling runs.
     */
    override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
        if (p1 == EditorInfo.IME_ACTION_SEARCH || p1 == EditorInfo.IME_ACTION_DONE) {
            p0?.let {
                UtilityHelper.Companion.hideSoftKeyboard(requireActivity(), binding.root)
                it.clearFocus()
            }
            return true
        }
        return false
    }
    
    /**
     * Update podcast results - show empty state with UI
     */
    private fun updatePodcastResultsUI(podcasts: List<com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow>, episodes: List<com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow>) {
        // Shows podcast-scope results from the podcast and episode lists combined. Checks run in
        // order: still loading with nothing to show, query too short, no matches, then results.
        val searchText = viewModel.searchText.value ?: ""
        val shouldShowResults = searchText.length > 2
        val allResults = podcasts + episodes

        // Keep the spinner while the search is still loading and nothing has arrived yet.
        val isStillLoading = viewModel.searchResultsState.value?.isLoading == true && allResults.isEmpty()
        binding.searchProgress.visibility = if (isStillLoading) View.VISIBLE else View.GONE
        if (isStillLoading) {
            binding.searchEmptyStateContainer.visibility = View.GONE
            binding.searchResponseRecyclerview.visibility = View.GONE
            return
        }

        // Two characters or fewer is not a search, so the results and empty state are hidden and
        // updateUIState picks history or browse.
        if (!shouldShowResults) {
            // Search text too short - show placeholder
            binding.searchResponseList.visibility = View.GONE
            binding.searchEmptyStateContainer.visibility = View.GONE
            updateUIState()
            return
        }
        
        if (allResults.isEmpty()) {
            // Show empty state
            val truncatedQuery = if (searchText.length > 60) searchText.take(60) + "..." else searchText
            binding.searchEmptyStateTitle.text = "No Matches For \"$truncatedQuery\""
            binding.searchEmptyStateSubtitle.visibility = View.GONE
            binding.searchEmptyStateButton.visibility = View.GONE
            binding.searchEmptyStateContainer.visibility = View.VISIBLE
            binding.searchResponseRecyclerview.visibility = View.GONE
                return
        }
        
        // Show results in recycler view
        binding.searchEmptyStateContainer.visibility = View.GONE
        binding.searchResponseList.visibility = View.VISIBLE
        binding.searchResponseRecyclerview.visibility = View.VISIBLE
        
        // Ensure recycler view uses linear layout manager for podcasts
        if (binding.searchResponseRecyclerview.layoutManager !is androidx.recyclerview.widget.LinearLayoutManager) {
            val context = cachedContext ?: requireContext()
            if (cachedResponseLinearLayoutManager == null) {
                cachedResponseLinearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            }
            binding.searchResponseRecyclerview.layoutManager = cachedResponseLinearLayoutManager
        }
        if (binding.searchResponseRecyclerview.adapter != podcastSearchAdapter) {
            binding.searchResponseRecyclerview.adapter = podcastSearchAdapter
        }
        
        // Combine podcasts and episodes, convert to SearchDynamicModel
        Single.fromCallable {
            val podcastModels = SearchModelConverter.convertPodcastToSearchDynamicModel(allResults)
            podcastModels
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { models ->
                if (!isAdded) return@subscribe
                podcastSearchAdapter.initAdapter(models)
            },
            { error ->
                Timber.e(error, "Error converting podcasts")
            }
        )
        .addTo(disposable)
    }
    
    /**
     * Update UI for SearchResultsState (used by AMFM and other scopes)
     */
    private fun updateSearchResultsUI(state: SearchResultsState) {
        // In this file it is called only from the searchResultsState observer, for a scope that is
        // neither ALL, AMFM nor PODCASTS. While loading it shows the spinner and leaves everything
        // else as it is.
        if (state.isLoading) {
            binding.searchProgress.visibility = View.VISIBLE
            return
        }

        binding.searchProgress.visibility = View.GONE

        val emptyStateContainer = binding.searchEmptyStateContainer
        val emptyStateTitle = binding.searchEmptyStateTitle
        val emptyStateSubtitle = binding.searchEmptyStateSubtitle
        val emptyStateButton = binding.searchEmptyStateButton

        // The empty state appears only for a non-empty query. An empty result for empty text goes
        // to the else branch and passes an empty list to loadResponse.
        if (state.isEmpty && state.searchText.isNotEmpty()) {
            val currentScope = viewModel.currentScope.value ?: SearchScope.ALL
            val searchText = state.searchText

            if (currentScope == SearchScope.AMFM) {
                // AM/FM empty state with button - use "Radio" to match actual tab name
                emptyStateTitle.text = "Sorry! We couldn’t find ‘$searchText’ in Radio"
                emptyStateSubtitle.text = "We’re adding stations all the time! Not seeing what you’re looking for?"
                emptyStateSubtitle.visibility = View.VISIBLE
                emptyStateButton.visibility = View.VISIBLE
                // Gray for non-All chips
                emptyStateTitle.setTextColor(androidx.core.content.ContextCompat.getColor(emptyStateTitle.context, R.color.color_gray))

                // The listener is set again on each empty result, so the button always sends the
                // query that is currently shown.
                emptyStateButton.setOnClickListener {
                    sendStationRequestEmail(searchText)
                }
            } else {
                // Generic empty state
                emptyStateTitle.text = "No Matches For \"$searchText\""
                emptyStateSubtitle.visibility = View.GONE
                emptyStateButton.visibility = View.GONE
            }

            emptyStateContainer.visibility = View.VISIBLE
            binding.searchResponseRecyclerview.visibility = View.GONE
        } else {
            emptyStateContainer.visibility = View.GONE
            emptyStateSubtitle.visibility = View.GONE
            emptyStateButton.visibility = View.GONE
            binding.searchResponseRecyclerview.visibility = View.VISIBLE
            
            // Ensure recycler view uses linear layout manager for podcasts/other scopes
            if (binding.searchResponseRecyclerview.layoutManager !is androidx.recyclerview.widget.LinearLayoutManager) {
                val context = cachedContext ?: requireContext()
                if (cachedResponseLinearLayoutManager == null) {
                    cachedResponseLinearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                }
                binding.searchResponseRecyclerview.layoutManager = cachedResponseLinearLayoutManager
            }
            
            // Update filtered results
            loadResponse(state.results)
        }
    }

    /**
     * Update All tab results - show single list sorted alphabetically by title
     */
    private fun updateAllResultsUI(state: SearchResultsState) {
        // Use center ProgressBar for All tab
        binding.searchProgress.visibility = if (state.isLoading) View.VISIBLE else View.GONE

        // Four cases. Loading with no results hides every panel. Finished with no results shows
        // the "No Matches" state. No results and no query hands over to updateUIState. Otherwise
        // the results are sorted and shown.
        val results = state.results

        if (state.isLoading && results.isEmpty() && state.searchText.isNotEmpty()) {
            // Loading state
             binding.searchEmptyStateContainer.visibility = View.GONE
             binding.searchResponseRecyclerview.visibility = View.GONE
             binding.searchResponseList.visibility = View.GONE 
             binding.searchStaticList.visibility = View.GONE
             binding.searchHistoryPanel.root.visibility = View.GONE
             return
        }

        if (!state.isLoading && results.isEmpty() && state.searchText.isNotEmpty()) {
             // Empty state
             val truncatedQuery = if (state.searchText.length > 60) state.searchText.take(60) + "..." else state.searchText
             binding.searchEmptyStateTitle.text = "No Matches For \"$truncatedQuery\""
             binding.searchEmptyStateSubtitle.visibility = View.GONE
             binding.searchEmptyStateButton.visibility = View.GONE
             binding.searchEmptyStateContainer.visibility = View.VISIBLE
             binding.searchResponseRecyclerview.visibility = View.GONE
             binding.searchResponseList.visibility = View.VISIBLE
             binding.searchStaticList.visibility = View.GONE
             binding.searchHistoryPanel.root.visibility = View.GONE
             return
        }

        // Reached only with empty search text, since both cases with text returned above.
        if (results.isEmpty()) {
            binding.searchEmptyStateContainer.visibility = View.GONE
            binding.searchResponseList.visibility = View.GONE
            updateUIState()
            return
        }

        // Heavy UI update: Sort on background
        val resultsFinal = results
        
        // Sorting runs off the main thread. sortedBy uses String order, which is case-sensitive,
        // so "Zebra" sorts before "apple".
        Single.fromCallable {
            // Sort by title
            resultsFinal.sortedBy { it.title }
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { sortedResults ->
                if (!isAdded) return@subscribe
                
                binding.searchEmptyStateContainer.visibility = View.GONE
                binding.searchStaticList.visibility = View.GONE
                binding.searchHistoryPanel.root.visibility = View.GONE
                binding.searchResponseList.visibility = trueVisibility()
                binding.searchResponseRecyclerview.visibility = View.VISIBLE
                // Use linear layout manager
                if (binding.searchResponseRecyclerview.layoutManager is androidx.recyclerview.widget.GridLayoutManager
                    || binding.searchResponseRecyclerview.layoutManager !is androidx.recyclerview.widget.LinearLayoutManager) {
                    binding.searchResponseRecyclerview.layoutManager =
                        androidx.recyclerview.widget.LinearLayoutManager(requireContext())
                }

                // Switch adapter
                if (binding.searchResponseRecyclerview.adapter != allSearchAdapter) {
                    binding.searchResponseRecyclerview.adapter = allSearchAdapter
                }

                allSearchAdapter.initAdapter(sortedResults)
            },
            { error ->
                Timber.e(error, "Error sorting results")
                // If sorting fails, the unsorted results are shown instead.
                if (isAdded) {
                    allSearchAdapter.initAdapter(resultsFinal)
                }
            }
        )
        .addTo(disposable)
    }
    
    /**
     * ACTION_SENDTO with a plain "mailto:" URI limits the chooser to email apps. The body starts
     * with blank lines, then a line that names the query and the platform.
     */
    private fun sendStationRequestEmail(query: String) {
        val bodyLines = "\n\n\n\n\n" + "Station search request: \"$query\" (Android)"

        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Station Request")
            putExtra(Intent.EXTRA_TEXT, bodyLines)
        }

        // If no app can handle the chooser intent, the user gets a long toast instead of a crash.
        try {
            startActivity(Intent.createChooser(intent, "Choose email app"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                requireContext(),
                "No email app detected",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    
    /**
     * Picks one of three layouts from the search field alone. More than two characters shows
     * results and the scope chips. Otherwise a focused field shows history only, and an unfocused
     * field shows the browse list and chips. For example, "ab" with focus shows the history panel.
     */
    private fun updateUIState() {
        val isFocused = binding.searchSearchbarLayout.searchInputField.hasFocus()
        val hasText = binding.searchSearchbarLayout.searchInputField.text?.isNotEmpty() ?: false


        if (hasText && binding.searchSearchbarLayout.searchInputField.text.toString().length > 2) {
            // Search is active - show results (hide history)
            binding.searchStaticList.visibility = View.GONE
            binding.searchHistoryPanel.root.visibility = View.GONE
            binding.searchResponseList.visibility = View.VISIBLE
            binding.searchScopeGroup.visibility = View.VISIBLE
            binding.searchStaticTitle.visibility = View.VISIBLE
        } else {
            // Hide results if not searching
            binding.searchResponseList.visibility = View.GONE
            binding.searchEmptyStateContainer.visibility = View.GONE
            
            if (isFocused) {
                // Focused: Hide Static Content, Show History
                binding.searchHistoryPanel.root.visibility = View.VISIBLE
                binding.searchStaticList.visibility = View.GONE
                binding.searchScopeGroup.visibility = View.GONE
                binding.searchStaticTitle.visibility = View.GONE
            } else {
                // Unfocused: Show Static Content, hide History
                binding.searchHistoryPanel.root.visibility = View.GONE
                binding.searchStaticList.visibility = View.VISIBLE
                binding.searchScopeGroup.visibility = View.VISIBLE
                binding.searchStaticTitle.visibility = View.VISIBLE
            }
        }
    }
    
    /**
     * Wires the search field: the length cap, hint, clear icon, text watcher, focus listener,
     * clear-icon click and editor-action listener.
     */
    private fun setupSearchBar() {
        Timber.d("SearchFragment: setupSearchBar START")
        val searchInputField = binding.searchSearchbarLayout.searchInputField
        
        // Set max length of 60 characters
        val maxLength = 60
        // Typed or pasted text is cut off at 60 characters.
        searchInputField.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        
        // Set initial placeholder
        updatePlaceholder()
        
        // Setup clear button visibility
        binding.searchSearchbarLayout.searchInputLayout.isEndIconVisible =
            searchInputField.text?.isNotEmpty() ?: false
        
        searchInputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // The clear icon is updated before the programmatic-change check, so it stays
                // correct even when text is set from code.
                override fun afterTextChanged(s: Editable?) {
                    val text = s?.toString() ?: ""
                    binding.searchSearchbarLayout.searchInputLayout.isEndIconVisible = text.isNotEmpty()
                    
                    // Ignore programmatic text updates (e.g., when clicking history items)
                    // to prevent duplicate searches
                    if (isUpdatingTextProgrammatically) {
                        return
                    }
                    
                    Timber.d("SearchFragment: TextWatcher afterTextChanged: $text")
                    // Empty text shows Done and any other text shows Search. The keyboard is
                    // restarted only when the option actually changes, because restarting is what
                    // makes it show the new action icon.
                    val desiredImeOptions = if (text.isEmpty()) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_SEARCH
                    if (searchInputField.imeOptions != desiredImeOptions) {
                        // Restart input so the keyboard picks up the new action icon
                        searchInputField.imeOptions = desiredImeOptions
                        (searchInputField.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.restartInput(searchInputField)
                    }
                    
                    val currentScope = viewModel.currentScope.value ?: SearchScope.ALL

                    if (text.isEmpty()) {
                        amfmSearchDebounceJob?.cancel()
                        binding.searchProgress.visibility = View.GONE
                    } else {
                        // For AMFM scope, show progress immediately (before debounce) for queries > 1 char
                        if (currentScope == SearchScope.AMFM && text.length > 1) {
                            amfmSearchDebounceJob?.cancel()
                            binding.searchProgress.visibility = View.VISIBLE
                            amfmSearchDebounceJob = lifecycleScope.launch {
                                delay(Constants.SEARCH_TEXT_WATCHER_DELAY)
                                updateAmfmSearchResults(text)
                            }
                        } else if (currentScope != SearchScope.AMFM && text.length > 1) {
                            // All and Podcasts: show progress immediately (no extra delay)
                            binding.searchProgress.visibility = View.VISIBLE
                        }
                    }
                    // The view model gets every user edit whatever the scope. Only the radio scope
                    // adds the local delayed filter above.
                    viewModel.onSearchTextChanged(text)
                    
                    // Also trigger UI update for History
                    updateUIState()
                }
            })
        
        // Focus listener
        searchInputField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                viewModel.onSearchFocusGained()
                // Set initial IME options based on text content
                val currentText = searchInputField.text
                if (currentText?.isNotEmpty() == true) {
                    searchInputField.imeOptions = EditorInfo.IME_ACTION_SEARCH
                } else {
                    searchInputField.imeOptions = EditorInfo.IME_ACTION_DONE
                }
            } else {
                viewModel.onSearchFocusLost()
            }
            updateUIState()
        }

        // With text, the icon clears it under the programmatic flag, tells the view model, and
        // keeps focus so history appears. With an empty field it closes the keyboard and drops
        // focus instead.
        binding.searchSearchbarLayout.searchInputLayout.setEndIconOnClickListener {
            Timber.d("SearchFragment: Clear button clicked")
            val searchText = searchInputField.text?.toString() ?: ""
            
            if (searchText.isNotEmpty()) {
                // Clear text but maintain focus, UI will update to show history
                isUpdatingTextProgrammatically = true
                searchInputField.text?.clear()
                isUpdatingTextProgrammatically = false
                viewModel.onSearchTextCleared()
                updateUIState()
                searchInputField.imeOptions = EditorInfo.IME_ACTION_DONE
                (searchInputField.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.restartInput(searchInputField)
            } else {
                // Hiding keyboard, since history is already hiding using focus
                searchInputField.clearFocus()
                UtilityHelper.Companion.hideSoftKeyboard(requireActivity(), binding.root)
                // Ensure history is hidden
                viewModel.onSearchFocusLost() 
            }
        }

        searchInputField.setOnEditorActionListener(this)
        Timber.d("SearchFragment: setupSearchBar END")
    }
    
    /**
     * The hint comes from the view model for the current scope, so it is refreshed whenever the
     * scope changes and when the search is reset.
     */
    private fun updatePlaceholder() {
        val placeholder = viewModel.getPlaceholderText(requireContext())
        binding.searchSearchbarLayout.searchInputField.hint = placeholder
    }
    
    /**
     * Attaches the history adapter, makes sure the list has a linear layout manager, and wires
     * item and clear-button clicks.
     */
    private fun setupHistoryPanel() {
        Timber.d("SearchFragment: setupHistoryPanel START")
        val historyContainer = binding.searchHistoryPanel.root
        val recyclerView = historyContainer.findViewById<RecyclerView>(R.id.history_recyclerview)
        val clearButton = historyContainer.findViewById<TextView>(R.id.history_clear_button)
        
        // Setup RecyclerView
        recyclerView.adapter = historyAdapter
        // A new linear manager is set when none exists or when the existing one is some other
        // kind. An existing linear manager is kept as it is.
        if (recyclerView.layoutManager == null) {
            val context = cachedContext ?: requireContext()
            cachedHistoryLinearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            recyclerView.layoutManager = cachedHistoryLinearLayoutManager
        } else if(recyclerView.layoutManager !is androidx.recyclerview.widget.LinearLayoutManager) {
            val context = cachedContext ?: requireContext()
            cachedHistoryLinearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            recyclerView.layoutManager = cachedHistoryLinearLayoutManager
        }
        
        // Setup click handling
        historyAdapter.setOnItemClicked { entry ->
            Timber.d("SearchFragment: History item clicked: $entry")
            // Update text with programmatic flag to prevent duplicate search
            // The click handler will explicitly trigger the search
            isUpdatingTextProgrammatically = true
            binding.searchSearchbarLayout.searchInputField.setText(entry)
            binding.searchSearchbarLayout.searchInputField.setSelection(entry.length)
            viewModel.onHistoryTermSelected(entry)
            isUpdatingTextProgrammatically = false
            // AM/FM scope: show progress when user taps a history item
            val currentScope = viewModel.currentScope.value ?: SearchScope.ALL
            if (currentScope == SearchScope.AMFM) {
                binding.searchProgress.visibility = View.VISIBLE
                updateAmfmSearchResults(entry, bypassDebounce = true)
            }
            UtilityHelper.Companion.hideSoftKeyboard(requireActivity(), binding.root)
        }
        
        // Setup clear button
        clearButton.setOnClickListener {
            showClearHistoryDialog()
        }
        Timber.d("SearchFragment: setupHistoryPanel END")
    }
    
    /**
     * Offers two actions: clear history for the current scope, or clear all history. The when
     * covers every SearchScope value, so each scope has a label.
     */
    private fun showClearHistoryDialog() {
        val currentScope = viewModel.currentScope.value ?: SearchScope.ALL
        val scopeName = when (currentScope) {
            SearchScope.AMFM -> "Radio"
            SearchScope.PODCASTS -> "Podcasts"
            SearchScope.FAIDR_RADIO -> "Exclusives"
            SearchScope.ALL -> "My Stuff"
        }
        
        val actions = listOf(
            ActionBottomSheetFragment.ActionItem(
                label = "Clear Search History From \"$scopeName\"",
                isDestructive = false
            ) {
                // Focus is requested again after clearing, so the focused layout, with the history
                // panel or its placeholder, stays on screen.
                viewModel.onClearHistoryForScope()
                binding.searchSearchbarLayout.searchInputField.requestFocus()
            },
            ActionBottomSheetFragment.ActionItem(
                label = "Clear Entire Search History",
                isDestructive = false
            ) {
                viewModel.onClearAllHistory()
                binding.searchSearchbarLayout.searchInputField.requestFocus()
            }
        )
        
        ActionBottomSheetFragment(getString(R.string.search_history), actions).show(childFragmentManager, "ActionBottomSheetFragment")
    }
    
    /**
     * Every observer uses viewLifecycleOwner, so observers from a destroyed view are removed and
     * not called again after the view is recreated.
     */
    private fun observeViewModel() {
        Timber.d("SearchFragment: observeViewModel START")
        // Keeps the checked chip in step with the view model's scope and refreshes the hint.
        // FAIDR_RADIO has no chip, so the chips are left as they are.
        viewModel.currentScope.observe(viewLifecycleOwner) { scope ->
            Timber.d("SearchFragment: observeViewModel currentScope: $scope")
            updatePlaceholder()
            when (scope) {
                SearchScope.AMFM -> binding.searchScopeGroup.check(binding.searchRadio.id)
                SearchScope.PODCASTS -> binding.searchScopeGroup.check(binding.searchPodcasts.id)
                SearchScope.ALL -> binding.searchScopeGroup.check(binding.searchAll.id)
                SearchScope.FAIDR_RADIO -> Unit
            }
        }
        
        viewModel.historyEntries.observe(viewLifecycleOwner) { entries ->
            Timber.d("SearchFragment: observeViewModel historyEntries: $entries")
            updateHistoryPanel(entries)
        }
        
        viewModel.isHistoryVisible.observe(viewLifecycleOwner) { visible ->
            Timber.d("SearchFragment: observeViewModel isHistoryVisible: $visible")
            updateUIState()
        }
        
        // Observe results visibility
        viewModel.isResultsVisible.observe(viewLifecycleOwner) { visible ->
            Timber.d("SearchFragment: observeViewModel isResultsVisible $visible")
            updateUIState()
        }
        
        // Observe podcast search results (only update for PODCASTS scope)
        viewModel.podcastSearchResults.observe(viewLifecycleOwner) { podcasts ->
            val currentScope = viewModel.currentScope.value ?: SearchScope.ALL
            if (currentScope != SearchScope.PODCASTS) {
                Timber.d("SearchFragment: observeViewModel podcastSearchResults (ignored, scope=$currentScope)")
                return@observe
            }
            Timber.d("SearchFragment: observeViewModel podcastSearchResults size=${podcasts.size}")
            val episodes = viewModel.podcastEpisodeSearchResults.value ?: emptyList()
            updatePodcastResultsUI(podcasts, episodes)
        }
        
        // Observe podcast episode search results (only update for PODCASTS scope)
        viewModel.podcastEpisodeSearchResults.observe(viewLifecycleOwner) { episodes ->
            val currentScope = viewModel.currentScope.value ?: SearchScope.ALL
            if (currentScope != SearchScope.PODCASTS) {
                Timber.d("SearchFragment: observeViewModel podcastEpisodeSearchResults (ignored, scope=$currentScope)")
                return@observe
            }
            Timber.d("SearchFragment: observeViewModel podcastEpisodeSearchResults size=${episodes.size}")
            val podcasts = viewModel.podcastSearchResults.value ?: emptyList()
            updatePodcastResultsUI(podcasts, episodes)
        }
        
        // Observe search results state (ignored for AMFM and PODCASTS, which have their own handling)
        viewModel.searchResultsState.observe(viewLifecycleOwner) { state ->
            val currentScope = viewModel.currentScope.value ?: SearchScope.ALL
            if (currentScope == SearchScope.AMFM || currentScope == SearchScope.PODCASTS) {
                Timber.d("SearchFragment: observeViewModel searchResultsState (ignored for scope=$currentScope): $state")
                return@observe
            }
            Timber.d("SearchFragment: observeViewModel searchResultsState $state")
            // Check scope for specialized layout
             if (currentScope == SearchScope.ALL) {
                 updateAllResultsUI(state)
             } else {
                 // Ensure standard list
                 binding.searchResponseRecyclerview.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
                 updateSearchResultsUI(state)
             }
        }
        
        // Observe debug screen event
        viewModel.openDebugScreen.observe(viewLifecycleOwner) { shouldOpen ->
            Timber.d("SearchFragment: observeViewModel openDebugScreen $shouldOpen")
            // The one-shot event is reset before anything else, so an observer attached again does
            // not reopen the screen.
            if (shouldOpen) {
                UtilityHelper.Companion.hideSoftKeyboard(requireActivity(), binding.root)
                viewModel.resetDebugScreenEvent()
                // Emptied first, so the field restores no trigger word when the view is made again.
                resetSearchState()
                (activity as? MainActivity)?.displayDebugFragment(Bundle())
            }
        }

        // Observe listening sessions event
        viewModel.openListeningSessions.observe(viewLifecycleOwner) { shouldOpen ->
            Timber.d("SearchFragment: observeViewModel openDebugScreen $shouldOpen")
            if (shouldOpen) {
                UtilityHelper.Companion.hideSoftKeyboard(requireActivity(), binding.root)
                viewModel.resetListeningSessionsEvent()
                resetSearchState()
                // Session data is loaded asynchronously, and the dialog is shown on the main
                // thread through the activity's fragment manager.
                CoverContentSessionManager.getSessionDataAsync(requireContext()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { data -> CoverContentSessionDialogFragment.newInstance(data, null, null, null, null)
                        .show(requireActivity().supportFragmentManager, "CoverContentSessionDialog") }.addTo(disposable)
            }
        }

        Timber.d("SearchFragment: observeViewModel END")
    }
    
    /**
     * Toggles only the header, list and placeholder inside the panel. Whether the panel is visible
     * at all is left to updateUIState.
     */
    private fun updateHistoryPanel(entries: List<com.miravo.cfr.fragment.search.SearchHistoryEntry>) {
        val historyContainer = binding.searchHistoryPanel.root
        val header = historyContainer.findViewById<View>(R.id.history_header)
        val recyclerView = historyContainer.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.history_recyclerview)
        val placeholder = historyContainer.findViewById<View>(R.id.history_placeholder)
        val placeholderDescription = historyContainer.findViewById<TextView>(R.id.placeholder_description)
        
        // Update visibility based on history state (the parent history panel is not toggled here)
        if (entries.isNotEmpty()) {
            header.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            placeholder.visibility = View.GONE
            historyAdapter.submitList(entries)
        } else {
            header.visibility = View.GONE
            recyclerView.visibility = View.GONE
            placeholder.visibility = View.VISIBLE
            placeholderDescription.text = viewModel.getPlaceholderDescription(requireContext())
        }
    }
    
    /**
     * Shows the panel only when asked to and the search text is empty, fading in or out over 200
     * ms. It acts only when the visibility actually has to change. On fade-out, GONE is set in the
     * end action so the fade plays first.
     */
    private fun updateHistoryVisibility(isVisible: Boolean) {
        val historyContainer = binding.searchHistoryPanel.root
        val searchText = viewModel.searchText.value ?: ""
        
        // Show history if visible and search text is empty
        val shouldShowHistory = isVisible && searchText.isEmpty()
        
        if (shouldShowHistory && historyContainer.visibility != View.VISIBLE) {
            // Animate in
            historyContainer.visibility = View.VISIBLE
            historyContainer.alpha = 0f
            historyContainer.animate()
                .alpha(1f)
                .setDuration(200)
                .start()
        } else if (!shouldShowHistory && historyContainer.visibility == View.VISIBLE) {
            // Animate out
            historyContainer.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction {
                    historyContainer.visibility = View.GONE
                }
                .start()
        }
    }    

    /**
     * Filters the locally loaded radio stations for the query and shows them as a two-column grid
     * or a linear list, or shows the radio empty state with a request-email button.
     */
    fun updateAmfmSearchResults(searchText: String, bypassDebounce: Boolean = false) {
        // If AM/FM stations haven't been loaded yet, bail out early
        if (amfmStations.isEmpty()) {
            Timber.d(
                "SearchFragment: updateAmfmSearchResults skipped - no AM/FM stations loaded (searchText='%s')",
                searchText
            )
            binding.searchProgress.visibility = View.GONE
            binding.searchEmptyStateContainer.visibility = View.GONE
            binding.searchResponseList.visibility = View.GONE
            binding.searchStaticList.visibility = View.VISIBLE
            return
        }

        // The query is trimmed before the length check. For example, "  ab " becomes "ab" with
        // length 2, so results are hidden.
        val query = searchText.trim()
        Timber.d(
            "SearchFragment: AMFM search start, baseSize=%d, query='%s'",
            amfmStations.size,
            query
        )
        if (query.length <= 2) {
            Timber.d("SearchFragment: updateAmfmSearchResults text too short, hiding results")
            binding.searchProgress.visibility = View.GONE
            binding.searchEmptyStateContainer.visibility = View.GONE
            return
        }

        binding.searchProgress.visibility = View.VISIBLE

            // Reads the current station on IO and hands it to the list adapter on the main thread,
            // so the matching row can be marked.
            lifecycleScope.launch(Dispatchers.IO) {
            val currentStation = AppPreferences.GetCurrentStation()
            withContext(Dispatchers.Main) {
                amfmSearchAdapter.setCurrentStationId(currentStation)
            }
        }

        binding.searchProgress.visibility = View.VISIBLE
        // Disposing the previous filter first means only the newest query can deliver results.
        amfmSearchDisposable?.dispose()
        amfmSearchDisposable = Observable.fromCallable {
            if (query.isEmpty()) {
                amfmStations
            } else {
                // The match ignores case. It looks for the query as a substring of the title, call
                // sign, format, feed type or any market name. Locale.US keeps lowercasing the same
                // whatever the device language.
                val queryLower = query.lowercase(Locale.US)
                amfmStations.filter { station ->
                    station.title.lowercase(Locale.US).contains(queryLower) ||
                            station.callSign.lowercase(Locale.US).contains(queryLower) ||
                            station.stationFormat.lowercase(Locale.US).contains(queryLower) ||
                            station.feedType.lowercase(Locale.US).contains(queryLower) ||
                            station.markets.any { market ->
                                market.name.lowercase(Locale.US).contains(queryLower)
                            }
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { filteredList ->
                    Timber.d(
                        "SearchFragment: AMFM search complete, filteredSize=%d, query='%s'",
                        filteredList.size,
                        query
                    )
                    // Use 2-column grid for < 6 results, otherwise use linear list
                    if (filteredList.size < 6) {
                        // Five matches give a two-column grid and six give a linear list. The
                        // cached grid manager is reused.
                        if (binding.searchResponseRecyclerview.layoutManager !is GridLayoutManager) {
                            val context = cachedContext ?: requireContext()
                            if (cachedGridLayoutManager == null) {
                                cachedGridLayoutManager = GridLayoutManager(context, 2)
                            }
                            binding.searchResponseRecyclerview.layoutManager = cachedGridLayoutManager
                        }
                        if (binding.searchResponseRecyclerview.adapter != searchStationGridAdapter) {
                            binding.searchResponseRecyclerview.adapter = searchStationGridAdapter
                        }
                        searchStationGridAdapter.submitList(filteredList)
                    } else {
                        // The grid test is needed because GridLayoutManager is itself a
                        // LinearLayoutManager.
                        if (binding.searchResponseRecyclerview.layoutManager is GridLayoutManager
                            || binding.searchResponseRecyclerview.layoutManager !is androidx.recyclerview.widget.LinearLayoutManager) {
                            binding.searchResponseRecyclerview.layoutManager =
                                androidx.recyclerview.widget.LinearLayoutManager(requireContext())
                        }
                        if (binding.searchResponseRecyclerview.adapter != amfmSearchAdapter) {
                            binding.searchResponseRecyclerview.adapter = amfmSearchAdapter
                        }
                        amfmSearchAdapter.submitList(filteredList)
                    }

                    binding.searchProgress.visibility = View.GONE
                    if (filteredList.isEmpty()) {
                        val truncatedQuery = if (query.length > 60) query.take(60) + "..." else query
                        binding.searchEmptyStateTitle.text = "Sorry! We couldn't find '$truncatedQuery' in Radio"
                        binding.searchEmptyStateSubtitle.text = "We're adding stations all the time! Not seeing what you're looking for?"
                        binding.searchEmptyStateSubtitle.visibility = View.VISIBLE
                        binding.searchEmptyStateButton.visibility = View.VISIBLE
                        // The listener captures the trimmed query, so the email names the query
                        // exactly as it was searched.
                        binding.searchEmptyStateButton.setOnClickListener {
                            sendStationRequestEmail(query)
                        }
                        binding.searchEmptyStateContainer.visibility = View.VISIBLE
                        binding.searchResponseRecyclerview.visibility = View.GONE
                    } else {
                        binding.searchEmptyStateContainer.visibility = View.GONE
                        binding.searchEmptyStateSubtitle.visibility = View.GONE
                        binding.searchEmptyStateButton.visibility = View.GONE
                        binding.searchResponseRecyclerview.visibility = View.VISIBLE
                    }
                },
                { error ->
                    Timber.e(error, "SearchFragment: Error filtering AM/FM stations")
                    binding.searchProgress.visibility = View.GONE
                }
            )
    }


    /**
     * Sets the scope on both view models, clears every selection flag and selected id, then sets
     * only the flag and adapter for the new scope. ALL sets no flag and shows responseAdapter.
     * FAIDR_RADIO keeps whatever adapter is attached.
     */
    private fun applyScope(scope: SearchScope) {
        Timber.d("SearchFragment: applyScope called with scope: $scope")
        viewModel.setScope(scope)
        Timber.d("SearchFragment: ViewModel scope updated")
        
        browseViewModel.setScope(scope)
        Timber.d("SearchFragment: BrowseViewModel scope updated")

        viewModel.currentlySelected.clear()
        viewModel.amfmSelected = false
        viewModel.podcastSelected = false
        viewModel.faidrSelected = false

        // Reset layout manager to linear for all scopes (may be set to grid for < 6 AMFM results)
        if (binding.searchResponseRecyclerview.layoutManager is GridLayoutManager
            || binding.searchResponseRecyclerview.layoutManager !is androidx.recyclerview.widget.LinearLayoutManager) {
            binding.searchResponseRecyclerview.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        }

        when (scope) {
            SearchScope.AMFM -> {
                viewModel.amfmSelected = true
                viewModel.currentlySelected.add(AMFM)
                if (::amfmSearchAdapter.isInitialized) {
                    binding.searchResponseRecyclerview.adapter = amfmSearchAdapter
                } else {
                    binding.searchResponseRecyclerview.adapter = null
                }
            }
            SearchScope.PODCASTS -> {
                viewModel.podcastSelected = true
                viewModel.currentlySelected.add(PODCAST)
                binding.searchResponseRecyclerview.adapter = podcastSearchAdapter
            }
            SearchScope.FAIDR_RADIO -> {
                viewModel.faidrSelected = true
                viewModel.currentlySelected.add(FAIDR)
            }
            SearchScope.ALL -> {
                binding.searchResponseRecyclerview.adapter = responseAdapter
            }
        }
    }

    /**
     * Returns without changes when the host is not a MainActivity. The menu button opens the
     * settings screen.
     */
    private fun setupToolbar() {
        val mainActivity = cachedActivity ?: (activity as? MainActivity) ?: return
        binding.searchToolbar.toolbarTitle.text = mainActivity.getString(R.string.navigation_search)
        binding.searchToolbar.toolbarMenu.setOnClickListener {
            mainActivity.displaySettingsNewFragment(null)
        }
        // Hide toolbar search icon since the screen has its own search bar
        binding.searchToolbar.toolbarSearch.visibility = View.GONE
    }

    /**
     * Adds the items to the view model's serverResults and sorts them by title when there are two
     * or more. A non-empty list is shown through responseAdapter and turns searchEnabled on. An
     * empty list shows the browse list instead.
     */
    fun loadResponse(items: List<SearchDynamicModel>) {
        viewModel.serverResults.addAll(items)

        if(viewModel.serverResults.size > 1){
            viewModel.serverResults.sortBy { it.title }
        }

        if (viewModel.serverResults.isNotEmpty()) {
            binding.searchStaticList.visibility = View.GONE
            binding.searchResponseList.visibility = View.VISIBLE
            responseAdapter.initAdapter(
                binding.searchResponseRecyclerview,
                viewModel.serverResults
            )
            searchEnabled = true
        } else {
            binding.searchStaticList.visibility = View.VISIBLE
            binding.searchResponseList.visibility = View.GONE
            searchEnabled = false
        }
    }

    // ── Screen View Event tracking ────────────────────────────────────────────

    override fun onStart() {
        // Starts a screen-view period. If the player is already maximized, no view_start is
        // posted, and the flag makes onStop skip the matching view_end, so starts and ends stay
        // paired.
        super.onStart()

        // If the player is already maximized when Search starts, skip view_start and registration;
        // the matching view_end is skipped in onStop as well.
        val activity = getActivity() as? MainActivity
        if (activity != null && !activity.isPlayerMinimized()) {
            Log.d("ScreenViewEvent", "[SearchFragment.onStart] player maximized, skip view_start/register | screen_name=tab_search")
            skipViewEndThisLifecycle = true
            return
        }

        skipViewEndThisLifecycle = false
        // The timer is started before the event is posted and the screen is registered, so
        // MainActivity receives the same start time used here.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        Log.d("ScreenViewEvent", "[SearchFragment.onStart] firing screen_view_start | screen_name=tab_search")
        EventManager.getEventModel()
            .postFaidrEvent(FaidrEventPayload.ScreenViewStart(screenName = ScreenNameValue.TAB_SEARCH, isNewUser = !AppPreferences.isExistingUser()))

        // Register so MainActivity can track this screen while the player covers it
        (getActivity() as? MainActivity)?.registerCurrentScreen(ScreenNameValue.TAB_SEARCH, screenStartTimeMs, this)
    }

    /**
     * Called by MainActivity when the player collapses; restarts the screen timer.
     */
    override fun onScreenUncoveredByPlayer() {
        // The timer restarts from now, so the next view_end measures only the time since the
        // player collapsed.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        skipViewEndThisLifecycle = false  // allow a future view_end when user navigates away
        Log.d("ScreenViewEvent", "[SearchFragment.onScreenUncoveredByPlayer] reset timer | screen_name=tab_search")
    }

    /**
     * Clears the search when MainActivity marks the search tab as clicked, then resets that flag
     * so the clear happens once per tap.
     */
    override fun onResume() {
        super.onResume()
        val activity = getActivity() as? MainActivity
        if (activity != null && activity.isSearchTabClicked) {
            resetSearchState()
            activity.isSearchTabClicked = false
        }
    }

    /**
     * Unregisters from the cover tracker first, on every stop. view_end is then skipped if
     * MainActivity already ended the period when the player covered the screen, or if onStart
     * skipped view_start. Otherwise the duration is whole seconds, so 95,400 ms becomes 95.
     */
    override fun onStop() {
        super.onStop()
        val activity = getActivity() as? MainActivity
        // Unregister from the player cover tracker so a stale reference is never held
        activity?.unregisterCurrentScreen(this)

        // If MainActivity already ended this screen when the player covered it, skip here
        if (activity?.isScreenCoveredByPlayer(this) == true) {
            Log.d("ScreenViewEvent", "[SearchFragment.onStop] skip view_end (screen already ended when player maximized) | screen_name=tab_search")
            return
        }

        if (skipViewEndThisLifecycle) {
            Log.d("ScreenViewEvent", "[SearchFragment.onStop] skip view_end (skipViewEndThisLifecycle) | screen_name=tab_search")
            return
        }

        val durationSeconds = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        Log.d("ScreenViewEvent", "[SearchFragment.onStop] firing screen_view_end | screen_name=tab_search | duration_seconds=$durationSeconds")
        EventManager.getEventModel()
            .postFaidrEvent(FaidrEventPayload.ScreenViewEnd(screenName = ScreenNameValue.TAB_SEARCH, durationSeconds = durationSeconds))
    }

    /**
     * Each time the fragment becomes visible again, the search is reset.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            resetSearchState()
        }
    }

    /**
     * Empties the field under the programmatic flag so the watcher does not search, clears the
     * view model's text, and checks the All chip if another chip is checked. The chip listener
     * then applies the ALL scope before the hint and layout are refreshed.
     */
    fun resetSearchState() {
        // If the view was never created, nothing to reset
        if (!::binding.isInitialized) return

        val hadText = binding.searchSearchbarLayout.searchInputField.text?.toString()?.isNotEmpty() == true
        // Clear text
        isUpdatingTextProgrammatically = true
        binding.searchSearchbarLayout.searchInputField.setText("")
        isUpdatingTextProgrammatically = false
        // Clear ViewModel state
        viewModel.onSearchTextCleared()
        
        // Reset scope to All
        val currentChip = binding.searchScopeGroup.checkedChipId
        if (currentChip != binding.searchAll.id) {
            binding.searchScopeGroup.check(binding.searchAll.id)
        }
        
        // Update UI
        updatePlaceholder()
        updateUIState()
    }


    /**
     * dispose is final: a disposed CompositeDisposable disposes anything added later at once. It
     * is used only here, at the end of the fragment's life.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clear cached references to prevent memory leaks
        cachedContext = null
        cachedActivity = null
        cachedHistoryLinearLayoutManager = null
        cachedResponseLinearLayoutManager = null
        cachedGridLayoutManager = null
        amfmSearchDebounceJob?.cancel()
        disposable.dispose()

    }

    /**
     * clear disposes the current subscriptions but leaves the composite usable, so a recreated
     * view can add to it again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        amfmSearchDisposable?.dispose()
        disposable.clear()
    }

    /**
     * Unregisters the receiver that onCreate registered with the same activity's
     * LocalBroadcastManager.
     */
    override fun onDetach() {
        super.onDetach()
        activity?.let {
            LocalBroadcastManager.getInstance(it).also { broadCastManager ->
                broadCastManager.unregisterReceiver(playerStateReceiver)
            }
        }
    }
    /**
     * Always returns View.VISIBLE.
     */
    private fun trueVisibility() = View.VISIBLE
}
