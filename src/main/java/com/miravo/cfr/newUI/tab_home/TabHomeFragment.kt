/*
 * Builds the home tab ("MY STUFF" hub) by inflating a view binding and wiring a toolbar, a hero
 * carousel, four summary tiles, a jump-back-in grid and two trending grids. It then fills them
 * from preferences, the local Room database, the activity-scoped HomeViewModel and network calls.
 * Layout wiring runs synchronously in onViewCreated, and data loading is posted until after the
 * first frame. Loading runs in coroutines on Dispatchers.IO and in RxJava chains that deliver
 * results on the main thread, writing both to the view model and to the binding. Lifecycle
 * callbacks post screen-view start/end analytics, open and close a live-updates WebSocket, and
 * refresh like/follow counts on resume.
 */
package com.miravo.cfr.newUI.tab_home

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.ScreenViewTrackable
import com.miravo.cfr.activity.discoverartist.DiscoverArtistActivity
import com.miravo.cfr.activity.discovrtrack.LikedDiscovrTracksActivity
import com.miravo.cfr.databinding.FragmentTabHomeBinding
import com.miravo.cfr.fragment.search.SearchFragment
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.HomeHeroAdapter
import com.miravo.cfr.newUI.tab_home.adapters.JumpBackInAdapter
import com.miravo.cfr.newUI.tab_home.adapters.JumpBackInSpacingDecoration
import com.miravo.cfr.newUI.tab_home.adapters.TrendingIconAdapter
import com.miravo.cfr.newUI.tab_home.adapters.TrendingTileAdapter
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppConstants
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.AssetLoader
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.WebSocketManager
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Fragment for the home tab; it listens for changes to the stored "stations" preference and
 * reports screen-view timing to the hosting MainActivity through ScreenViewTrackable.
 */
class TabHomeFragment : Fragment(), PreferenceChangeObserver.OnPreferenceChangeListener, ScreenViewTrackable {
    /**
     * Elapsed-realtime timestamp taken when the screen counts as visible, set in onStart or
     * onScreenUncoveredByPlayer; onStop subtracts it to get the duration of the view_end event.
     */
    private var screenStartTimeMs: Long = 0L
    /**
     * Set when onStart found the player maximized and posted no view_start, so the matching onStop
     * also posts no view_end; cleared whenever a start is recorded.
     */
    private var skipViewEndThisLifecycle: Boolean = false
    /**
     * Non-null only between onCreateView and onDestroyView; asynchronous callbacks reach views
     * through binding?. so results that arrive after the view is gone are dropped.
     */
    internal var binding: FragmentTabHomeBinding? = null
    /**
     * Scoped to the activity, so trendingAmFm, trendingPodcasts and the favourite lists survive
     * view recreation; onViewCreated relies on this to reuse data instead of reloading it.
     */
    internal val viewModel: HomeViewModel by activityViewModels()
    /**
     * Adapters are created lazily and belong to the fragment, so they outlive each view;
     * clearAdapters detaches them and their click callbacks in onDestroyView.
     */
    internal val amfmTrendingAdapter: TrendingIconAdapter by lazy { TrendingIconAdapter() }
    internal val podcastTrendingAdapter: TrendingIconAdapter by lazy { TrendingIconAdapter() }
    private val musicCastsTrendingAdapter: TrendingTileAdapter by lazy { TrendingTileAdapter() }
    private val musicStationsTrendingAdapter: TrendingTileAdapter by lazy { TrendingTileAdapter() }
    private val heroAdapter: HomeHeroAdapter by lazy { HomeHeroAdapter() }
    private val jumpInAdapter: JumpBackInAdapter by lazy { JumpBackInAdapter() }
    /**
     * Holds database and network subscriptions; it is cleared in onDestroyView so the next view
     * can add to it again, and disposed in onDestroy.
     */
    private val disposable = CompositeDisposable()
    /**
     * Kept separate so that stopping the WebSocket clears only its own subscription and leaves the
     * data loads running.
     */
    private val wsDisposable = CompositeDisposable()
    /**
     * Created after the first frame in onViewCreated and unregistered in onDestroyView.
     */
    private var preferenceChangeObserver: PreferenceChangeObserver? = null
    /**
     * Evaluated once, on first use, then fixed for the fragment's lifetime: first read at time T
     * gives T minus 2,592,000,000 ms (30 × 24 × 3600 × 1000).
     */
    private val last30Days by lazy { System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30) }

    /**
     * Replaced with a new instance every time startWhatsOnWebSocketConnection runs.
     */
    private var webSocketManager: WebSocketManager? = null
    private val gson by lazy { Gson() }
    private val modelConverter by lazy { ModelConverter() }
    private val assetLoader by lazy { AssetLoader() }
    /**
     * Set in onViewCreated and cleared in onDestroyView; setupToolbar prefers it and falls back to
     * getActivity().
     */
    private var cachedActivity: MainActivity? = null

    // Cached string resources
    private var cachedNavHomeSentence: String? = null
    /**
     * Filled by cacheResourceStrings; each reader falls back to a fresh resources lookup when a
     * field is null, so reads give the same text before caching or after onDestroyView clears the
     * fields.
     */
    private var cachedAmFmTab: String? = null
    private var cachedPodcastTab: String? = null
    private var cachedHomeMystuffFollowed: String? = null
    private var cachedHomeMystuffExploreRadio: String? = null
    private var cachedHomeMystuffExplorePodcasts: String? = null
    private var cachedHomeMystuffAmfm: String? = null
    private var cachedHomeMystuffPodcasts: String? = null
    private var cachedHomeJumpin: String? = null
    private var cachedDiscovrTracks: String? = null
    private var cachedLikedTracks: String? = null
    private var cachedDiscovrArtists: String? = null
    private var cachedFollowedArtists: String? = null
    private var cachedHomeMystuffLiked: String? = null
    private var cachedHomeTrending: String? = null

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * root itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTabHomeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    // ======================================================================================
    // Initialization and Setup
    // ======================================================================================
    /**
     * Purpose: To load the string resources used by this screen into the cached fields
     */
    private fun cacheResourceStrings() {
        // Must run before the setup methods in onViewCreated, which read these fields for their
        // initial text.
        cachedNavHomeSentence = resources.getString(R.string.nav_home_sentence)
        cachedAmFmTab = resources.getString(R.string.amfm_tab)
        cachedPodcastTab = resources.getString(R.string.podcast_tab)
        // Formatted with "0", so the tiles show a zero count until the favourite and follow
        // queries replace the text with real numbers.
        cachedHomeMystuffFollowed = resources.getString(R.string.home_mystuff_followed, "0")
        cachedHomeMystuffExploreRadio = resources.getString(R.string.home_mystuff_explore_radio)
        cachedHomeMystuffExplorePodcasts = resources.getString(R.string.home_mystuff_explore_podcasts)
        cachedHomeMystuffAmfm = resources.getString(R.string.home_mystuff_amfm)
        cachedHomeMystuffPodcasts = resources.getString(R.string.home_mystuff_podcasts)
        cachedHomeJumpin = resources.getString(R.string.home_jumpin)
        cachedDiscovrTracks = getString(R.string.discovr_tracks)
        cachedLikedTracks = getString(R.string.liked_tracks)
        cachedDiscovrArtists = getString(R.string.discovr_artists)
        cachedFollowedArtists = getString(R.string.followed_Artists)
        cachedHomeMystuffLiked = resources.getString(R.string.home_mystuff_liked, "0")
        cachedHomeTrending = resources.getString(R.string.home_trending, "")
    }

    /**
     * Purpose: To setup and load the navbar including the menu/settings and search buttons
     * Usage: This function sets up and functions the navbar at the top of the home screen
     */
    private fun setupToolbar() {
        // Leaves the toolbar unwired when the host is not a MainActivity, because the menu and
        // debug actions call MainActivity methods.
        val activity = cachedActivity ?: (getActivity() as? MainActivity) ?: return

        binding?.let { mainBinding ->
            mainBinding.homeToolbar?.apply {
                toolbarTitle.text = cachedNavHomeSentence ?: resources.getString(R.string.nav_home_sentence)
                toolbarMenu.setOnClickListener { activity.displaySettingsNewFragment(null) }
                toolbarSearch.setOnClickListener {
                    // Navigates only while home is the current destination; after the first tap
                    // moves away, a second quick tap is ignored rather than resolving the action
                    // from another destination.
                    findNavController().currentDestination?.id?.let { d ->
                        if(d == R.id.tabHomeFragment) {
                            findNavController().navigate(R.id.action_home_to_search)
                        }
                    }
                }
                /**
                 * A long press on the title opens the debug screen, where the event logs can be seen
                 * in real time as events are submitted.
                 */
                if(AppPreferences.GetAppLoggingEnabled()) {
                    // Attached only if logging was enabled when the view was set up; returning
                    // true consumes the long press.
                    toolbarTitle.setOnLongClickListener {
                        activity.displayDebugFragment(Bundle())
                        true
                    }
                }
                // The search button is hidden after its listener is attached.
                toolbarSearch.visibility = View.GONE
            }
        }
    }

    /**
     * Purpose: To setup and initialize the hero carousel
     * Usage: Only here is where the hero carousel of items in featured in the MY STUFF hub. Here the content
     *        is set and assigned to the horizontal recylcerview.
     */
    private fun setupHeroRecyclerView() {
        // Skips setup when the fragment is not attached, since the layout manager needs a context.
        activity?.let { activity ->
            binding?.homeHeroRecyclerview?.apply {
                adapter = heroAdapter
                layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // The carousel is fed the fixed values 1 to 4; heroOnClick maps the clicked index
                // to the matching dialog.
                heroAdapter.initAdapter(listOf(1, 2, 3, 4))
                setHasFixedSize(true)
                // Keeps up to 20 off-screen item views bound, so scrolling back over the carousel
                // does not rebind them.
                setItemViewCacheSize(20)
                heroAdapter.setOnItemClicked { index ->
                    heroOnClick(index)
                }
            }
        }
    }

    /**
     * Purpose: To populate the master item for music AMFM under MY STUFF
     * Usage: This has a listener to take the user over to the add/edit stations view. They will also
     *        be able to favorite stations using this feature here.
     */
    private fun setupHomeMyStuffAmFm() {
        // Sets placeholder text and background; getFavoriteStations later overwrites the count and
        // pill title with real values.
        binding?.let {
            val item = it.homeMystuffAmfm
            item.itemMyStuffTitle.text = cachedAmFmTab ?: resources.getString(R.string.amfm_tab)
            // The follow-count line is lowercased here and in every later update, so the
            // placeholder and real counts look the same.
            item.itemMyStuffFollowedCount.text = cachedHomeMystuffFollowed?.lowercase() ?: resources.getString(R.string.home_mystuff_followed, "0").lowercase()
            item.itemMyStuffPillTitle.text = cachedHomeMystuffExploreRadio ?: resources.getString(R.string.home_mystuff_explore_radio)
            item.itemMyStuffBackground.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.gradient_button_bg_blue,
                    null
                )
            )

            // Tapping publishes the current favourite stations to ViewAllRepository under "MY
            // STUFF" before navigating, and the destination receives that same key in its bundle.
            item.rootView.setOnClickListener {
                val bundle = Bundle().apply {
                    putString("title", cachedHomeMystuffAmfm ?: resources.getString(R.string.home_mystuff_amfm))
                    putString("items_key", "MY STUFF")
                }
                ViewAllRepository.setItems("MY STUFF",
                    SearchModelConverter.convertStationWithStateToSearchDynamicModel(viewModel.favAmFm))
                findNavController().currentDestination?.id?.let { d ->
                    if(d == R.id.tabHomeFragment) {
                        findNavController().navigate(R.id.action_home_to_my_radio, bundle)
                    }
                }
            }
        }
    }

    /**
     * Purpose: To populate the master item for music POD under MY STUFF
     * Usage: This has a listener to take the user over to the add/edit podcasts view. They will also
     *        be able to favorite podcasts using this feature here.
     */
    private fun setupHomeMyStuffPodcast() {
        // Same structure as the AM/FM tile; getFavoritedPodcasts later replaces the count and pill
        // title.
        binding?.let {
            val item = it.homeMystuffPodcast
            item.itemMyStuffTitle.text = cachedPodcastTab ?: resources.getString(R.string.podcast_tab)
            item.itemMyStuffFollowedCount.text = cachedHomeMystuffFollowed?.lowercase() ?: resources.getString(R.string.home_mystuff_followed, "0").lowercase()
            item.itemMyStuffPillTitle.text = cachedHomeMystuffExplorePodcasts ?: resources.getString(R.string.home_mystuff_explore_podcasts)
            item.itemMyStuffBackground.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.gradient_bg_mystuff_podcast,
                    null
                )
            )

            item.rootView.setOnClickListener {
                val bundle = Bundle().apply {
                    putString("title", cachedHomeMystuffPodcasts ?: resources.getString(R.string.home_mystuff_podcasts))
                    putString("items_key", "MY STUFF")
                }
                // Favourite podcasts go through two conversions, first to response models and then
                // to search models, before being handed to the list screen.
                ViewAllRepository.setItems("MY STUFF",
                    SearchModelConverter.convertPodcastToSearchDynamicModel(modelConverter.convertPodcastsModelToResponse(viewModel.favPodcasts)))
                findNavController().currentDestination?.id?.let { d ->
                    if(d == R.id.tabHomeFragment) {
                        findNavController().navigate(R.id.action_home_to_my_podcast, bundle)
                    }
                }
            }
        }
    }

    /**
     * Purpose: To populate the master item for music discovr tracks under MY STUFF
     * Usage: This has a listener to take the user over to the liked tracks view for discovr.
     */
    private fun setHomeMyStuffDiscovrTracks() {
        // The liked count here is not lowercased; callApiGetLikeCount overwrites it on each
        // resume.
        binding?.let {
            val item = it.homeMystuffDiscovrTracks
            item.itemMyStuffTitle.text = cachedDiscovrTracks ?: getString(R.string.discovr_tracks)
            item.itemMyStuffFollowedCount.text = cachedHomeMystuffLiked ?: resources.getString(R.string.home_mystuff_liked, "0")
            item.itemMyStuffPillTitle.text = cachedLikedTracks ?: getString(R.string.liked_tracks)
            item.itemMyStuffBackground.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.gradient_button_bg_discovr_tracks,
                    null
                )
            )

            item.rootView.setOnClickListener {
                // The tap may arrive after the fragment is detached, so a null activity ends the
                // handler without starting anything.
                val activity = activity ?: return@setOnClickListener
                LikedDiscovrTracksActivity.startActivity(activity)
            }
        }
    }

    /**
     * Purpose: To populate the master item for music discovr artists under MY STUFF
     * Usage: This has a listener to take the user over to the discover artist view for discovr.
     */
    private fun setHomeMystuffDiscovrArtists() {
        // Uses the follow placeholder until callApiGetFollowedArtistCound replaces it on resume.
        binding?.let {
            val item = it.homeMystuffDiscovrArtists
            item.itemMyStuffTitle.text = cachedDiscovrArtists ?: getString(R.string.discovr_artists)
            item.itemMyStuffFollowedCount.text = cachedHomeMystuffFollowed?.lowercase() ?: resources.getString(R.string.home_mystuff_followed, "0").lowercase()
            item.itemMyStuffPillTitle.text = cachedFollowedArtists ?: getString(R.string.followed_Artists)
            item.itemMyStuffBackground.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.gradient_button_bg_discover_artist,
                    null
                )
            )

            item.rootView.setOnClickListener {
                val activity = activity ?: return@setOnClickListener
                DiscoverArtistActivity.startActivity(activity, 1)
            }
        }
    }

    // ======================================================================================
    // UI Setup - Stations & Podcasts
    // ======================================================================================

    /**
     * Purpose: To populate the jumpin layout dynamically for both stations and podcasts.
     * Usage: This shows a two column layout for user to jump-in for their stations & podcast shows.
     *        Both stations & podcasts are loaded here for display.
     */
    private fun setHomeJumpinLayout() {
        val activity = binding?.root?.context as MainActivity
        val activity2 = getActivity() ?: return

        binding?.let {
            val item = it.homeJumpinLayout
            // Hidden until populateStationsInProgress or populatePodcastsInProgress finds items to
            // show.
            item.root.visibility = View.GONE
            item.itemHomeTitle.text = cachedHomeJumpin ?: resources.getString(R.string.home_jumpin)
            item.itemHomeRecyclerview.apply {
                // Two-column grid; the spacing decoration uses the default small margin in pixels.
                layoutManager = GridLayoutManager(activity2, 2)
                adapter = jumpInAdapter

                // Add simple spacing decoration
                addItemDecoration(JumpBackInSpacingDecoration(
                    resources.getDimensionPixelSize(R.dimen.default_small_margin)))

                // Disable all change animations to prevent visual state corruption
                disableChangeAnimations(this)
            }
            // Dispatches on filterId: AM/FM items play, possibly resuming catch-up; music casts
            // open the radio show; music stations maximize or start playback; anything else opens
            // a podcast show.
            jumpInAdapter.setOnItemClicked { model ->
                if (model.filterId == SearchFragment.AMFM) {
                    val station = SearchModelConverter.convertToStationModel(model)
                    // Runs on IO because playJumpInStation queries and updates the Room database
                    // before switching to Main to play.
                    lifecycleScope.launch(Dispatchers.IO) {
                        playJumpInStation(station, activity, this@TabHomeFragment)
                    }
                } else if (model.filterId == SearchFragment.MUSIC_CAST) {
                    val bundle = Bundle().apply {
                        putParcelable("music_cast_key", SearchModelConverter.convertToMusicCast(model))
                    }
                    findNavController().currentDestination?.id?.let { d ->
                        if(d == R.id.tabHomeFragment) {
                            findNavController().navigate(R.id.action_home_to_radio_show, bundle)
                        }
                    }
                } else if (model.filterId == SearchFragment.MUSIC_STATION) {
                    // If this music station's URL is already playing, the player is maximized
                    // instead of restarting the stream.
                    if((activity2 as MainActivity).isPlayingMusicStation(model.url)) {
                        (item.itemHomeRecyclerview.context as MainActivity).maximizePlayer(true)
                    } else {
                        val musicStation = SearchModelConverter.convertToMusicStation(model)
                        (item.itemHomeRecyclerview.context as MainActivity).play(musicStation)
                    }
                } else {
                    val bundle = Bundle().apply {
                        putParcelable("podcast_key", SearchModelConverter.convertToPodcastModel(model))
                    }
                    findNavController().currentDestination?.id?.let { d ->
                        if(d == R.id.tabHomeFragment) {
                            findNavController().navigate(R.id.action_home_to_podcast_show, bundle)
                        }
                    }
                }
            }
            item.itemHomeSeeAll.setOnClickListener {
                val bundle = Bundle().apply {
                    putString("title", cachedHomeJumpin ?: resources.getString(R.string.home_jumpin))
                    putString("screen_name_key", "JUMP_BACK_IN_LIST")
                    putString("items_key", "MY STUFF")
                }
                // Passes a snapshot of what the jump-back-in grid holds at tap time, so the list
                // screen matches the visible items.
                ViewAllRepository.setItems("MY STUFF", jumpInAdapter.currentList)
                findNavController().currentDestination?.id?.let { d ->
                    if(d == R.id.tabHomeFragment) {
                        findNavController().navigate(R.id.action_home_to_seeall, bundle)
                    }
                }
            }
        }
    }

    /**
     * Purpose: To populate the trending am fm layout, where the user can listen to a station
     * Usage: This shows a two column layout for user to listen to trending am fm stations
     */
    private fun setTrendingAmFmLayout() {
        // The title is the home_trending format with the AM/FM tab name inserted, and it is reused
        // as the list screen title.
        val activity = binding?.root?.context as MainActivity

        // Stays hidden until populateAmFmData or populateAmFmDataFromDatabase sets visibility from
        // the loaded list.
        binding?.homeTrendingAmfm?.root?.visibility = View.GONE
        binding?.homeTrendingAmfm?.let { item ->
            val string = resources.getString(R.string.home_trending, cachedAmFmTab ?: resources.getString(R.string.amfm_tab))
            item.itemHomeTitle.text = string
            item.itemHomeSeeAll.setOnClickListener {
                val bundle = Bundle().apply {
                    putString("title", string)
                    putString("screen_name_key", "TRENDING_RADIO_LIST")
                    putString("items_key", "MY STUFF")
                }
                // Hands over viewModel.trendingAmFm as it is at tap time, converted to search
                // models.
                ViewAllRepository.setItems("MY STUFF",
                    SearchModelConverter.convertToSearchDynamicModel(viewModel.trendingAmFm))
                findNavController().currentDestination?.id?.let { d ->
                    if(d == R.id.tabHomeFragment) {
                        findNavController().navigate(R.id.action_home_to_seeall, bundle)
                    }
                }
            }
            item.itemHomeRecyclerview.apply {
                layoutManager = GridLayoutManager(this@TabHomeFragment.activity, 2)
                adapter = amfmTrendingAdapter
            }
            // Each click converts the tile back to a station and plays it through the same
            // IO-thread path as the jump-back-in grid.
            amfmTrendingAdapter.setOnItemClicked { item ->
                val station = SearchModelConverter.convertToStationModel(item!!)
                lifecycleScope.launch(Dispatchers.IO) {
                    playJumpInStation(station, activity, this@TabHomeFragment)
                }
            }
            // setPadding takes raw pixels, so this inset is 30 px on each side regardless of
            // screen density.
            item.itemHomeRecyclerview.setPadding(30,0,30,0)
        }
    }

    /**
     * Purpose: To populate the trending POD layout, where the user can open a podcast show
     * Usage: This shows a two column layout for user to listen to trending POD
     */
    private fun setupHomeTrendingPodcastLayout() {
        // Mirrors the AM/FM trending setup, except that a tile click opens the podcast show
        // instead of starting playback.
        activity?.let { activity ->
            binding?.homeTrendingPodcast?.root?.visibility = View.GONE
            binding?.homeTrendingPodcast?.let { item ->
                val string = resources.getString(R.string.home_trending,
                    cachedPodcastTab ?: resources.getString(R.string.podcast_tab))
                item.itemHomeTitle.text = string
                item.itemHomeSeeAll.setOnClickListener {
                    val bundle = Bundle().apply {
                        putString("title", string)
                        putString("screen_name_key", "TRENDING_PODCAST_LIST")
                        putString("items_key", "MY STUFF")
                    }
                    ViewAllRepository.setItems("MY STUFF",
                        SearchModelConverter.convertPodcastToSearchDynamicModel(viewModel.trendingPodcasts))
                    findNavController().currentDestination?.id?.let { d ->
                        if(d == R.id.tabHomeFragment) {
                            findNavController().navigate(R.id.action_home_to_seeall, bundle)
                        }
                    }
                }
                item.itemHomeRecyclerview.apply {
                    layoutManager = GridLayoutManager(activity, 2)
                    adapter = podcastTrendingAdapter
                }
                podcastTrendingAdapter.setOnItemClicked { item ->
                    val bundle = Bundle().apply {
                        putParcelable("podcast_key", SearchModelConverter.convertToPodcastModel(item))
                    }
                    findNavController().currentDestination?.id?.let { d ->
                        if(d == R.id.tabHomeFragment) {
                            findNavController().navigate(R.id.action_home_to_podcastshow, bundle)
                        }
                    }
                }
                item.itemHomeRecyclerview.setPadding(30,0,30,0)
            }
        }
    }

    // ======================================================================================
    // Lifecycle Methods
    // ======================================================================================
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // The order matters: cachedActivity and the cached strings must be set before the setup
        // methods read them.
        super.onViewCreated(view, savedInstanceState)

        cachedActivity = activity as? MainActivity
        cacheResourceStrings()

        binding?.let { mainBinding ->

            /**
             * The radio tile is hidden
             */
            mainBinding.homeMystuffRadio.root.visibility = View.GONE

            /**
             * Setup the MY STUFF master tiles for each music AM/FM and PODCAST
             */
            setupToolbar()
            // These calls only wire views and listeners; no data is loaded until the posted block
            // below runs.
            setupHeroRecyclerView()
            setupHomeMyStuffAmFm()
            setupHomeMyStuffPodcast()
            setHomeMyStuffDiscovrTracks()
            setHomeMystuffDiscovrArtists()

            /**
             * Setup the JUMP-IN, Trending AM/FM and POD layouts
             */
            setHomeJumpinLayout()
            setTrendingAmFmLayout()
            setupHomeTrendingPodcastLayout()

            // Defer heavy operations until after first frame renders
            view.post {
                // The posted block runs after layout, by which time the view may have been
                // destroyed, so it checks both attachment and binding.
                if (isAdded && binding != null) {
                    // Listening starts only once the view exists, because onPreferenceChanged
                    // updates the trending AM/FM grid.
                    registerSharedPreferenceChangeListener()

                    // Check if data already exists from a previous visit (e.g. returning from settings)
                    if (viewModel.trendingAmFm.isEmpty()) {
                        // An empty list means nothing has been loaded for this activity yet;
                        // otherwise the view model's list is shown straight away without another
                        // load.
                        populateAmFmData()
                    } else {
                        // Data already available - populate immediately
                        amfmTrendingAdapter.initAdapter(
                            SearchModelConverter.convertToSearchDynamicModel(viewModel.trendingAmFm)
                        )
                        // Inside this branch the list is non-empty, so this always resolves to
                        // VISIBLE.
                        binding?.homeTrendingAmfm?.root?.visibility =
                            if (viewModel.trendingAmFm.isNotEmpty()) View.VISIBLE else View.GONE
                    }

                    if (viewModel.trendingPodcasts.isEmpty()) {
                        // Same reuse rule as for AM/FM: only an empty trendingPodcasts list
                        // triggers a rebuild from the catalog.
                        populatePodcastData()
                    } else {
                        podcastTrendingAdapter.initAdapter(
                            SearchModelConverter.convertPodcastToSearchDynamicModel(viewModel.trendingPodcasts)
                        )
                        binding?.homeTrendingPodcast?.root?.visibility =
                            if (viewModel.trendingPodcasts.isEmpty()) View.GONE else View.VISIBLE
                    }

                    // Runs on every view creation, unlike the trending loads, so counts and
                    // in-progress lists are refreshed each time.
                    fetchAllDatas()
                }
            }
        }
    }

    /**
     * Each helper only builds and subscribes an Rx chain that delivers on the main thread, so this
     * sequence fixes the order of subscription, not the order in which results arrive.
     */
    private fun fetchAllDatas() {
        lifecycleScope.launch(Dispatchers.IO) {
            getRadioCategoryStations()

            // Both in-progress loaders push into jumpInAdapter; each keeps the section visible
            // when the other has already filled it.
            populateStationsInProgress()
            populatePodcastsInProgress()
            getFavoriteStations()
            getFavoritedPodcasts()
            getFavoritedRadioData()
        }
    }

    /**
     * Two paths: under a maximized player no view_start is posted; otherwise the start is
     * recorded, posted and registered with the activity. Both paths open the WebSocket when the
     * boolean resource enables it.
     */
    override fun onStart() {
        super.onStart()

        val mainActivity = activity as? MainActivity
        if (mainActivity != null && !mainActivity.isPlayerMinimized()) {
            // Player maximized above this screen → skip, but flag set so onStop skips too
            Log.d("ScreenViewEvent", "[TabHomeFragment.onStart] player maximized, skip view_start/register | screen_name=tab_my_stuff")
            // Tells onStop to skip view_end, since no matching view_start was posted in this
            // lifecycle.
            skipViewEndThisLifecycle = true
            if (resources.getBoolean(R.bool.is_whats_on_websocket_enabled)) {
                startWhatsOnWebSocketConnection()
            }
            return
        }

        skipViewEndThisLifecycle = false

        // Record when this screen became visible
        screenStartTimeMs = SystemClock.elapsedRealtime()
        // The second argument of the event is true when the user is not an existing user.
        Log.d("ScreenViewEvent", "[TabHomeFragment.onStart] firing screen_view_start | screen_name=tab_my_stuff")
        // firstTimeSeen is true unless the user is an existing user
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewStart(ScreenNameValue.TAB_MY_STUFF, !AppPreferences.isExistingUser()))

        // Hands the activity the screen name, start time and this fragment; onStop later asks the
        // activity through isScreenCoveredByPlayer whether the player covered this screen.
        mainActivity?.registerCurrentScreen(ScreenNameValue.TAB_MY_STUFF, screenStartTimeMs, this)
        // Connect WebSocket for real-time "Whats Live" updates
        if(resources.getBoolean(R.bool.is_whats_on_websocket_enabled)) {
            startWhatsOnWebSocketConnection()
        }
    }

    /**
     * Called when the player uncovers the screen; it restarts the timer and clears the skip flag,
     * so view_end measures only the uncovered time. Example: uncovered at 100,000 ms and stopped
     * at 145,500 ms gives 45 seconds.
     */
    override fun onScreenUncoveredByPlayer() {
        screenStartTimeMs = SystemClock.elapsedRealtime()
        skipViewEndThisLifecycle = false
        Log.d("ScreenViewEvent", "[TabHomeFragment.onScreenUncoveredByPlayer] reset timer | screen_name=tab_my_stuff")
    }

    override fun onResume() {
        super.onResume()

        // Checks the network on IO; each API call then subscribes with its own schedulers and
        // updates the tiles on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            if(Network.IsNetworkAvailable()) {
                callApiGetLikeCount()
                callApiGetFollowedArtistCound()
            }
        }
    }

    /**
     * Unregisters first, then posts view_end only when the screen was not already ended by the
     * player and no skip was flagged. Every path closes the WebSocket.
     */
    override fun onStop() {
        super.onStop()

        (activity as? MainActivity)?.unregisterCurrentScreen(this)

        val mainActivity = activity as? MainActivity
        // If screen was already ended when the player was maximized, skip
        if (mainActivity?.isScreenCoveredByPlayer(this) == true) {
            Log.d("ScreenViewEvent", "[TabHomeFragment.onStop] skip view_end (screen already ended when player maximized) | screen_name=tab_my_stuff")
            stopWhatsOnWebSocketConnection()
            return
        }

        if (!skipViewEndThisLifecycle) {
            // Integer division drops partial seconds, so 59,999 ms is reported as 59.
            val durationSeconds = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
            Log.d("ScreenViewEvent", "[TabHomeFragment.onStop] firing screen_view_end | screen_name=tab_my_stuff | duration_seconds=$durationSeconds")
            EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewEnd(ScreenNameValue.TAB_MY_STUFF, durationSeconds))
        } else {
            Log.d("ScreenViewEvent", "[TabHomeFragment.onStop] skip view_end (skipViewEndThisLifecycle) | screen_name=tab_my_stuff")
        }
        // Disconnect WebSocket when fragment is not visible
        stopWhatsOnWebSocketConnection()
    }

    // ======================================================================================
    // Utility Methods
    // ======================================================================================
    /**
     * Disables change animations on a RecyclerView, so updated items change instantly
     * without a fade-out/fade-in effect. Insert/remove animations are not affected.
     *
     * @param recyclerView The RecyclerView to disable change animations on
     */
    private fun disableChangeAnimations(recyclerView: RecyclerView) {
        // Replaces the default animator with one that skips change animations; add, remove and
        // move animations still run.
        recyclerView.itemAnimator = DefaultItemAnimator().apply {
            supportsChangeAnimations = false
        }
    }

    /**
     * Handles indexes 1 to 4 only; any other value does nothing. Index 2's dialog callback
     * switches the activity to its podcast section.
     */
    private fun heroOnClick(pos: Int) {
        when (pos) {
            1 -> {
                UtilityHelper.showWhatDiscoverDialog(requireActivity())
            }
            2 -> {
                UtilityHelper.showEnhancedPodcastDialog(requireActivity()) {
                    activity?.let { (it as MainActivity).moveToPodcast() }
                }
            }
            3 -> {
                UtilityHelper.showWhatDiscoverDialog(requireActivity(), 3)
            }
            4 -> {
                UtilityHelper.showWhatDiscoverDialog(requireActivity(), 4)
            }
        }
    }

    /**
     * Public entry point that reruns the database and count loads; the trending grids are not
     * rebuilt here.
     */
    fun refreshData() {
        Timber.tag("TabHomeFragment").d("refreshData called")
        fetchAllDatas()
    }

    /**
     * Keeps catalog sections whose podcastTitle contains "Top Podcasts" (case-sensitive) and
     * flattens their add-on shows, with a null list counted as empty. Example: a "Top Podcasts
     * News" section with 3 shows and a "Comedy" section with 5 shows give 3 trending items.
     */
    private fun populatePodcastData() {
        /**
         * Builds the trending podcasts from the shows of the catalog's "Top Podcasts" sections
         */
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.catalog.let { data ->
                val trendingPodcasts = data
                    .filter { it.podcastTitle.contains("Top Podcasts") }
                    .flatMap { it.sectionShowsAddOn ?: emptyList() }

                // Written on the IO thread before switching to Main, so the UI reads the finished
                // list.
                viewModel.trendingPodcasts = trendingPodcasts

                withContext(Dispatchers.Main) {
                    podcastTrendingAdapter.initAdapter(
                        SearchModelConverter.convertPodcastToSearchDynamicModel(viewModel.trendingPodcasts)
                    )
                    binding?.homeTrendingPodcast?.root?.visibility =
                        if (viewModel.trendingPodcasts.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Reads the stored station list, converts it and keeps the dynamic-home stations. The database
     * fallback is used only when conversion gives no stations at all; if stations exist but none
     * match, the trending list becomes empty and the section is hidden.
     */
    private fun populateAmFmData() {
        /**
         * Takes all stations locally from the SharePreference, converts them then gets the AM and FM stations
         * and populates them across the UI; falls back to the database when none are stored
         */
        lifecycleScope.launch(Dispatchers.IO) {
            val stations = AppPreferences.GetStations()
            val stationModels = modelConverter.convertStationResponse(stations)

            if(stationModels.isNotEmpty()) {
                // Filtering runs on IO because makeAmFmTrendingStations parses the stored
                // dynamic-home string.
                viewModel.trendingAmFm = makeAmFmTrendingStations(stationModels)
                withContext(Dispatchers.Main) {
                    amfmTrendingAdapter.initAdapter(
                        SearchModelConverter.convertToSearchDynamicModel(viewModel.trendingAmFm)
                    )
                    binding?.homeTrendingAmfm?.root?.visibility =
                        if (viewModel.trendingAmFm.isNotEmpty()) View.VISIBLE else View.GONE
                }
            } else {
                // Called from the IO coroutine; the database chain sets its own schedulers, so no
                // thread switch is needed here.
                populateAmFmDataFromDatabase()
            }
        }
    }

    /**
     * Subscribes to all stations in the database, filters each emission on the io scheduler, and
     * sets the AM/FM section's visibility on the main thread.
     */
    private fun populateAmFmDataFromDatabase() {
        val activity = activity ?: return
        val disposable = viewModel
            .getAllStations(AppDatabase.getDatabase(activity.applicationContext))
            .subscribeOn(Schedulers.io())
            .map { makeAmFmTrendingStations(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { stations ->
                    if (stations != null) {
                        // An empty emission keeps the earlier trending list, and visibility then
                        // follows that kept list.
                        if(stations.isNotEmpty()) {
                            viewModel.trendingAmFm = stations
                            amfmTrendingAdapter.initAdapter(SearchModelConverter.convertToSearchDynamicModel(viewModel.trendingAmFm))
                        }
                        binding?.homeTrendingAmfm?.root?.visibility = if(viewModel.trendingAmFm.isNotEmpty()) View.VISIBLE else View.GONE
                    } else {
                        // A null emission or any error hides the section.
                        binding?.homeTrendingAmfm?.root?.visibility = View.GONE
                    }
                },
                { error ->
                    Timber.d("Error: ${error.localizedMessage}")
                    binding?.homeTrendingAmfm?.root?.visibility = View.GONE
                }
            )
        // Added to the fragment's composite so onDestroyView clears it along with the other
        // subscriptions.
        disposable.addTo(this.disposable)
    }

    // Keeps the stations whose id is the first station id of a dynamic home category
    private fun makeAmFmTrendingStations(stations: List<StationModel>) : List<StationModel> {
        // If the stored dynamic-home string does not parse to a response, no ids are collected and
        // the result is empty.
        val dynamicHomeResponse = assetLoader.convertStringToDynamicHome(AppPreferences.readDynamicHomeStr())
        val trendingStationsIds = arrayListOf<String>()

        // Only the first station of each non-empty category counts, so each category adds at most
        // one id.
        dynamicHomeResponse?.listOfHomeItemsCategories?.map { cateory ->
            if(!cateory.stations.isNullOrEmpty()) {
                trendingStationsIds.add(cateory.stations.first().id)
            }
        }
        // Ids that are not integers are dropped and duplicates collapse. Example: first ids "12",
        // "abc", "12" give {12}, so only stations with id 12 are kept, in the order of the input
        // list.
        val uniqueStationIds = trendingStationsIds.mapNotNull { it.toIntOrNull() }.toSet()
        return stations.filter { it.id in uniqueStationIds }
    }

    /**
     * Each emission of bookmarked stations replaces viewModel.favAmFm, the tile count, and the
     * pill title, which switches to my_radio_station once the count is above zero.
     */
    private fun getFavoriteStations() {
        val activity = activity ?: return
        val disposable = viewModel
            .getStationsStateBookmarked(AppDatabase.getDatabase(activity.applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { stations ->
                    viewModel.favAmFm = stations
                    val stationsFavoritedCount = stations.size
                    binding?.homeMystuffAmfm?.itemMyStuffFollowedCount?.text = resources.getString(R.string.home_mystuff_followed, "$stationsFavoritedCount").lowercase()
                    binding?.homeMystuffAmfm?.itemMyStuffPillTitle?.text = if(stationsFavoritedCount > 0)
                        resources.getString(R.string.my_radio_station) else resources.getString(R.string.home_mystuff_explore_radio)
                },
                { error ->
                    Timber.d("Error: ${error.localizedMessage}")
                }
            )
        disposable.addTo(this.disposable)
    }

    /**
     * Streams stations in progress since the 30-day cutoff into the jump-back-in grid. The section
     * stays visible if either this list or the adapter already has items. "See all" appears when
     * the adapter holds 5 or more items after the update.
     */
    private fun populateStationsInProgress() {
        val activity = activity ?: return
        val disposable = viewModel
            .getStationsStateInProgress(AppDatabase.getDatabase(activity.applicationContext), last30Days)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { stations ->
                    if (!stations.isNullOrEmpty() || jumpInAdapter.currentList.isNotEmpty()) {
                        binding?.homeJumpinLayout?.root?.visibility = View.VISIBLE
                        val stationModels = SearchModelConverter.convertStationWithStateToSearchDynamicModel(stations)
                        jumpInAdapter.updateAdapter(stationModels)
                        binding?.homeJumpinLayout?.itemHomeSeeAll?.visibility = if(jumpInAdapter.itemCount >= 5) View.VISIBLE else View.GONE
                    } else {
                        binding?.homeJumpinLayout?.root?.visibility = View.GONE
                    }
                },
                { error ->
                    Timber.d("Error: ${error.localizedMessage}")
                }
            )
        disposable.addTo(this.disposable)
    }

    /**
     * Must be called off the main thread. It plays directly when the station has no current
     * program, or when news is enabled, the station has the news format and the activity's main
     * station is not news. Otherwise it looks up saved catch-up progress.
     */
    private suspend fun playJumpInStation(station: StationModel, activity: MainActivity, fragment: Fragment) {
        if(station.stationCurrentProgram == null || (AppPreferences.GetShowStationNews() && station.isSupportedFormatType(
                AppConstants.STATION_FORMAT_TYPES_NEWS) && !activity.isMainStationFormatTypeNews(station))) {
            withContext(Dispatchers.Main) {
                activity.play(station)
            }
            return
        }

        var resume = false
        // A matching catch-up row has its dateUpdated set to now and is written back before
        // playback resumes from it.
        val stationModel = AppDatabase.getDatabase(activity.applicationContext)
            .stationDao()
            .findCatchupInProgress(station.id, station.idProd!!)
        if(stationModel != null) {
            stationModel.dateUpdated = System.currentTimeMillis()
            AppDatabase.getDatabase(activity.applicationContext).stationDao().update(stationModel)
            resume = true
        }

        withContext(Dispatchers.Main) {
            // The database work can outlast the fragment, so playback is skipped if it has been
            // detached by the time control returns to Main.
            if(!fragment.isAdded) {
                return@withContext
            }
            if(resume && stationModel != null) {
                // Copies the saved progress onto the station before playWithResume.
                station.progress = stationModel.progress
            }
            if(resume) {
                activity.playWithResume(station)
            } else {
                activity.play(station)
            }
        }
    }

    /**
     * Each emission replaces viewModel.favPodcasts and the podcast tile; the pill reads
     * home_mystuff_podcasts when at least one podcast is favourited, otherwise the explore text.
     */
    private fun getFavoritedPodcasts() {
        val activity = activity ?: return
        val disposable = viewModel.getFavPodcasts(AppDatabase.getDatabase(activity.applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { podcasts ->
                    viewModel.favPodcasts = podcasts
                    val podcastsFavoritedCount = podcasts.size
                    binding?.homeMystuffPodcast?.itemMyStuffFollowedCount?.text =  resources.getString(R.string.home_mystuff_followed, "$podcastsFavoritedCount").lowercase()
                    binding?.homeMystuffPodcast?.itemMyStuffPillTitle?.text = if(podcastsFavoritedCount > 0)
                        resources.getString(R.string.home_mystuff_podcasts) else resources.getString(R.string.home_mystuff_explore_podcasts)
                },
                { error ->
                    Timber.d("Error: ${error.localizedMessage}")
                }
            )
        disposable.addTo(this.disposable)
    }

    /**
     * Same visibility and "see all" rules as populateStationsInProgress, using podcasts updated
     * since the same 30-day cutoff.
     */
    private fun populatePodcastsInProgress() {
        val activity = activity ?: return
        val disposable = viewModel
            .getPodcastsInProgress(AppDatabase.getDatabase(activity.applicationContext), last30Days)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { podcasts ->
                    if (!podcasts.isNullOrEmpty() || jumpInAdapter.currentList.isNotEmpty()) {
                        binding?.homeJumpinLayout?.root?.visibility = View.VISIBLE
                        val podcastsResponse = SearchModelConverter.convertPodcastModelToSearchDynamicModel(podcasts)
                        jumpInAdapter.updateAdapter(podcastsResponse)
                        binding?.homeJumpinLayout?.itemHomeSeeAll?.visibility = if(jumpInAdapter.itemCount >= 5) View.VISIBLE else View.GONE
                    } else {
                        binding?.homeJumpinLayout?.root?.visibility = View.GONE
                    }
                },
                { error ->
                    Timber.d("Error: ${error.localizedMessage}")
                }
            )
        disposable.addTo(this.disposable)
    }

    /**
     * Zip pairs the nth emission of each query and emits only when both have produced one. The
     * combiner does the work, so the subscriber's success callback is empty.
     */
    private fun getFavoritedRadioData() {
        val activity = activity ?: return
        val disposable = Flowable.zip(
            viewModel.getFavRadioCasts(AppDatabase.getDatabase(activity.applicationContext))
                .observeOn(AndroidSchedulers.mainThread()),
            viewModel.getFavRadioStations(AppDatabase.getDatabase(activity.applicationContext))
                .observeOn(AndroidSchedulers.mainThread()),
            { musicCasts, musicStations ->
                viewModel.favMusicCasts = musicCasts
                viewModel.favMusicStations = musicStations
                val count = musicCasts.size + musicStations.size
                // Count is the sum of both lists, for example 2 casts and 3 stations give "5". It
                // is written to the radio tile, which onViewCreated hides.
                binding?.homeMystuffRadio?.itemMyStuffFollowedCount?.text =  resources.getString(R.string.home_mystuff_followed, "$count").lowercase()
            }
        ).subscribe(
            {},
            { error ->
                Timber.d("Error: ${error.localizedMessage}")
            }
        )
        disposable.addTo(this.disposable)
    }

    /**
     * Observes only the "stations" key; a null context leaves the observer unset.
     */
    private fun registerSharedPreferenceChangeListener() {
        val ctx = context ?: return
        val keys = setOf("stations")
        preferenceChangeObserver = PreferenceChangeObserver(ctx, keys, this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        preferenceChangeObserver?.unregisterListener()
    }

    /**
     * Rebuilds the trending AM/FM grid whenever the stored station list changes.
     */
    override fun onPreferenceChanged(key: String, newValue: String) {
        if (key == "stations") {
            populateAmFmData()
        }
    }

    /**
     * Starts the WebSocket connection to the WhatsOn Live endpoint.
     * Receives real-time updates about what's playing on all stations.
     * Connection follows the fragment lifecycle:
     * - Starts in onStart() when fragment becomes visible
     * - Stops in onStop() when fragment becomes hidden
     */
    private fun startWhatsOnWebSocketConnection() {
        // A new manager is created and connected on every start; stopWhatsOnWebSocketConnection
        // disconnects the current one.
        webSocketManager = WebSocketManager("ws://stream.example/whatson/live")
        webSocketManager?.connect()

        // Each message is parsed with Gson; a message that fails to parse is logged and skipped
        // without ending the subscription, and stream errors are only logged.
        webSocketManager?.webSocketObservable?.subscribe(
            { message ->
                try {
                    val whatsOnLive = gson.fromJson(message, WhatsOnLive::class.java)
                    handleWhatsOnWebSocketMessage(whatsOnLive)
                } catch (e: Exception) {
                    Timber.e(e, "Failed to parse WebSocket message")
                }
            },
            { error ->
                Timber.e(error, "WebSocket error occurred")
            }
        )?.addTo(wsDisposable)
    }

    /**
     * Handles incoming WebSocket messages and updates the UI in real-time.
     *
     * 1. Saves the WhatsOnLive to the shared list of latest values
     * 2. Passes it to jumpInAdapter.updateWhatsOnLive() on the UI thread
     *
     * @param whatsOnLive The what's on live data received from WebSocket
     */
    private fun handleWhatsOnWebSocketMessage(whatsOnLive: WhatsOnLive) {
        // The shared store is updated even when the view is gone; the grid update is posted to the
        // RecyclerView's thread only while a binding exists.
        WhatsOnLive.addOrUpdateWhatsOnLive(whatsOnLive)

        binding?.homeJumpinLayout?.itemHomeRecyclerview?.post {
            jumpInAdapter.updateWhatsOnLive(whatsOnLive)
        }
    }

    /**
     * Stops the WebSocket connection.
     * Called from onStop() when fragment becomes hidden.
     */
    private fun stopWhatsOnWebSocketConnection() {
        // Clears rather than disposes wsDisposable, so the next onStart can add a new
        // subscription.
        webSocketManager?.disconnect()
        wsDisposable.clear()
    }

    // ======================================================================================
    // Lifecycle Cleanup
    // ======================================================================================
    override fun onDestroy() {
        // Disposes the composite once the fragment itself is destroyed.
        super.onDestroy()
        disposable.dispose()
    }

    override fun onDestroyView() {
        // Releases the cached activity and strings, clears subscriptions, unregisters the
        // preference observer and detaches adapters while binding is still set; super runs last.
        cachedActivity = null
        cachedNavHomeSentence = null
        cachedAmFmTab = null
        cachedPodcastTab = null
        cachedHomeMystuffFollowed = null
        cachedHomeMystuffExploreRadio = null
        cachedHomeMystuffExplorePodcasts = null
        cachedHomeMystuffAmfm = null
        cachedHomeMystuffPodcasts = null
        cachedHomeJumpin = null
        cachedDiscovrTracks = null
        cachedLikedTracks = null
        cachedDiscovrArtists = null
        cachedFollowedArtists = null
        cachedHomeMystuffLiked = null
        cachedHomeTrending = null

        disposable.clear()
        unregisterSharedPreferenceChangeListener()
        clearAdapters()
        binding = null
        super.onDestroyView()
    }


    /**
     * A result code of -1 counts as success and shows likedCount, for example 7 gives
     * home_mystuff_liked formatted with "7". Any other code or an error shows "0" and an alert
     * with the message.
     */
    fun callApiGetLikeCount() {
        val activity = activity ?: return
        disposable.add(
            (activity as BaseActivity).authNetworkClient.getLikeCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val code = result?.code
                    if (result != null && code != null && code == -1) {
                        // Stringifies the count only when present, so a missing likedCount falls
                        // through to the "0" branch.
                        val likeCout = if(result.data?.likedCount != null) result.data?.likedCount.toString() else null
                        if (likeCout != null) {
                            binding?.homeMystuffDiscovrTracks?.itemMyStuffFollowedCount?.text = resources.getString(R.string.home_mystuff_liked, likeCout)
                        } else {
                            binding?.homeMystuffDiscovrTracks?.itemMyStuffFollowedCount?.text = resources.getString(R.string.home_mystuff_liked, "0")
                        }
                    } else {
                        binding?.homeMystuffDiscovrTracks?.itemMyStuffFollowedCount?.text =  resources.getString(R.string.home_mystuff_liked, "0")
                        AppAlertDialog.show(activity, result?.message ?: "")
                    }
                }, { error ->
                    binding?.homeMystuffDiscovrTracks?.itemMyStuffFollowedCount?.text =  resources.getString(R.string.home_mystuff_liked, "0")
                    AppAlertDialog.show(activity, error.localizedMessage ?: "")
                })
        )
    }

    /**
     * Follows the same rules as callApiGetLikeCount for the followed-artists tile, with the text
     * lowercased to match the other follow counts.
     */
    fun callApiGetFollowedArtistCound() {
        val activity = activity ?: return

        val observable = (activity as BaseActivity).authNetworkClient.getFollowArtistCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(
            { result ->
                val code = result?.code
                // Only code -1 is treated as success; anything else resets the tile to zero and
                // shows the server message.
                if (result != null && code != null && code == -1) {

                    val followedCount = if(result.data?.followerCount != null) result.data?.followerCount.toString() else null
                    if (followedCount != null) {
                        binding?.homeMystuffDiscovrArtists?.itemMyStuffFollowedCount?.text = resources.getString(R.string.home_mystuff_followed, followedCount).lowercase()
                    } else {
                        binding?.homeMystuffDiscovrArtists?.itemMyStuffFollowedCount?.text =  resources.getString(R.string.home_mystuff_followed, "0").lowercase()
                    }
                } else {
                    binding?.homeMystuffDiscovrArtists?.itemMyStuffFollowedCount?.text =  resources.getString(R.string.home_mystuff_followed, "0").lowercase()
                    AppAlertDialog.show(activity, result?.message ?: "")
                }
            },
            { error ->
                binding?.homeMystuffDiscovrArtists?.itemMyStuffFollowedCount?.text =  resources.getString(R.string.home_mystuff_followed, "0").lowercase()
                AppAlertDialog.show(activity, error.localizedMessage ?: "")
            }
        ).addTo(disposable)
    }

    /**
     * Skips the query once categories have been fetched and are non-empty. Otherwise it reads all
     * stations once and builds one RadioCategoryItem per distinct stationFormatId, taking the name
     * from the first station in each group and using the id's hashCode as the item id.
     */
    private fun getRadioCategoryStations() {
        if (viewModel.isRadioCategoryFetched && viewModel.radioCategoryItems.isNotEmpty()) {
            return
        }
        context?.let { ctx ->
            AppDatabase.getDatabase(ctx.applicationContext)
                .stationDao()
                .readAllStationsOnce()
                .subscribeOn(Schedulers.io())
                .map { stations ->
                    stations.groupBy { it.stationFormatId }
                        .map { (formatId, stationList) ->
                            RadioCategoryItem(
                                formatId.hashCode(),
                                stationList.first().stationFormat,
                                formatId
                            )
                        }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ radioCategoryItems ->
                    viewModel.updateAllStationList(radioCategoryItems)
                }, {
                })
                .addTo(disposable)
        }
    }

    /**
     * Clears all adapters and their click listeners to prevent memory leaks.
     * Called from onDestroyView() when binding is about to be nulled.
     */
    private fun clearAdapters() {
        // Removes the click callbacks that capture this fragment, since the adapters live longer
        // than the view.
        amfmTrendingAdapter.setOnItemClicked(null)
        podcastTrendingAdapter.setOnItemClicked(null)
        heroAdapter.setOnItemClicked(null)
        jumpInAdapter.setOnItemClicked(null)

        // Clear adapters from RecyclerViews before their views are destroyed
        binding?.apply {
            // Detaches each adapter from its RecyclerView before the binding is nulled.
            homeHeroRecyclerview.adapter = null
            homeJumpinLayout.itemHomeRecyclerview.adapter = null
            homeTrendingAmfm.itemHomeRecyclerview.adapter = null
            homeTrendingPodcast.itemHomeRecyclerview.adapter = null
        }
    }
}
