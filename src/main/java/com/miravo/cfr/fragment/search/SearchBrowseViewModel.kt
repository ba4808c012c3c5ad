package com.miravo.cfr.fragment.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miravo.cfr.R
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.StationDao
import com.miravo.cfr.utility.database.models.StationFormatCategoryModel
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.clip.utility.Preferences
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for the search browse (discovery) view.
 * Handles building browse items based on scope.
 */
class SearchBrowseViewModel : ViewModel() {

    private val _scope = MutableLiveData(SearchScope.ALL)
    val scope: LiveData<SearchScope> = _scope

    private val _browseItems = MutableLiveData<List<SearchBrowseItem>>(emptyList())
    val browseItems: LiveData<List<SearchBrowseItem>> = _browseItems

    private val _browseTitle = MutableLiveData<String>("")
    val browseTitle: LiveData<String> = _browseTitle

    private var context: Context? = null
    private var podcastCatalog: List<PodcastResponse.PodcastShow> = emptyList()
    private val stationBrowseItems = mutableListOf<SearchBrowseItem>()
    private val podcastCategoryItems = mutableListOf<SearchBrowseItem>()
    private var cachedZipCodePlaceholder: Boolean? = null

    /**
     * At construction both sources are empty, so ALL scope shows only the Discovr item until data
     * arrives.
     */
    init {
        // Build initial browse items immediately (will be updated when dependencies are set)
        rebuildBrowseItems()
    }

    /**
     * Sets the context needed for drawable resources and rebuilds the browse items.
     */
    fun setContext(context: Context) {
        this.context = context
        rebuildBrowseItems()
    }

    /**
     * Loads station formats from the database via StationDao and rebuilds the browse items.
     */
    fun loadStationBrowseFromDao(stationDao: StationDao) {
        viewModelScope.launch {
            Log.d("SearchBrowseViewModel", "loadStationBrowseFromDao START")
            // The query runs on the IO dispatcher because blockingGet() parks the thread until the
            // DAO emits. defaultIfEmpty turns an empty completion into an empty list, and any
            // exception also gives an empty list, so the station section is cleared rather than
            // left stale.
            val rows = withContext(Dispatchers.IO) {
                try {
                    stationDao.readStationFormatBrowseRowsOnce()
                        .subscribeOn(Schedulers.io())
                        .defaultIfEmpty(emptyList())
                        .blockingGet()
                } catch (e: Exception) {
                    Log.e("SearchBrowseViewModel", "readStationFormatBrowseRowsOnce failed", e)
                    emptyList()
                }
            }

            Log.d("SearchBrowseViewModel", "loadStationBrowseFromDao rows: ${rows.size}")

            // This mutates stationBrowseItems on the main thread, so no rebuild reads it mid-update.
            // The rebuild is called after withContext returns, on viewModelScope's main dispatcher,
            // because LiveData.value must be set on the main thread.
            withContext(Dispatchers.Main) {
                buildStationBrowseItemsFromRows(rows)
            }
            rebuildBrowseItems()
            Log.d("SearchBrowseViewModel", "loadStationBrowseFromDao END")
        }
    }

    /**
     * Sets the podcast catalog and builds podcast category browse items.
     */
    fun setPodcastCatalog(catalog: List<PodcastResponse.PodcastShow>) {
        // The catalog is stored before launching so the build on the main dispatcher reads the
        // new list.
        podcastCatalog = catalog
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                buildPodcastCategoryItems()
            }
            rebuildBrowseItems()
        }
    }

    /**
     * Updates the scope and rebuilds browse items.
     */
    fun setScope(newScope: SearchScope) {
        Log.d("SearchBrowseViewModel", "setScope called with: $newScope, current: ${_scope.value}")
        // Returning early avoids republishing identical items and title.
        if (_scope.value == newScope) {
            Log.d("SearchBrowseViewModel", "Scope unchanged, returning early")
            return
        }
        _scope.value = newScope
        Log.d("SearchBrowseViewModel", "Scope updated, calling rebuildBrowseItems")
        rebuildBrowseItems()
    }

    private fun buildStationBrowseItemsFromRows(
        rows: List<StationFormatCategoryModel>
    ) {
        // Clearing first makes each load replace the previous rows instead of appending to them.
        stationBrowseItems.clear()

        // The index counts skipped blank rows too, so ids can have gaps. It keeps ids unique when
        // formatId repeats: formatId "7" at index 2 gives "station_format_7_2".
        for ((index, row) in rows.withIndex()) {
            val formatTitle = row.format.trim()
            if (formatTitle.isEmpty()) continue

            // "In Your Area" rows get no format URL
            val formatUrl = if (formatTitle.contains("In Your Area", ignoreCase = true)) {
                null
            } else {
                val stationFormatListUtil = StationFormatListUtil()
                val formatList = StationFormatListUtil().generateList()
                val matchingFormat = formatList.firstOrNull { it.name == formatTitle }
                val formatName = matchingFormat?.name ?: formatTitle
                stationFormatListUtil.getNewUrlForFormat(formatName)
            }

            stationBrowseItems.add(
                SearchBrowseItem.StationFormat(
                    id = "station_format_${row.formatId}_${index}",
                    title = formatTitle,
                    formatId = row.formatId,
                    formatName = formatTitle,
                    imageUrl = formatUrl,  // URL for navigation
                    backgroundDrawable = null,  // Will be set when needed for UI
                    scope = SearchScope.AMFM
                )
            )
        }
        Log.d("SearchBrowseViewModel", "buildStationBrowseItemsFromRows END, created ${stationBrowseItems.size} items")
    }

    private fun buildPodcastCategoryItems() {
        // Cleared first so a new catalog replaces the old items.
        podcastCategoryItems.clear()
        
        if (podcastCatalog.isNotEmpty()) {
            // Filter out "Top Podcasts" category
            // Note: Currently podcastCatalog contains PodcastShow, not categories
            // This will use podcast names as categories for now
            podcastCatalog
                .filter { it.podcastTitle != "Top Podcasts" }
                .take(100) // Limit to 100 categories
                .forEachIndexed { index, podcast ->
                    podcastCategoryItems.add(
                        SearchBrowseItem.PodcastCategory(
                            id = "podcast_category_${podcast.podcastId}_$index",
                            title = podcast.podcastTitle,
                            categoryName = podcast.podcastTitle,
                            imageUrl = podcast.podcastImgUrl ?: podcast.podcastThumbnailUrl,
                            backgroundDrawable = null, // Will use default or image
                            scope = SearchScope.PODCASTS
                        )
                    )
                }
        }
    }

    /**
     * Rebuilds browse items based on current scope.
     * In ALL scope, station formats and podcast categories are sorted together by title.
     */
    private fun rebuildBrowseItems() {
        Log.d("SearchBrowseViewModel", "rebuildBrowseItems START")
        // A null scope value is treated as ALL.
        val currentScope = _scope.value ?: SearchScope.ALL
        Log.d("SearchBrowseViewModel", "Current scope: $currentScope")

        val items = mutableListOf<SearchBrowseItem>()

        // Add the Discovr artists button for ALL scope
        if (currentScope == SearchScope.ALL) {
            // Added before the sorted section, so it always stays first and is never part of the
            // sort.
            items.add(
                SearchBrowseItem.Special.DiscovrArtists(
                    imageUrl = "https://storage.googleapis.com/cfr-assets/v3/formats/adult_hits.png",
                    backgroundDrawable = null // Will be set when needed
                )
            )
        }

        // Add items based on scope
        when (currentScope) {
            SearchScope.ALL -> {
                // Combine AMFM and Podcast items, sort them alphabetically together
                val combinedItems = mutableListOf<SearchBrowseItem>()
                combinedItems.addAll(stationBrowseItems)
                combinedItems.addAll(podcastCategoryItems)
                
                // Sort alphabetically by title
                val sortedItems = combinedItems.sortedBy { item ->
                    item.title.lowercase(Locale.getDefault())
                }
                items.addAll(sortedItems)
            }
            SearchScope.AMFM -> {
                // AMFM: station formats
                items.addAll(stationBrowseItems)
            }
            SearchScope.PODCASTS -> {
                // Podcasts: categories
                items.addAll(podcastCategoryItems)
            }
            SearchScope.FAIDR_RADIO -> {
                // FAIDR Radio: no browse items
            }
        }

        Log.d("SearchBrowseViewModel", "rebuildBrowseItems: Created ${items.size} items")
        // Both values are published together from one scope snapshot, so the list and title always
        // match.
        _browseItems.value = items
        _browseTitle.value = buildBrowseTitle(currentScope)
        Log.d("SearchBrowseViewModel", "rebuildBrowseItems END, title: ${_browseTitle.value}")
    }


    /**
     * Determines if AMFM stations should be included based on scope.
     */
    private fun shouldIncludeAMFM(scope: SearchScope): Boolean {
        // ALL scope includes everything, AMFM scope includes only AMFM
        return scope == SearchScope.ALL || scope == SearchScope.AMFM
    }

    /**
     * Determines if podcasts should be included based on scope.
     */
    private fun shouldIncludePodcasts(scope: SearchScope): Boolean {
        // ALL scope includes everything, PODCASTS scope includes only podcasts
        return scope == SearchScope.ALL || scope == SearchScope.PODCASTS
    }

    /**
     * Determines if we should show "Add your Zip Code" placeholder for AMFM browse.
     * True when the user has no zip code, no automatic latitude and no automatic longitude.
     * Cached to avoid checking Preferences repeatedly.
     */
    private fun shouldShowZipCodePlaceholder(): Boolean {
        // The result is computed once per ViewModel, so preference changes made later are not
        // picked up.
        if (cachedZipCodePlaceholder == null) {
            val zipCode = AppPreferences.GetPreferencesZipCode()
            val latitude = Preferences.GetSharedPreference("automatic_latitude", "")
            val longitude = Preferences.GetSharedPreference("automatic_longitude", "")

            val hasZipCode = zipCode.isNotEmpty()
            // Either coordinate alone counts as having a location.
            val hasLocation = !latitude.isNullOrEmpty() || !longitude.isNullOrEmpty()

            cachedZipCodePlaceholder = !hasZipCode && !hasLocation
        }
        return cachedZipCodePlaceholder ?: false
    }

    /**
     * Builds the browse title based on current scope.
     */
    private fun buildBrowseTitle(scope: SearchScope): String {
        return when (scope) {
            SearchScope.ALL -> "Browse All"
            SearchScope.AMFM -> {
                "Browse Radio"
            }
            SearchScope.PODCASTS -> "Browse Podcasts"
            SearchScope.FAIDR_RADIO -> "Browse Exclusives"
        }
    }

    /**
     * Gets a background drawable for the given index.
     * Rotates through available gradient backgrounds.
     */
    private fun getBackgroundDrawableForIndex(index: Int): Drawable? {
        val drawableIds = listOf(
            R.drawable.gradient_button_bg_green,
            R.drawable.gradient_button_bg_blue,
            R.drawable.gradient_button_bg_red,
            R.drawable.gradient_button_bg_yellow,
            R.drawable.gradient_button_bg_orange,
            R.drawable.gradient_button_bg_redblue,
            R.drawable.gradient_button_bg_purple
        )
        val ctx = context ?: return null
        // The index wraps around the seven gradients: for example, 9 % 7 = 2 selects red. Without
        // a context, this returns null.
        return ResourcesCompat.getDrawable(ctx.resources, drawableIds[index % drawableIds.size], null)
    }

    /**
     * Called when a browse item is clicked. Currently does nothing.
     */
    fun onBrowseItemClicked(item: SearchBrowseItem) {
    }
}
