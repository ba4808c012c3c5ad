package com.miravo.cfr.fragment.search

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.discoverartist.DiscoverArtistActivity
import com.miravo.cfr.fragment.EditStationDialogFragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.DatabaseController
import com.miravo.cfr.utility.database.DatabaseInterface
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastCatalogInterface
import com.miravo.cfr.utility.network.interfaces.NetworkStationInterface
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.stubs.BackendStub
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONArray
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The search tab and its view models, fed with stations and the podcast catalog from the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val context = RuntimeEnvironment.getApplication()
    private val stub = BackendStub(0, java.nio.file.Paths.get("stubs/data"))
    private lateinit var activity: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        System.setProperty("cfr.backend.url", stub.baseUrl())
        WorkManager.initialize(context, Configuration.Builder().build())
        // What the start-up load stores for search: the station list in the database and the podcast catalog.
        var stationsStored = false
        val client = NetworkClient.create(NetworkConstants.baseUrl, context, null, null, "1", false)
        NetworkController(client).pullListOfStations(object : NetworkStationInterface {
            override fun onStationsResult(stationsJSONString: String) =
                DatabaseController(object : DatabaseInterface { override fun onDBComplete() { stationsStored = true } }, context)
                    .writeStationsToDB(stationsJSONString, true)
            override fun onStationsException(error: Throwable) = throw error
        }, "local")
        NetworkController(NetworkClient.create("https://content.example/content/", context, null, null, "1", true))
            .getPodcastCatalog("1", "3", object : NetworkPodcastCatalogInterface {
                override fun onComplete(response: PodcastResponse.InitialResponse) = AppPreferences.SetPodcastCatalog(Gson().toJson(response))
                override fun onPodcastCatalogCallFailed(error: Throwable) = throw error
            })
        idleUntil { stationsStored && AppPreferences.GetPodcastCatalog().isNotEmpty() }
    }

    @After
    fun tearDown() {
        stub.close()
        System.clearProperty("cfr.backend.url")
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(900) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
        throw AssertionError("timed out")
    }

    /** Types [text] in [scope] as SearchFragment does and returns the titles of the final results. */
    private fun search(scope: SearchScope, text: String): List<String> {
        val viewModel = SearchViewModel()
        viewModel.setAllStations(viewModel.getAllStations(AppDatabase.getDatabase(context)).blockingFirst())
        viewModel.setScope(scope)
        viewModel.onSearchTextChanged(text)
        idleUntil { viewModel.searchResultsState.value.let { it != null && !it.isLoading && it.searchText == text } }
        return viewModel.searchResultsState.value!!.results.map { it.title }
    }

    @Test
    fun eachScopeFindsItsOwnKind() {
        assertEquals(listOf("Rose City Rock"), search(SearchScope.AMFM, "rose city"))
        // podcasts come through the directory search and the server lookup of its ids
        assertEquals(listOf("Trail Talk"), search(SearchScope.PODCASTS, "trail"))
        assertEquals(listOf("Front Range Country", "Trail Talk"), search(SearchScope.ALL, "front range"))
    }

    @Test
    fun historyIsKeptPerScopeAndClearedFromItsMenu() {
        val search = openSearchTab()
        search.binding.searchScopeGroup.check(R.id.search_podcasts)
        search.binding.searchSearchbarLayout.searchInputField.setText("science")
        idleUntil { terms(search) == listOf("science") }

        clearHistory(search, "Clear Search History From \"Podcasts\"")
        assertEquals(emptyList<String>(), terms(search))
        search.binding.searchScopeGroup.check(R.id.search_all)
        assertEquals(listOf("science"), terms(search))
        clearHistory(search, "Clear Entire Search History")
        assertEquals(emptyList<String>(), terms(search))
    }

    private fun terms(search: SearchFragment) = search.viewModel.historyEntries.value.orEmpty().map { it.searchTerm }

    /** Opens the history panel's clear menu and taps the action labelled [label]. */
    private fun clearHistory(search: SearchFragment, label: String) {
        search.binding.searchHistoryPanel.historyClearButton.performClick()
        idleUntil { search.childFragmentManager.findFragmentByTag("ActionBottomSheetFragment")?.view != null }
        val actions = search.childFragmentManager.findFragmentByTag("ActionBottomSheetFragment")!!.requireView()
            .findViewById<ViewGroup>(R.id.actions_container)
        (0 until actions.childCount).map { actions.getChildAt(it) as TextView }.single { it.text == label }.performClick()
        idleUntil { search.childFragmentManager.findFragmentByTag("ActionBottomSheetFragment") == null }
    }

    /** Opens the search tab and waits for the stations it loads from the database. */
    private fun openSearchTab(): SearchFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        host().navController.navigate(R.id.tabSearchFragment)
        idleUntil { host().childFragmentManager.primaryNavigationFragment is SearchFragment }
        val search = host().childFragmentManager.primaryNavigationFragment as SearchFragment
        idleUntil { search.viewModel.masterList.size > 4 }
        return search
    }

    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment

    /** Row [position] of [list], laid out at phone size. */
    private fun row(list: RecyclerView, position: Int = 0): View {
        idleUntil { (list.adapter?.itemCount ?: 0) > position }
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the search tab under [scopeChip] and clicks the browse tile titled [title] (else the first); returns the tab and the tile's title. */
    private fun clickBrowseTile(scopeChip: Int, title: String? = null): Pair<SearchFragment, String> {
        val search = openSearchTab()
        search.binding.searchScopeGroup.check(scopeChip)
        val tiles = search.binding.searchStaticRecyclerview
        // The scope's own tiles replace the All list, which starts with the Discovr artists tile.
        idleUntil { row(tiles).findViewById<TextView>(R.id.item_title).text != "New! Discovr Artists" }
        val position = if (title == null) 0 else (tiles.adapter as SearchStaticAdapter).adapterItems.indexOfFirst { it.title == title }
        val tile = row(tiles, position)
        tile.findViewById<View>(R.id.item_cardview).performClick()
        return search to tile.findViewById<TextView>(R.id.item_title).text.toString()
    }

    @Test
    fun artistsTileOpensTheArtistDirectory() {
        val tile = row(openSearchTab().binding.searchStaticRecyclerview)
        assertEquals("New! Discovr Artists", tile.findViewById<TextView>(R.id.item_title).text.toString())
        tile.findViewById<View>(R.id.item_cardview).performClick()
        assertEquals(DiscoverArtistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun radioTileOpensTheFormatsStationList() {
        clickBrowseTile(R.id.search_radio)
        idleUntil { host().navController.currentDestination?.id == R.id.radioCategoryListFragment }
    }

    @Test
    fun categoryTileOpensItsSeeAllGrid() {
        clickBrowseTile(R.id.search_podcasts, "Outdoors")
        idleUntil { host().navController.currentDestination?.id == R.id.homeSeeAllGridFragment }
        assertEquals(listOf("Trail Talk", "Morning Notes"), ViewAllRepository.getItems("PODCASTS").map { it.title })
    }

    @Test
    fun stationResultPlays() {
        val search = openSearchTab()
        search.binding.searchSearchbarLayout.searchInputField.setText("rose city")
        idleUntil { search.binding.searchResponseRecyclerview.adapter is SearchAllAdapter }
        row(search.binding.searchResponseRecyclerview).findViewById<View>(R.id.item_cardview).performClick()
        idleUntil { AppPreferences.GetCurrentStation() == "KPDX" }
        assertTrue(activity.isPlayingStation("KPDX"))
    }

    @Test
    fun requestAStationBuildsItsEmail() {
        val search = openSearchTab()
        search.binding.searchScopeGroup.check(R.id.search_radio)
        search.binding.searchSearchbarLayout.searchInputField.setText("no such station")
        idleUntil { search.binding.searchEmptyStateTitle.text.startsWith("Sorry! We couldn") }
        search.binding.searchEmptyStateButton.performClick()

        val email = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        assertEquals("Station Request", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Station search request: \"no such station\" (Android)"))
    }

    /** Types [text] into the search box one key at a time. */
    private fun type(search: SearchFragment, text: String) = text.forEach {
        search.binding.searchSearchbarLayout.searchInputField.append(it.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun typingDbgfdrOpensTheDebugScreenAndBackReturnsToSearch() {
        type(openSearchTab(), "dbgfdr")
        idleUntil { host().navController.currentDestination?.id == R.id.debugFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { host().childFragmentManager.primaryNavigationFragment.let { it is SearchFragment && it.view != null } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.tabSearchFragment, host().navController.currentDestination?.id)
        val search = host().childFragmentManager.primaryNavigationFragment as SearchFragment
        search.binding.searchSearchbarLayout.searchInputField.setText("rose city")
        idleUntil { (search.binding.searchResponseRecyclerview.adapter?.itemCount ?: 0) > 0 }

        homeThenSearch()
    }

    /** Taps Home, then Search, and checks that the Search tab shows. */
    private fun homeThenSearch() {
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        tabs.selectedItemId = R.id.tabHomeFragment
        tabs.selectedItemId = R.id.tabSearchFragment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.tabSearchFragment, host().navController.currentDestination?.id)
    }

    @Test
    fun typingSessionOpensTheListeningSessionsOnce() {
        type(openSearchTab(), "session")
        val sessions = { activity.supportFragmentManager.findFragmentByTag("CoverContentSessionDialog") as? DialogFragment }
        idleUntil { sessions()?.dialog?.isShowing == true }
        sessions()!!.dismiss()
        // Turning the phone makes the search field again from its saved state.
        activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(null, sessions())
        assertEquals(R.id.tabSearchFragment, host().navController.currentDestination?.id)
    }

    @Test
    fun editingAFavouriteStationRemovesIt() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val station = JSONArray(AppPreferences.GetStations()).getJSONObject(0)
        AppPreferences.AddFavoriteStation(station)
        EditStationDialogFragment().apply {
            arguments = Bundle().apply { putString("key", station.getString("feed_code")); putString("station", station.toString()) }
        }.show(activity.supportFragmentManager, "edit_station_dialog")
        idleUntil { activity.supportFragmentManager.findFragmentByTag("edit_station_dialog")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("edit_station_dialog")!!.requireView()
        assertEquals(station.getString("name"), sheet.findViewById<TextView>(R.id.text).text.toString())

        sheet.findViewById<View>(R.id.remove).performClick()
        idleUntil { AppPreferences.GetFavoriteStation(station.getString("feed_code")) == null }
    }
}
