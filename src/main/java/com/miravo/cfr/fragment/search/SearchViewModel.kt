/*
 * Runs the search screen: typed text enters through onSearchTextChanged, which handles two trigger
 * words, clears results for short input, or waits 500 ms and then calls executeSearch. It also
 * schedules a history save three seconds later. executeSearch matches stations from allStations on
 * the IO dispatcher, then starts a podcast search against the catalog parsed from preferences at
 * construction. Both write into volatile internal lists. updateSearchResults merges those lists by
 * scope off the main thread and publishes a SearchResultsState only if it is still the newest
 * update and the text has not changed. History works only after initializeHistoryManager, and
 * AM/FM matching uses only what setAllStations supplied.
 */
package com.miravo.cfr.fragment.search

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miravo.cfr.R
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import io.reactivex.Flowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State for one search screen. The public methods call LiveData.setValue, which must run on the
 * main thread, so callers are expected to be on it.
 */
class SearchViewModel : ViewModel() {

    init {
        android.util.Log.d("SearchViewModel", "SearchViewModel init START")
    }

    // ============================================================================
    // STATES
    // ============================================================================

    var podcastSelected = false
    var amfmSelected = false
    var faidrSelected = false
    /**
     * Set true when the raw text is longer than two characters and a debounced search is
     * scheduled. Reset on short text and on clear.
     */
    var hasSearched = false

    var masterList: MutableList<SearchDynamicModel> = mutableListOf()
    var filteredList: List<SearchDynamicModel> = emptyList()
    /**
     * Trimmed but not lowercased copy of the typed text. Unlike searchText, it drops surrounding
     * spaces.
     */
    var searchPhrase: String = ""
    var itunesIds: List<String> = emptyList()
    var serverResults: MutableList<SearchDynamicModel> = mutableListOf()
    var currentlySelected: MutableList<Int> = mutableListOf()
    /**
     * Podcast shows parsed from the stored catalog JSON, passed as cachedPodcasts to every podcast
     * search.
     */
    var catalog: List<PodcastResponse.PodcastShow> = emptyList()

    /**
     * Init blocks and property initializers run in declaration order, so catalog is emptyList
     * until this block replaces it. Parsing happens on the constructing thread.
     */
    init {
        android.util.Log.d("SearchViewModel", "Creating catalog")
        catalog = createCatalog()
        android.util.Log.d(
            "SearchViewModel",
            "SearchViewModel init END, catalog size: ${catalog.size}"
        )
    }

    // ============================================================================
    // SEARCH STATE (scope-aware)
    // ============================================================================

    private val _searchText = MutableLiveData<String>("")
    /**
     * Holds the raw, untrimmed text. Each delayed or async step compares against it and drops its
     * work if the text changed meanwhile.
     */
    val searchText: LiveData<String> = _searchText

    /**
     * Defaults to ALL. Every reader also falls back to ALL when the value is null.
     */
    private val _currentScope = MutableLiveData<SearchScope>(SearchScope.ALL)
    val currentScope: LiveData<SearchScope> = _currentScope

    /**
     * History for the current scope only, reloaded whenever the scope or the stored history
     * changes.
     */
    private val _historyEntries = MutableLiveData<List<SearchHistoryEntry>>(emptyList())
    val historyEntries: LiveData<List<SearchHistoryEntry>> = _historyEntries

    /**
     * Shown after the text is cleared, or on focus when the text is empty, and hidden on focus
     * loss.
     */
    private val _isHistoryVisible = MutableLiveData<Boolean>(false)
    val isHistoryVisible: LiveData<Boolean> = _isHistoryVisible

    /**
     * True only while the raw text is longer than two characters, counting spaces.
     */
    private val _isResultsVisible = MutableLiveData<Boolean>(false)
    val isResultsVisible: LiveData<Boolean> = _isResultsVisible

    // Special triggers
    private val _openDebugScreen = MutableLiveData<Boolean>(false)
    /**
     * Stays true until resetDebugScreenEvent runs. LiveData hands its latest value to each new
     * observer, so an unreset event fires again on resubscribe.
     */
    val openDebugScreen: LiveData<Boolean> = _openDebugScreen

    private val _openListeningSessions = MutableLiveData<Boolean>(false)
    val openListeningSessions: LiveData<Boolean> = _openListeningSessions

    // ============================================================================
    // RESULT STATE
    // ============================================================================

    // Consolidated search results state
    private val _searchResultsState = MutableLiveData<SearchResultsState>(SearchResultsState())
    /**
     * Replaced as a whole each time: with a loading state when executeSearch starts, a cleared
     * state on clear, and partial or final merged results from updateSearchResults.
     */
    val searchResultsState: LiveData<SearchResultsState> = _searchResultsState

    // Source of current search results
    @Volatile
    private var currentAmfmResults: List<StationModel> = emptyList()

    /**
     * These lists, not the LiveData, are what updateSearchResults merges on Dispatchers.Default.
     * They are written from other threads, so volatile makes each new list reference visible
     * there.
     */
    @Volatile
    private var currentPodcastResults: List<PodcastResponse.PodcastShow> = emptyList()

    @Volatile
    private var currentEpisodeResults: List<PodcastResponse.PodcastShow> = emptyList()

    // ============================================================================
    // SEARCH SERVICES
    // ============================================================================

    // Cache of all stations from database for AM/FM search
    private var allStations: List<StationModel> = emptyList()

    // Results from search services - updated by service callbacks
    private val _amfmSearchResults = MutableLiveData<List<StationModel>>(emptyList())
    /**
     * Mirrors currentAmfmResults. It is emptied at the start of each search and set only if the
     * text is unchanged when matching ends.
     */
    val amfmSearchResults: LiveData<List<StationModel>> = _amfmSearchResults

    private val _podcastSearchResults = MutableLiveData<List<PodcastResponse.PodcastShow>>(emptyList())
    /**
     * Written with postValue from the search callback, because that callback's thread is not fixed
     * by this code.
     */
    val podcastSearchResults: LiveData<List<PodcastResponse.PodcastShow>> = _podcastSearchResults

    private val _podcastEpisodeSearchResults = MutableLiveData<List<PodcastResponse.PodcastShow>>(emptyList())
    val podcastEpisodeSearchResults: LiveData<List<PodcastResponse.PodcastShow>> = _podcastEpisodeSearchResults

    // ============================================================================
    // MANAGERS / SERVICES
    // ============================================================================

    private var searchJob: Job? = null
    private var debounceJob: Job? = null
    private var historyUpdateJob: Job? = null
    /**
     * Incremented on the main thread by each updateSearchResults call. A background merge
     * publishes only if its captured number still equals this. If update 3 finishes after update 4
     * began, update 3's list is dropped.
     */
    private var resultsUpdateGeneration = 0

    // History manager - initialized when context is available
    private var historyManager: SearchHistoryManager? = null

    // ============================================================================
    // INITIALIZATION
    // ============================================================================

    fun initializeHistoryManager(context: Context) {
        android.util.Log.d("SearchViewModel", "initializeHistoryManager START")
        // Replaces any earlier manager. Before this runs, every history call below is skipped
        // through ?. and the entry list stays empty.
        historyManager = SearchHistoryManager(context)
        updateHistoryEntries()
        android.util.Log.d("SearchViewModel", "initializeHistoryManager END")
    }

    // ============================================================================
    // SCOPE MANAGEMENT
    // ============================================================================

    fun setScope(scope: SearchScope) {
        // The scope is set before the history reload so that updateHistoryEntries reads the new
        // scope.
        _currentScope.value = scope
        updateHistoryEntries()
        updateSearchBarPlaceholder(scope)
    }

    private fun updateSearchBarPlaceholder(scope: SearchScope) {

    }

    fun getPlaceholderText(context: Context): String {
        val scope = _currentScope.value ?: SearchScope.ALL
        // Only the ALL scope uses the app name from resources. The other scopes return fixed text.
        val appName = context.getString(R.string.app_name)

        // This when is an expression over the enum, so it must cover every SearchScope value. A
        // new scope needs a branch here and below.
        return when (scope) {
            SearchScope.ALL -> "Search $appName"
            SearchScope.AMFM -> "Search Radio"
            SearchScope.PODCASTS -> "Search Podcasts"
            SearchScope.FAIDR_RADIO -> "Search Exclusives"
        }
    }

    fun getPlaceholderDescription(context:Context): String {
        val scope = _currentScope.value ?: SearchScope.ALL
        return when (scope) {
            SearchScope.ALL -> "Search for Radio Stations, Podcasts, Music Casts, Music Stations and More."
            SearchScope.AMFM -> "Search for Radio Stations."
            SearchScope.PODCASTS -> "Search for Podcasts and Music Casts."
            SearchScope.FAIDR_RADIO -> "Search for Music Casts and Music Stations."
        }
    }
    // ============================================================================
    // TEXT INPUT HANDLING
    // ============================================================================

    fun onSearchTextChanged(text: String) {
        // Lowercased and trimmed only for trigger matching. The length checks below use the raw
        // text, so "  a" (length 3) is debounced, and then executeSearch trims it to "a" and
        // clears the results.
        val trimmedText = text.lowercase().trim()
        // The exact raw string is stored because both delayed jobs compare _searchText against it
        // with ==.
        _searchText.value = text
        searchPhrase = text.trim()

        // Show results section when typing
        _isResultsVisible.value = text.length > 2

        // Handle special triggers immediately (no debounce)
        if (trimmedText == "dbgfdr") {
            // Matches case-insensitively and ignoring surrounding spaces. It raises the event,
            // saves the raw text to history at once, and returns before any search or delayed
            // history update is scheduled.
            _openDebugScreen.value = true
            addSearchTermToHistory(text)
            return
        }

        if (trimmedText == "session") {
            // Same flow as the debug trigger, but for the listening sessions event.
            _openListeningSessions.value = true
            addSearchTermToHistory(text)
            return
        }

        // Special handling for progressive dbgfdr typing
        if (trimmedText.length > 3 && "dbgfdr".startsWith(trimmedText)) {
            // Four or five characters that begin the trigger word, such as "dbgf", return early. A
            // debounced search pending for "dbg" then finds the text changed and does nothing, and
            // earlier results stay on screen.
            return // Don't search
        }

        if (text.length <= 2) {
            // Two characters or fewer: both jobs are cancelled so no result from older text can
            // arrive after the clear.
            hasSearched = false
            debounceJob?.cancel()
            searchJob?.cancel()
            clearSearchResults()
        } else {
            hasSearched = true

            debounceJob?.cancel()
            // Each keystroke cancels the previous delay, so a search runs only after 500 ms
            // without typing.
            debounceJob = viewModelScope.launch {
                delay(500L)

                if (_searchText.value == text) {
                    // Skipped if the text changed during the delay, even when the job was not
                    // cancelled, for example after updateSearchTextWithoutDebounce.
                    executeSearch(text)
                }
            }

        }

        // HISTORY HANDLING: Rate-limited history update (3 second delay)
        updateHistoryWithRateLimit(text)

    }

    // ============================================================================
    // HISTORY HANDLING (Rate-Limited)
    // ============================================================================

    /**
     * History rate limiting - waits 3 seconds then adds to history
     * If user types again before delay completes, cancels previous update
     */
    private fun updateHistoryWithRateLimit(text: String) {

        // Cancel any pending history update from previous keystrokes
        historyUpdateJob?.cancel()

        // For empty or one-character text, the earlier pending save is still cancelled above, but
        // no new one is scheduled.
        if (text.length <= 1) return

        // Launch new delayed history update
        historyUpdateJob = viewModelScope.launch {
            // Typing "rock" letter by letter saves only "rock", and only if it stays unchanged for
            // three seconds.
            delay(3000L)

            // Only add to history if text hasn't changed during the delay
            if (_searchText.value == text) {
                addSearchTermToHistory(text)
            }
        }
    }

    /**
     * Adds term to the history of the current scope
     */
    private fun addSearchTermToHistory(term: String) {
        val scope = _currentScope.value ?: SearchScope.ALL
            // The term is stored raw, untrimmed, under whichever scope is current when the save
            // runs.
            historyManager?.addSearchTerm(scope, term, true)
            updateHistoryEntries()
    }

    /**
     * Called when search text is cleared
     */
    fun onSearchTextCleared() {
        // A pending debounced search, history save or in-flight search is not cancelled here. Each
        // of them finds the text now empty and skips its update.
        _searchText.value = ""
        searchPhrase = ""
        hasSearched = false
        _isResultsVisible.value = false
        _isHistoryVisible.value = true

        // Show recent history when text is cleared
        updateHistoryEntries()

        // Clear results
        clearSearchResults()
    }

    /**
     * Called when search bar gains focus
     */
    fun onSearchFocusGained() {
        val currentText = _searchText.value ?: ""
        // History is shown only for empty text. Any typed text hides it on focus.
        _isHistoryVisible.value = currentText.isEmpty() // Only show history if no text
    }

    /**
     * Called when clicking outside search area
     */
    fun onSearchFocusLost() {
        _isHistoryVisible.value = false
    }



    /**
     * Called when a history item is selected
     */
    fun onHistoryTermSelected(term: String) {
        _searchText.value = term
        searchPhrase = term
        // The term goes through the normal typing path: it is searched after 500 ms if longer than
        // two characters and saved to history again after three seconds.
        onSearchTextChanged(term) // This will trigger search
    }

    /**
     * Called when clear history is selected
     */
    fun onClearHistoryForScope() {
        val scope = _currentScope.value ?: SearchScope.ALL
        // Clears only the scope that is current at the time of the call.
        historyManager?.clear(scope)
        updateHistoryEntries()
    }

    /**
     * Called when clear all history is selected
     */
    fun onClearAllHistory() {
        historyManager?.clearAll()
        updateHistoryEntries()
    }

    /**
     * Update history entries in UI
     */
    private fun updateHistoryEntries() {
        val scope = _currentScope.value ?: SearchScope.ALL

        // Without a history manager, the list is set to empty.
        val entries = historyManager?.getHistory(scope) ?: emptyList()
        _historyEntries.value = entries
    }

    // ============================================================================
    // SEARCH EXECUTION
    // ============================================================================

    private fun clearSearchResults() {

        // The internal lists are emptied as well, so a later merge cannot bring back items from
        // the previous search.
        currentAmfmResults = emptyList()
        currentPodcastResults = emptyList()
        currentEpisodeResults = emptyList()
        _amfmSearchResults.value = emptyList()
        _podcastSearchResults.value = emptyList()
        _podcastEpisodeSearchResults.value = emptyList()

        _searchResultsState.value = SearchResultsState(
            isLoading = false
        )
    }

    /**
     * Called when a filter is selected in search results
     */
    fun onFilterSelectedInResults(filterScope: SearchScope) {
        // Uses the raw text and skips the debounce. Any non-empty text reruns the search at once
        // under the new scope.
        val currentText = _searchText.value ?: ""

        if (currentText.isNotEmpty()) {
            // Update the scope and re-execute search
            setScope(filterScope)
            executeSearch(currentText)
        }
    }

    /**
     * Execute search
     */
    fun executeSearch(searchText: String) {
        // Only the latest search job is kept. Each async step also checks the text, so results
        // from older text are not published.
        searchJob?.cancel()

        val trimmedText = searchText.trim()
        // Here the limit is one trimmed character, while onSearchTextChanged uses more than two
        // raw characters. "ab" through this path is searched.
        if (trimmedText.length <= 1) {
            clearSearchResults()
            return
        }


        _searchResultsState.value = SearchResultsState(
            searchText = trimmedText,
            isLoading = true
        )

        // Only the LiveData is emptied here. The internal lists keep their contents until each
        // handler replaces them.
        _amfmSearchResults.value = emptyList()
        _podcastSearchResults.value = emptyList()
        _podcastEpisodeSearchResults.value = emptyList()

        // The scope is captured once, so a scope change during the search does not change which
        // handlers run.
        val scope = _currentScope.value ?: SearchScope.ALL

        searchJob = viewModelScope.launch {
            if (scope == SearchScope.ALL || scope == SearchScope.AMFM) {
                // Runs to completion before the podcast search starts, so any station matches are
                // already in currentAmfmResults when the first podcast update merges.
                handleAMFMSearch(trimmedText)
            }

            if(scope == SearchScope.ALL || scope == SearchScope.PODCASTS) {
                handlePodcastsSearch(trimmedText)
            } else {
                // For AMFM or FAIDR_RADIO, one final update is published here. FAIDR_RADIO runs no
                // handler, so its list is always empty and shows the "No Matches" message. For ALL
                // and PODCASTS, publishing is left to the podcast path.
                if (_searchText.value?.trim() == trimmedText) {
                    updateSearchResults(trimmedText, isFinal = true)
                }
            }
        }
    }

    /**
     * Reads allStations once. A list set by setAllStations during matching affects only the next
     * search. Before any call to setAllStations, matching runs over an empty list.
     */
    private suspend fun handleAMFMSearch(searchText: String) = withContext(Dispatchers.IO) {
        val nonNearbyStations = StationSearchService.filterOutNearbyStations(allStations)

        val results = StationSearchService.stationMatchesForSearchText(nonNearbyStations, searchText)

        // Results are dropped if the text changed during matching. The assignment happens on Main,
        // so setValue is allowed.
        if (_searchText.value?.trim() == searchText) {
            withContext(Dispatchers.Main) {
                currentAmfmResults = results
                _amfmSearchResults.value = results
            }
        }
    }

    private suspend fun handlePodcastsSearch(searchText: String) = withContext(Dispatchers.IO) {
        try {
            val context = Preferences.GetContext()
            if (context != null) {
                // Passes the parsed catalog as cached podcasts. Each onResults call checks the
                // text before touching any state.
                PodcastSearchService.executeRemoteSearchFor(
                    appContext = context,
                    searchText = searchText,
                    cachedPodcasts = this@SearchViewModel.catalog,
                    onResults = { podcasts, episodes, isComplete ->
                        val currentSearchText = _searchText.value?.trim()
                        if (currentSearchText == searchText) {
                            // UPDATE INTERNAL STATE
                            currentPodcastResults = podcasts
                            // Written directly from the callback thread. The volatile fields make
                            // these lists visible to the later merge on Dispatchers.Default.
                            currentEpisodeResults = episodes

                            // UPDATE LIVE DATA
                            _podcastSearchResults.postValue(podcasts)
                            _podcastEpisodeSearchResults.postValue(episodes)

                            // Trigger full update on main thread
                            viewModelScope.launch {
                                // Checked again on the main thread, since the text may change
                                // between the callback and this dispatch. isComplete becomes
                                // isFinal, so isLoading stays true until the search reports
                                // completion.
                                if (_searchText.value?.trim() == searchText) {
                                    updateSearchResults(searchText, isFinal = isComplete)
                                }
                            }
                        }
                    }
                )
            } else {
                // Even if no context, still do full update with empty podcasts
                if (_searchText.value?.trim() == searchText) {
                    // Without an app context, no remote search runs. One final update is published
                    // so the loading state ends.
                    withContext(Dispatchers.Main) {
                        _podcastSearchResults.value = emptyList()
                        _podcastEpisodeSearchResults.value = emptyList()
                        updateSearchResults(searchText, isFinal = true)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the podcast search is logged and handled below.
            android.util.Log.e("SearchViewModel", "Error in handlePodcastsSearch", e)

            // Even on error, do full update
            if (_searchText.value?.trim() == searchText) {
                withContext(Dispatchers.Main) {
                    // Podcast lists are reset and a final update is published, so the screen
                    // leaves the loading state with only the AM/FM matches in ALL scope.
                    currentPodcastResults = emptyList()
                    currentEpisodeResults = emptyList()
                    _podcastSearchResults.value = emptyList()
                    _podcastEpisodeSearchResults.value = emptyList()
                    updateSearchResults(searchText, isFinal = true)
                }
            }
        }
    }

    // ============================================================================
    // RESULT UPDATE LOGIC
    // ============================================================================

    /**
     * Consolidate results based on current scope and update display style
     */
    private fun updateSearchResults(searchText: String, isFinal: Boolean = true) {
        // Taken on the main thread before the background work, so the order of calls, not the
        // order of completion, decides which merge wins.
        val generation = ++resultsUpdateGeneration
        // Run on background thread to avoid blocking UI
        viewModelScope.launch(Dispatchers.Default) {
            // The scope is read when the merge runs, not when the search started.
            val scope = _currentScope.value ?: SearchScope.ALL

            // USE INTERNAL STATE INSTEAD OF LIVE DATA
            val displayList = mutableListOf<SearchDynamicModel>()

            // CONSOLIDATE based on scope using internal state
            if (scope == SearchScope.ALL || scope == SearchScope.AMFM) {
                // Order in the list: stations first, then podcast shows, then episodes.
                displayList.addAll(SearchModelConverter.convertToSearchDynamicModel(currentAmfmResults))
            }

            if (scope == SearchScope.ALL || scope == SearchScope.PODCASTS) {
                displayList.addAll(SearchModelConverter.convertPodcastToSearchDynamicModel(currentPodcastResults))
                displayList.addAll(SearchModelConverter.convertPodcastToSearchDynamicModel(currentEpisodeResults))
            }

            // Determine display style based on scope and results
            val displayStyle = when (scope) {
                SearchScope.AMFM -> {
                    // Five stations give GRID, and six or more give VERTICAL_LIST.
                    if (displayList.size < 6) {
                        SearchResultsState.DisplayStyle.GRID
                    } else {
                        SearchResultsState.DisplayStyle.VERTICAL_LIST
                    }
                }
                SearchScope.PODCASTS -> {
                    // Podcasts always use GRID, whatever the count.
                    SearchResultsState.DisplayStyle.GRID
                }
                SearchScope.FAIDR_RADIO -> {
                    if (displayList.size < 6) {
                        SearchResultsState.DisplayStyle.GRID
                    } else {
                        SearchResultsState.DisplayStyle.VERTICAL_LIST
                    }
                }
                // The ALL scope always uses the vertical list, whatever the count.
                SearchScope.ALL -> {
                    // Default to vertical list for ALL scope
                    SearchResultsState.DisplayStyle.VERTICAL_LIST
                }
            }

            // Generate toast message if no results
            val toastMessage = if (displayList.isEmpty()) {
                // A 75-character text becomes its first 60 characters plus "..." (63 in total).
                // Text of exactly 60 characters is left whole.
                val truncatedText = if (searchText.length > 60) {
                    searchText.take(60) + "..."
                } else {
                    searchText
                }
                // Only AMFM gets the radio wording. Every other scope, including ALL, uses the
                // generic message.
                if (scope == SearchScope.AMFM) {
                    "Sorry! We couldn't find '${truncatedText}' in Radio"
                } else {
                    "No Matches For \"$truncatedText\""
                }
            } else {
                null
            }

            // Update state; only the most recently requested update is published
            withContext(Dispatchers.Main) {
                // Both checks must pass. A merge for "rock" is dropped if a newer update started
                // or if the text is now "rocks". isLoading stays true for partial updates.
                if (generation == resultsUpdateGeneration && _searchText.value?.trim() == searchText) {
                    _searchResultsState.value = SearchResultsState(
                        results = displayList,
                        displayStyle = displayStyle,
                        isEmpty = displayList.isEmpty(),
                        emptyStateMessage = toastMessage,
                        searchText = searchText,
                        isLoading = !isFinal
                    )
                }
            }
        }
    }

    // ============================================================================
    // LIFECYCLE
    // ============================================================================

    override fun onCleared() {
        super.onCleared()
        historyUpdateJob?.cancel()
        debounceJob?.cancel()
        searchJob?.cancel()
    }

    // ============================================================================
    // SPECIAL EVENTS
    // ============================================================================

    fun resetDebugScreenEvent() {
        // Must be called after handling the event, or a new observer receives true again.
        _openDebugScreen.value = false
    }

    fun resetListeningSessionsEvent() {
        _openListeningSessions.value = false
    }

    // ============================================================================
    // HELPERS
    // ============================================================================

    private fun createCatalog(): List<PodcastResponse.PodcastShow> {
        android.util.Log.d("SearchViewModel", "createCatalog START")
        // May return null or empty. Both cases skip parsing and give an empty catalog.
        val catalogJson = AppPreferences.GetPodcastCatalog()
        android.util.Log.d(
            "SearchViewModel",
            "Got catalog from preferences, length: ${catalogJson?.length ?: 0}"
        )

        if (!catalogJson.isNullOrEmpty()) {
            try {
                android.util.Log.d("SearchViewModel", "Parsing catalog JSON")
                val catalogResponse = Gson().fromJson(catalogJson, PodcastResponse.InitialResponse::class.java)
                android.util.Log.d("SearchViewModel", "Catalog parsed, getting all categories")
                // If the JSON parses to null, !! throws and the catch below returns an empty list.
                // Any malformed JSON ends the same way.
                val categories = UtilityHelper.getAllCategories(catalogResponse!!)
                android.util.Log.d("SearchViewModel", "createCatalog END, categories count: ${categories.size}")
                return categories
            } catch (e: Exception) {
                android.util.Log.e("SearchViewModel", "Error creating catalog", e)
                return emptyList()
            }
        }
        android.util.Log.d("SearchViewModel", "Catalog is empty, returning empty list")
        return emptyList()
    }

    fun cancelPendingSearch() {
        // Cancels only search work. A scheduled history save still runs if the text stays
        // unchanged.
        debounceJob?.cancel()
        searchJob?.cancel()
    }

    fun updateSearchTextWithoutDebounce(text: String) {
        // No search or history save is scheduled, and visibility flags are left as they are.
        // Pending jobs for other text see the change and skip their work.
        _searchText.value = text
        searchPhrase = text.trim()
    }

    /**
     * Get all stations from database for AM/FM search
     */
    fun getAllStations(appDatabase: AppDatabase): Flowable<List<StationModel>> {
        // Nothing here subscribes to the stream. Stations reach searches only through
        // setAllStations.
        return appDatabase.stationDao().readAllStations()
    }

    /**
     * Update the cached stations list
     */
    fun setAllStations(stations: List<StationModel>) {
        android.util.Log.d("SearchViewModel", "setAllStations called with ${stations.size} stations")
        // Replaces the list for the next AM/FM search. A search already running keeps the list it
        // read.
        allStations = stations
    }
}
