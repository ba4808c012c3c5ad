/*
 * Shows a paged, alphabetically sectioned list of artists in one of two modes, all artists (status
 * 0) or followed artists (status 1), each with its own backing list and adapter that are swapped
 * on one RecyclerView. A page request goes through loadPage to the view model, and the
 * discoverArtists observer merges the reply into the list chosen by pendingLoadStatus, rebuilds
 * the header-and-artist items and updates the empty state. Follow and unfollow calls queue their
 * success and error actions in pendingFollows, and the follow observers pop them oldest first.
 * Unfollow changes the lists at once and sends its request from the undo snackbar's dismiss
 * action. A local broadcast keeps follow flags in step, and onStart and onStop post screen-view
 * analytics events.
 */
package com.miravo.cfr.activity.discoverartist

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.adapter.DiscoverArtistAdapter
import com.miravo.cfr.databinding.ActivityDiscoverArtistBinding
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.EndlessRecyclerViewScrollListener
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.responses.DiscoverArtistsListResponse
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.utility.Network

class DiscoverArtistActivity : BaseActivity() {

    private val viewModel: DiscoverArtistViewModel by viewModels()

    private lateinit var binding: ActivityDiscoverArtistBinding
    private lateinit var allArtistsAdapter: DiscoverArtistAdapter
    private lateinit var followedArtistsAdapter: DiscoverArtistAdapter
    /**
     * One listener serves both adapters, so it is reset whenever a list is cleared; otherwise its
     * page count would carry over from the previous list.
     */
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Backing list for status 0. Its items are changed in place by the follow handlers, and the
     * adapter sees those changes only after refreshSectionList rebuilds the items.
     */
    var allArtists = mutableListOf<DiscoverArtistListItem.Artist>()
    var followedArtists = mutableListOf<DiscoverArtistListItem.Artist>()

    /**
     * Set by loadPage before the reply arrives. The observers treat page 1 as a reload and clear
     * the target list first.
     */
    internal var currentPage = 1
    /**
     * Stays 0 until the first reply, so onLoadMore's currentPage < totalPage check blocks paging
     * before page 1 lands. For example, with totalPage 3 and currentPage 3, no further page is
     * requested.
     */
    internal var totalPage = 0
    internal var currentFilterStatus = 0 // 0: All, 1: Following

    // Status, success and error action of each follow or unfollow sent, oldest first.
    private val pendingFollows = ArrayDeque<Triple<Int, Runnable, Runnable>>()
    /**
     * Status of the most recent page request. The reply and error observers use it, not
     * currentFilterStatus, to pick the list to fill.
     */
    private var pendingLoadStatus = 0
    /**
     * Elapsed realtime taken in onStart, used by onStop to compute the visit length.
     */
    private var screenStartTimeMs: Long = 0L

    // Type constants for different screens
    companion object {
        const val DISCOVER_ALL = 0
        const val DISCOVER_ONLY_FOLLOWED = 1

        // Navigation source constants
        const val MY_STUFF = 2
        const val BROWSE = 3

        private const val TAG = "DiscoverArtistActivity"

        /**
         * A followed-only launch is tagged as coming from MY_STUFF and any other launch as BROWSE.
         * handleDiscoverBackPress depends on this tag.
         */
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, DiscoverArtistActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("from", if (type == DISCOVER_ONLY_FOLLOWED) MY_STUFF else BROWSE)
            context.startActivity(intent)
        }
    }

    private var comingFrom = BROWSE

    /**
     * setUpUI must run before setupRecycler and setupFilterButtons, because it sets
     * currentFilterStatus from the intent, and that value picks the first adapter and the button
     * styles. observeViewModel is attached before the first loadPage so the reply has an observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiscoverArtistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsHandling(true)

        setUpUI()
        setupRecycler()
        setupSwipeToRefresh()
        setupFilterButtons()
        setupOnBackPressed()
        observeViewModel()
        loadPage(currentPage, currentFilterStatus)
        binding.backButton.setOnClickListener {
            handleDiscoverBackPress()
        }

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(audioReceiver, IntentFilter(RESUME))
    }

    private fun setupOnBackPressed() {
        // Sends system back through the same logic as the on-screen back button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleDiscoverBackPress()
            }
        })
    }

    override fun onRestart() {
        super.onRestart()

    }

    private fun setUpUI() {
        // The type values DISCOVER_ALL (0) and DISCOVER_ONLY_FOLLOWED (1) match the filter status
        // values, so the type is used directly as the starting filter.
        val type = intent.getIntExtra("type", DISCOVER_ALL)
        comingFrom = intent.getIntExtra("from", BROWSE)
        currentFilterStatus = type

        if (type == DISCOVER_ONLY_FOLLOWED) {
            // Only show followed artists
            binding.titleText.text = getString(R.string.discover_followed_artists)
            // Hide the filter buttons when showing only followed artists
            binding.filterButtonsLayout.visibility = View.GONE
        } else {
            // Show all artists with filter buttons
            binding.titleText.text = getString(R.string.discovr_artists)
            binding.filterButtonsLayout.visibility = View.VISIBLE
        }
    }

    private fun setupFilterButtons() {
        binding.filterAllButton.setOnClickListener {
            // A tap on the already active filter is ignored, so it does not clear and reload the
            // list.
            if (currentFilterStatus != 0) {
                switchFilter(0)
            }
        }

        binding.filterFollowingButton.setOnClickListener {
            if (currentFilterStatus != 1) {
                switchFilter(1)
            }
        }

        // updateEmptyState shows this button only on the empty followed-only screen. Even so, the
        // click acts only while status is 1.
        binding.browseDiscoverArtist.setOnClickListener {
            if (currentFilterStatus == 1) {
                switchToBrowseFromFollowed()
            }
        }

        updateFilterButtonStyles(currentFilterStatus)
    }

    private fun handleDiscoverBackPress() {
        // On a MY_STUFF launch, the filter buttons are visible only after
        // switchToBrowseFromFollowed. So the first back returns to the followed view, and the next
        // back, with the buttons hidden, finishes.
        if (comingFrom == MY_STUFF && binding.filterButtonsLayout.visibility != View.GONE) {
            switchToFollowedFromBrowse()
            return
        }
        finish()
    }

    /**
     * Unlike switchFilter, this also hides the filter buttons and sets the followed title, which
     * restores the followed-only screen.
     */
    private fun switchToFollowedFromBrowse() {
        currentFilterStatus = 1
        currentPage = 1
        totalPage = 0

        binding.titleText.text = getString(R.string.discover_followed_artists)
        binding.filterButtonsLayout.visibility = View.GONE
        updateFilterButtonStyles(1)
        binding.tracksRecyclerView.adapter = followedArtistsAdapter
        // The list and adapter are emptied and the scroll listener is reset before loading, so no
        // stale items or page count remain when page 1 arrives.
        followedArtists.clear()
        followedArtistsAdapter.updateItems(emptyList())
        scrollListener.resetState()
        loadPage(currentPage, 1)
        binding.tracksRecyclerView.scrollToPosition(0)
    }

    /**
     * Reverse of switchToFollowedFromBrowse: it shows the filter buttons so the user can move
     * between both filters.
     */
    private fun switchToBrowseFromFollowed() {
        currentFilterStatus = 0
        currentPage = 1
        totalPage = 0

        binding.titleText.text = getString(R.string.discovr_artists)
        binding.filterButtonsLayout.visibility = View.VISIBLE
        updateFilterButtonStyles(0)
        binding.tracksRecyclerView.adapter = allArtistsAdapter
        allArtists.clear()
        allArtistsAdapter.updateItems(emptyList())
        scrollListener.resetState()
        loadPage(currentPage, 0)
        binding.tracksRecyclerView.scrollToPosition(0)
    }

    /**
     * Keeps the title and the filter-button visibility as they are. Only the adapter, the list and
     * the paging state are replaced.
     */
    private fun switchFilter(status: Int) {
        currentFilterStatus = status
        currentPage = 1
        totalPage = 0
        updateFilterButtonStyles(status)
        scrollListener.resetState()
        if (status == 0) {
            binding.tracksRecyclerView.adapter = allArtistsAdapter
            allArtists.clear()
            allArtistsAdapter.updateItems(emptyList())
            loadPage(currentPage, status)
        } else {
            binding.tracksRecyclerView.adapter = followedArtistsAdapter
            followedArtists.clear()
            followedArtistsAdapter.updateItems(emptyList())
            loadPage(currentPage, status)
        }
        binding.tracksRecyclerView.scrollToPosition(0)
    }

    private fun updateFilterButtonStyles(activeStatus: Int) {
        if (activeStatus == 0) {
            binding.filterAllButton.setBackgroundResource(R.drawable.filter_button_active)
            binding.filterFollowingButton.setBackgroundResource(R.drawable.filter_button_inactive)
        } else {
            binding.filterAllButton.setBackgroundResource(R.drawable.filter_button_inactive)
            binding.filterFollowingButton.setBackgroundResource(R.drawable.filter_button_active)
        }
    }

    private fun setupSwipeToRefresh() {
        // Reloading page 1 makes loadPage set currentPage to 1, so the observer replaces the list
        // instead of appending. The spinner is cleared by the observers, or by loadPage's offline
        // branch.
        binding.swipeRefreshLayout.setOnRefreshListener {
            scrollListener.resetState()
            loadPage(1, currentFilterStatus)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecycler() {
        // Both lists are still empty here, so each adapter starts with no items. The lambdas are
        // passed in order to handleFollowArtist, handleUnfollowArtist and gotToArtistProfile.
        allArtistsAdapter = DiscoverArtistAdapter(
            buildSectionedList(0),
            { handleFollowArtist(it) },
            { handleUnfollowArtist(it) },
            { gotToArtistProfile(it) }

        )

        // In the followed list, both the first and the second callbacks go to
        // handleUnfollowArtist.
        followedArtistsAdapter = DiscoverArtistAdapter(
            buildSectionedList(1),
            { handleUnfollowArtist(it) },
            { handleUnfollowArtist(it) },
            { gotToArtistProfile(it) }
        )

        // Initialize layout manager once
        val layoutManager = LinearLayoutManager(this)
        // A single layout manager is kept for both adapters because the scroll listener is bound
        // to it.
        binding.tracksRecyclerView.layoutManager = layoutManager

        // Set initial adapter based on current filter status
        if (currentFilterStatus == 0) {
            binding.tracksRecyclerView.adapter = allArtistsAdapter
        } else {
            binding.tracksRecyclerView.adapter = followedArtistsAdapter
        }

        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The page comes from the listener's own counter. For example, with currentPage 1 and
            // totalPage 4, page 2 loads. Once currentPage equals totalPage, calls are ignored.
            override fun onLoadMore(page: Int) {
                Log.d("DiscoverArtistActivity", "onLoadMore $page")
                if (currentPage < totalPage) {
                    loadPage(page, currentFilterStatus)
                }
            }
        }
        binding.tracksRecyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * Header items are ignored. Only an Artist opens a profile, and its numeric id is passed as a
     * string.
     */
    fun gotToArtistProfile(artist: DiscoverArtistListItem) {
        if (artist is DiscoverArtistListItem.Artist) {
            ArtistProfileActivity.startActivity(
                this, artist.id.toString()
            )
        }
    }


    /**
     * When the network check reports no connection, an alert is shown, the refresh spinner stops
     * and nothing is requested. Otherwise, page and status are recorded before the request so the
     * observers can tell which list and page the reply is for. The loading dialog is dismissed by
     * both page observers.
     */
    internal fun loadPage(page: Int, status: Int = 0) {
        try {
            if (!Network.IsNetworkAvailable()) {
                AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
                binding.swipeRefreshLayout.isRefreshing = false
                return
            }
        } catch (e: Exception) {
            Toast.makeText(
                this, resources.getString(R.string.internet_not_available), Toast.LENGTH_SHORT
            ).show()
            return
        }
        currentPage = page
        pendingLoadStatus = status
        showLoadingDialog(getString(R.string.please_wait))

        viewModel.fetchDiscoverArtists(page, status)
    }

    /**
     * Null response fields fall back to id 0, name "" and following 0, with reactionType used as
     * the following flag. Page 1 clears the target list before appending.
     */
    private fun addArtists(
        artists: List<DiscoverArtistsListResponse.FollowedArtist>, status: Int
    ) {
        if (status == 0) {
            if (currentPage == 1) allArtists.clear()
            allArtists.addAll(artists.map {
                DiscoverArtistListItem.Artist(
                    id = it.id ?: 0L,
                    name = it.name ?: "",
                    pictureUrl = it.pictureUrl ?: "",
                    following = it.reactionType ?: 0
                )
            })
        } else {
            if (currentPage == 1) followedArtists.clear()
            followedArtists.addAll(artists.map {
                DiscoverArtistListItem.Artist(
                    id = it.id ?: 0L,
                    name = it.name ?: "",
                    pictureUrl = it.pictureUrl ?: "",
                    following = it.reactionType ?: 0
                )
            })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshSectionList(status: Int) {
        // Rebuilds the full sectioned list from the backing list on every change, and then updates
        // the empty state.
        val adapter = if (status == 0) allArtistsAdapter else followedArtistsAdapter
        adapter.updateItems(buildSectionedList(status))
        updateEmptyState(status)
    }

    /**
     * Examples: "adele" gives 'A', "9Lives" gives '#', and an empty name gives '#'.
     */
    private fun getHeaderChar(name: String): Char {
        val first = name.firstOrNull()
        return if (first != null && first.isLetter()) first.uppercaseChar() else '#'
    }

    private fun buildSectionedList(status: Int): List<DiscoverArtistListItem> {
        val source = if (status == 0) allArtists else followedArtists
        // Names under '#' sort before all letter names. Within a group, names compare
        // case-insensitively.
        val sorted = source.sortedWith { a, b ->
            val aHeader = getHeaderChar(a.name)
            val bHeader = getHeaderChar(b.name)
            when {
                aHeader == '#' && bHeader != '#' -> -1
                aHeader != '#' && bHeader == '#' -> 1
                else -> a.name.compareTo(b.name, ignoreCase = true)
            }
        }
        val items = mutableListOf<DiscoverArtistListItem>()
        var currentHeader: Char? = null
        // A header is inserted each time the header char changes. For example, 9Lives, adele,
        // Anna, Beck becomes #, 9Lives, A, adele, Anna, B, Beck.
        for (artist in sorted) {
            val header = getHeaderChar(artist.name)
            if (header != currentHeader) {
                currentHeader = header
                items.add(DiscoverArtistListItem.Header(header.toString()))
            }
            items.add(artist)
        }
        return items
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateEmptyState(status: Int) {
        // Only the list for the given status is checked, even when the other list holds items.
        val isEmpty = (if (status == 0) allArtists else followedArtists).isEmpty()

        if (isEmpty) {
            if (status == 1) {
                // Following filter - show Browse Artists button only when the filter buttons are hidden
                binding.noDataText.text = getString(R.string.no_followed_artists)
                // The browse button appears only on the followed-only screen, where the filter
                // buttons are hidden. With the buttons showing, the user can already switch
                // filters.
                binding.browseDiscoverArtist.visibility =
                    if (binding.filterButtonsLayout.visibility == View.GONE) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            } else {
                // All filter - hide both buttons
                binding.noDataText.text = getString(R.string.no_artists_available)
                binding.browseDiscoverArtist.visibility = View.GONE
            }
            binding.noDataText.visibility = View.VISIBLE
            binding.tracksRecyclerView.visibility = View.GONE
        } else {
            binding.noDataText.visibility = View.GONE
            binding.browseDiscoverArtist.visibility = View.GONE
            binding.tracksRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * The loading flag is set and shown before the request. The success action looks up entries in
     * both lists by id, because the tapped object may not be the one stored in each list.
     */
    private fun handleFollowArtist(artist: DiscoverArtistListItem) {
        if (!Network.IsNetworkAvailable()) {
            AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
            return
        }
        if (artist is DiscoverArtistListItem.Artist) {
            artist.loading = true
            refreshSectionList(currentFilterStatus)
            callApiFollowArtistSafely(
                binding.root, artist.id.toString(), 1, successAction = {
                    // Force state change in both lists
                    allArtists.find { it.id == artist.id }?.apply {
                        loading = false
                        following = 1
                    }
                    val inFollowed = followedArtists.find { it.id == artist.id }
                    if (inFollowed == null) {
                        // Defensive: If not present, add it
                        followedArtists.add(artist.copy(following = 1, loading = false))
                    } else {
                        inFollowed.following = 1
                        inFollowed.loading = false
                    }
                    refreshSectionList(currentFilterStatus)
                }, errorAction = {
                    // No optimistic updates, so just clear loading
                    artist.loading = false
                    refreshSectionList(currentFilterStatus)
                })
        }
    }

    /**
     * Unfollow updates the UI at once, then offers undo. The server request is sent from the
     * snackbar's dismiss action, not at tap time.
     */
    private fun handleUnfollowArtist(artist: DiscoverArtistListItem) {
        if (!Network.IsNetworkAvailable()) {
            AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
            return
        }
        if (artist is DiscoverArtistListItem.Artist) {
            val artistId = artist.id
            // Taken before the optimistic removal, so the undo and error paths can tell whether,
            // and which object, to put back into followedArtists.
            val wasInFollowedList = followedArtists.any { it.id == artistId }
            val removedArtist = followedArtists.find { it.id == artistId }

            // Optimistic UI removal
            allArtists.find { it.id == artistId }?.apply {
                following = 0; loading = false
            }
            followedArtists.removeAll { it.id == artistId }
            refreshSectionList(currentFilterStatus)
            UtilityHelper.showSnackBar(binding.root,
                getString(R.string.unfollowed_artist),
                showUndo = true,
                item = artist,
                undoAction = { any ->
                    val artist = any as DiscoverArtistListItem.Artist
                    allArtists.find { it.id == artistId }
                        ?.apply {
                            // The restored entry is appended, but buildSectionedList sorts, so it
                            // still shows in alphabetical order.
                            following = 1
                        }
                    if (wasInFollowedList && followedArtists.none { it.id == artistId }) {
                        // Add back to followed list at the end
                        val artistToAdd = removedArtist ?: artist
                        artistToAdd.following = 1
                        artistToAdd.loading = false
                        followedArtists.add(artistToAdd)
                    }
                    refreshSectionList(currentFilterStatus)
                },
                dismissAction = { any ->
                    callApiFollowArtistSafely(
                        binding.root, artistId.toString(), 0, successAction = {
                            allArtists.find { it.id == artistId }?.apply {
                                // Repeats the optimistic change. removeAll on an id that is
                                // already gone removes nothing, so a repeat is harmless.
                                following = 0; loading = false
                            }
                            followedArtists.removeAll { it.id == artistId }
                            refreshSectionList(currentFilterStatus)
                        }, errorAction = {
                            allArtists.find { it.id == artistId }?.apply {
                                // A failed unfollow restores the follow state, in the same way as
                                // undo.
                                following = 1
                            }
                            if (wasInFollowedList && followedArtists.none { it.id == artistId }) {
                                // Prefers the object that was removed from the followed list, then
                                // the snackbar's item, then the tapped artist.
                                val artistToAdd = removedArtist
                                    ?: any as? DiscoverArtistListItem.Artist
                                    ?: artist
                                artistToAdd.following = 1
                                artistToAdd.loading = false
                                followedArtists.add(artistToAdd)
                            }
                            refreshSectionList(currentFilterStatus)
                        })
                })
        }
    }

    /**
     * When enabled, the root is padded top and bottom by the system bar insets. When disabled, the
     * listener is removed and the padding is zeroed. requestApplyInsets makes the change take
     * effect right away.
     */
    fun applyInsetsHandling(enabled: Boolean) {
        if (enabled) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, systemBars.bottom)
                insets
            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer, null)
            binding.rootContainer.setPadding(0, 0, 0, 0)
        }
        ViewCompat.requestApplyInsets(binding.rootContainer)
    }

    override fun onStart() {
        super.onStart()
        screenStartTimeMs = SystemClock.elapsedRealtime()
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(
                screenName = ScreenNameValue.DISCOVER_ARTIST,
                isNewUser = !AppPreferences.isExistingUser()
            )
        )
    }

    override fun onStop() {
        super.onStop()
        // Integer division truncates. For example, 12,750 ms gives 12 seconds.
        val durationSec = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(
                screenName = ScreenNameValue.DISCOVER_ARTIST,
                durationSeconds = durationSec
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioReceiver)
    }

    private fun observeViewModel() {
        // Both lists are cleared on an empty first page. Only the list for pendingLoadStatus gets
        // its empty state shown.
        viewModel.discoverArtists.observe(this) { response ->
            binding.swipeRefreshLayout.isRefreshing = false
            dismissLoadingDialog()

            response.data?.let { data ->
                val artists = data.followedArtists ?: arrayListOf()
                if (artists.isEmpty() && currentPage == 1) {
                    allArtists.clear()
                    followedArtists.clear()
                    updateEmptyState(pendingLoadStatus)
                } else {
                    // Clears before addArtists, which clears again on page 1. The result is a
                    // fresh list on reload.
                    if (currentPage == 1) {
                        if (pendingLoadStatus == 0) {
                            allArtists.clear()
                        } else {
                            followedArtists.clear()
                        }
                    }
                    addArtists(artists, pendingLoadStatus)
                    refreshSectionList(pendingLoadStatus)
                }
                // A missing pagination block counts as a single page, which stops onLoadMore from
                // requesting more.
                totalPage = data.pagination?.totalPages ?: 1
            }
        }

        viewModel.discoverArtistsError.observe(this) { error ->
            binding.swipeRefreshLayout.isRefreshing = false
            // A failed first page shows the empty state. A failed later page keeps the items
            // already loaded.
            if (currentPage == 1) {
                allArtists.clear()
                followedArtists.clear()
                updateEmptyState(pendingLoadStatus)
            } else {
                binding.noDataText.visibility = View.GONE
            }
            dismissLoadingDialog()
            Log.e("DiscoverArtistActivity", "Artist load failed", error)
        }

        // A response with code -1 counts as success here. Only follow requests (status 1) show the
        // server message. Each result is taken as the answer to the oldest request still pending
        // and runs at most one of its actions.
        viewModel.followArtistResult.observe(this) { response ->
            val pending = pendingFollows.removeFirstOrNull()
            if (response != null && response.code == -1) {
                if (pending?.first == 1) {
                    UtilityHelper.showSnackBar(binding.root, response.message ?: "")
                }
                pending?.second?.run()
            }
        }

        // A failure is matched to the oldest queued request, and only that request's error action
        // runs.
        viewModel.followArtistError.observe(this) { error ->
            UtilityHelper.showAppAlert(this, error.message ?: "")
            pendingFollows.removeFirstOrNull()?.third?.run()
        }
    }

    /**
     * Follow changes from the broadcast: an unfollow clears the flag in the all list, or removes
     * the entry in the followed list. A follow only sets the flag in the all list.
     */
    private fun manageArtistList(artistId: Long, followStatus: Boolean) {
        if (!followStatus) {
            if (currentFilterStatus == 0) {
                allArtists.find { it.id == artistId }?.following = 0
            } else {
                followedArtists.removeAll { it.id == artistId }
            }
        } else {
            if (currentFilterStatus == 0) {
                allArtists.find { it.id == artistId }?.following = 1
            }
            // For status 1 (followed filter), don't add to followedArtists
        }
        refreshSectionList(currentFilterStatus)
    }

    /**
     * The queue entry is added before followArtist is called, so a result observed straight away
     * can find it.
     */
    private fun callApiFollowArtistSafely(
        view: View,
        artistId: String,
        followStatus: Int,
        successAction: Runnable,
        errorAction: Runnable
    ) {
        // A second call before the first result arrives queues its actions behind the first's.
        pendingFollows.addLast(Triple(followStatus, successAction, errorAction))

        viewModel.followArtist(artistId, followStatus)
    }

    private val audioReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, " audioReceiver onReceive called")

            // Only broadcasts whose action is RESUME and that carry an artist id are handled.
            if (intent?.action == RESUME && intent.hasExtra("extra_artist_id")) {
                val artistId = intent.getStringExtra("extra_artist_id")
                val followStatus = intent.getBooleanExtra("follow_status", false)
                Log.d(TAG, " audioReceiver Resume called a id $artistId status $followStatus")
                // The id extra must be a decimal Long string, since toLong throws on any other
                // text.
                artistId?.let { manageArtistList(it.toLong(), followStatus) }
            }
        }
    }
}
