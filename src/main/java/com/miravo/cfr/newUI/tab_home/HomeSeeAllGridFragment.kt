/*
 * Shows a two-column grid of search-style items, taken from ViewAllRepository by an argument key
 * or, when the live-podcast flag is set, loaded from the user's favourite podcasts in the local
 * database. A search bar filters the adapter on each text change. Item taps are routed by filterId
 * either to podcast or music-cast navigation or to playback through MainActivity. onStart and
 * onStop post paired screen-view analytics events, skipping them while the player is maximized and
 * coordinating with MainActivity's screen registration. They also open and close a socket feed
 * whose messages update a shared cache and the grid, while database subscriptions live in a
 * separate composite that is disposed only in onDestroy.
 */
package com.miravo.cfr.newUI.tab_home

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.ScreenViewTrackable
import com.miravo.cfr.databinding.FragmentHomeSeeallBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchFragment
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.ViewGridAllAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.network.WebSocketManager
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class HomeSeeAllGridFragment : Fragment(), TextView.OnEditorActionListener, ScreenViewTrackable {
    /**
     * Elapsed-realtime start of the current visible period; onStop subtracts it and divides by
     * 1000, so 90500 ms yields 90 seconds because the remainder is dropped.
     */
    private var screenStartTimeMs: Long = 0
    /**
     * Set in onStart when the player covers the screen and no view-start was posted, so that
     * onStop posts no unmatched view-end; onScreenUncoveredByPlayer clears it.
     */
    private var skipViewEndThisLifecycle = false
    companion object {
        /**
         * Argument keys read in onCreateView: LIVE_PODCAST_LIST holds a Boolean and the other two
         * hold Strings.
         */
        const val LIVE_PODCAST_LIST = "item_id_key"
        const val TITLE_KEY = "title"
        const val ITEMS_KEY = "items_key"
    }
    lateinit var viewModel: HomeSeeAllViewModel
    lateinit var binding: FragmentHomeSeeallBinding
    lateinit var mainAdapter: ViewGridAllAdapter
    private var livePodcast = false
    var title = ""
    /**
     * Empty until onCreateView; its size decides whether the search bar is shown.
     */
    var items : List<SearchDynamicModel> = listOf()
    private val disposable = CompositeDisposable()
    /**
     * Kept apart from disposable because it is cleared on every onStop and reused on the next
     * onStart; clear, unlike dispose, leaves the composite usable.
     */
    private val socketDisposable = CompositeDisposable()
    private var webSocketManager: WebSocketManager? = null
    private val TAG = "HomeSeeAllFragment"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.tag(TAG).d("Called")

        binding = FragmentHomeSeeallBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(HomeSeeAllViewModel::class.java)
        mainAdapter = ViewGridAllAdapter()

        // Missing arguments fall back to an empty title, a false flag and an empty key.
        title = arguments?.getString(TITLE_KEY).orEmpty()
        livePodcast = arguments?.getBoolean(LIVE_PODCAST_LIST) ?: false
        val key = arguments?.getString(ITEMS_KEY).orEmpty()
        // The bundle carries only a key, so ViewAllRepository must already hold the list under
        // that key when this view is created.
        items = ViewAllRepository.getItems(key)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbarBack.setOnClickListener {
            findNavController().popBackStack()
        }
        binding.toolbarTitle.text = title

        binding.homeSeeallSearchBar.run {
            // With fewer than five items the whole search bar is hidden. The count comes from the
            // repository list even in live-podcast mode, where the grid is filled later from the
            // database.
            if (items.size < 5) root.visibility = View.GONE
            searchInputField.hint = resources.getString(R.string.search_hint, title)
            searchInputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    if (s != null){
                        val searchKeyword = s.toString().trim()
                        // Whitespace-only input trims to empty and restores the full list instead
                        // of filtering.
                        if (searchKeyword.isNotEmpty()){
                            mainAdapter.filterAdapter(searchKeyword)
                        }else{
                            mainAdapter.resetAdapter()
                        }
                    }
                }
            })
            // The fragment itself handles editor actions; onEditorAction reacts only to the search
            // action.
            searchInputField.setOnEditorActionListener(this@HomeSeeAllGridFragment)
        }


        binding.viewAllRecyclerview.run {
            adapter = mainAdapter
            // Turns off change animations, so item updates such as those from the socket feed
            // redraw in place instead of cross-fading.
            disableChangeAnimations(this)
            layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            // In live-podcast mode the adapter stays empty here until the database subscription
            // below fills it.
            if (livePodcast.not()) mainAdapter.initAdapter(items.toMutableList())
            mainAdapter.setOnItemClicked {
                // PODCAST and MUSIC_CAST items navigate with a converted parcelable under a fixed
                // key; MUSIC_STATION and all other items go to playback through MainActivity.
                if (it.filterId == SearchFragment.PODCAST){
                    val bundle = Bundle().apply { putParcelable("podcast_key", SearchModelConverter.convertToPodcastModel(it)) }
                    findNavController().navigate(R.id.action_homeSeeAllGridFragment_to_podcastshow, bundle)
                } else if (it.filterId == SearchFragment.MUSIC_CAST) {
                    val bundle = Bundle().apply {
                        putParcelable("music_cast_key", SearchModelConverter.convertToMusicCast(it))
                    }
                    findNavController().navigate(R.id.action_home_seeall_to_radioshow, bundle)
                }else if (it.filterId == SearchFragment.MUSIC_STATION) {
                    // If this station's URL is already playing, the player is only expanded rather
                    // than playback being restarted.
                    if ((requireActivity() as MainActivity).isPlayingMusicStation(it.url)) {
                        (this@run.context as MainActivity).maximizePlayer(true)
                    }else{
                        val musicStationModel = SearchModelConverter.convertToMusicStation(it)
                        (this@run.context as MainActivity).play(musicStationModel)
                    }
                } else {
                    val station = SearchModelConverter.convertToStationModel(it)
                    // Chooses between re-selecting the stored current station and switching to a
                    // different one by comparing the stored value with this feed code.
                    if(AppPreferences.GetCurrentStation() !=null && AppPreferences.GetCurrentStation() == station.feedCode){
                        // Already on this station.
                        if ((this@HomeSeeAllGridFragment.binding.root.context as MainActivity).isPlayingStation(station.feedCode)){
                            (this@HomeSeeAllGridFragment.binding.root.context as MainActivity).maximizePlayer(true)
                        } else {

                            // canPlayStation receives the allowed countries joined into one string
                            // (empty when null) and a callback that plays the station. When it
                            // returns true, the station is also played directly here; otherwise a
                            // location-denied dialog is shown with the station name.
                            if ((this@HomeSeeAllGridFragment.binding.root.context as MainActivity).canPlayStation(allowedCountry = station.allowedCountries?.joinToString() ?: "", feedCode = station.feedCode) {
                                    (this@HomeSeeAllGridFragment.binding.root.context as MainActivity).play(station, EntryPointValue.RADIO_TAB)
                                }) {
                                (this@HomeSeeAllGridFragment.binding.root.context as MainActivity).play(station, EntryPointValue.RADIO_TAB)
                            } else {
                                (this@HomeSeeAllGridFragment.binding.root.context as MainActivity).displayLocationDeniedDialog(station.name)
                            }
                        }
                    }else {

                        // Unlike the same-station branch, this one stores the new feed code as the
                        // current station before playing, both in the callback and on the direct
                        // path.
                        if ((this@HomeSeeAllGridFragment.binding.root.context as MainActivity).canPlayStation(allowedCountry = station.allowedCountries?.joinToString() ?: "", feedCode = station.feedCode) {
                                AppPreferences.SetCurrentStation(station.feedCode)
                                (this@HomeSeeAllGridFragment.binding.root.context as MainActivity).play(station, EntryPointValue.RADIO_TAB)
                            }) {
                            AppPreferences.SetCurrentStation(station.feedCode)
                            (this@HomeSeeAllGridFragment.binding.root.context as MainActivity).play(station, EntryPointValue.RADIO_TAB)
                        } else {
                            (this@HomeSeeAllGridFragment.binding.root.context as MainActivity).displayLocationDeniedDialog(station.name)
                        }
                    }
                }

            }
        }

        if (livePodcast){
            // The query runs on the io scheduler and delivers results on the main thread, where
            // they are converted and loaded into the adapter. Errors are only logged, which leaves
            // the grid empty.
            viewModel.getFavPodcasts(AppDatabase.getDatabase(requireActivity().applicationContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // on success
                        mainAdapter.initAdapter(SearchModelConverter.convertPodcastModelToSearchDynamicModel(it).toMutableList())
                    },{
                        //on error
                        Timber.d("Error: ${it.localizedMessage}")
                    }
                ).addTo(disposable)
        }
    }

    override fun onStart() {
        super.onStart()
        screenStartTimeMs = SystemClock.elapsedRealtime()
        val mainActivity = activity as? MainActivity
        // When the activity is not a MainActivity, mainActivity is null and the else branch runs:
        // the view-start is still posted, but registration is skipped by the safe call.
        if (mainActivity != null && !mainActivity.isPlayerMinimized()) {
            Log.d("ScreenViewEvent", "[HomeSeeAllGridFragment.onStart] player maximized, skip view_start/register | screen_name=podcast_category_list")
            skipViewEndThisLifecycle = true
        } else {
            skipViewEndThisLifecycle = false
            screenStartTimeMs = SystemClock.elapsedRealtime()
            Log.d("ScreenViewEvent", "[HomeSeeAllGridFragment.onStart] firing screen_view_start | screen_name=podcast_category_list")
            // isNewUser is simply the inverse of AppPreferences.isExistingUser.
            EventManager.eventModel.postFaidrEvent(payload = FaidrEventPayload.ScreenViewStart(screenName = ScreenNameValue.PODCAST_CATEGORY_LIST, isNewUser = !AppPreferences.isExistingUser()))
            mainActivity?.registerCurrentScreen(ScreenNameValue.PODCAST_CATEGORY_LIST, screenStartTimeMs, this)
        }
        // The live socket feed runs only when this boolean resource is true; otherwise no socket
        // or subscription is created.
        if (resources.getBoolean(R.bool.is_whats_on_websocket_enabled)) {
            startWhatsOnWebSocketConnection()
        }
    }

    override fun onScreenUncoveredByPlayer() {
        // Restarting the timer here means the later view-end duration counts only the time since
        // the player stopped covering the screen.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        skipViewEndThisLifecycle = false
        Log.d("ScreenViewEvent", "[HomeSeeAllGridFragment.onScreenUncoveredByPlayer] reset timer | screen_name=podcast_category_list")
    }

    override fun onStop() {
        super.onStop()
        val duration = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000L
        val mainActivity = activity as? MainActivity
        // The screen is unregistered first, then MainActivity is asked whether the player covers
        // it; in that case, as the log states, the view-end was already sent, so only the socket
        // is closed.
        mainActivity?.unregisterCurrentScreen(this)
        if (mainActivity?.isScreenCoveredByPlayer(this) == true) {
            Log.d("ScreenViewEvent", "[HomeSeeAllGridFragment.onStop] skip view_end (screen already ended when player maximized) | screen_name=podcast_category_list")
            stopWhatsOnWebSocketConnection()
            return
        }
        if (!skipViewEndThisLifecycle) {
            // Measured fresh at this point; for example, a start at 10000 ms and a stop at 25999
            // ms give (15999 / 1000) = 15 seconds.
            val durationFinal = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000L
            Log.d("ScreenViewEvent", "[HomeSeeAllGridFragment.onStop] firing screen_view_end | screen_name=podcast_category_list | duration_seconds=$durationFinal")
            EventManager.eventModel.postFaidrEvent(payload = FaidrEventPayload.ScreenViewEnd(screenName = ScreenNameValue.PODCAST_CATEGORY_LIST, durationSeconds = durationFinal))
        } else {
            Log.d("ScreenViewEvent", "[HomeSeeAllGridFragment.onStop] skip view_end (skipViewEndThisLifecycle) | screen_name=podcast_category_list")
        }
        stopWhatsOnWebSocketConnection()
    }

    private fun disableChangeAnimations(recyclerView: RecyclerView) {
        val defaultItemAnimator = DefaultItemAnimator().apply {
            supportsChangeAnimations = false
        }
        recyclerView.itemAnimator = defaultItemAnimator
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The search key only hides the keyboard and consumes the event, because filtering already
        // happens on every keystroke. Any other action returns false so the default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            v?.let { UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root) }
            return true
        }
        return false
    }

    /**
     * Start WebSocket connection to receive WHATSONLive updates
     */
    private fun startWhatsOnWebSocketConnection() {
        // A new manager is created on every onStart, and onStop disconnects it. Its subscription
        // sits in socketDisposable, which onStop clears.
        webSocketManager = WebSocketManager("ws://stream.radio.example/whatson/live").apply {
            // Connects before subscribing to webSocketObservable, and the subscription has no
            // observeOn, so messages may arrive off the main thread.
            connect()

            webSocketObservable
                .subscribe(
                    { jsonString ->
                        try {
                            // Each message is parsed with a new Gson instance; malformed JSON is
                            // caught and logged so that one bad message does not end the
                            // subscription.
                            val whatsOnLive: WhatsOnLive =
                                Gson().fromJson(jsonString, WhatsOnLive::class.java)
                            handleWhatsOnWebSocketMessage(whatsOnLive)
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to parse WebSocket message")
                        }
                    },
                    { error ->
                        Timber.e(error, "WebSocket error occurred")
                    }
                )
                .addTo(socketDisposable)
        }
    }

    /**
     * Handle incoming WHATSONLive data from WebSocket
     * Updates both static cache and adapter
     */
    private fun handleWhatsOnWebSocketMessage(whatsOnLive: WhatsOnLive) {
        // Add or update in static cache
        WhatsOnLive.addOrUpdateWhatsOnLive(whatsOnLive)

        // Post to main thread to update adapter UI
        binding.viewAllRecyclerview.post {
            // Posting through the RecyclerView moves the adapter update onto the main thread,
            // whichever thread delivered the socket message.
            mainAdapter.updateWhatsOnLive(whatsOnLive)
        }
    }

    /**
     * Stop WebSocket connection when fragment is stopped
     */
    private fun stopWhatsOnWebSocketConnection() {
        // Clearing first detaches the handler so that no message reaches the adapter while the
        // manager disconnects; the composite stays reusable for the next onStart.
        socketDisposable.clear()
        webSocketManager?.disconnect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed in onDestroy, so subscriptions made in onViewCreated stay attached until then.
        disposable.dispose()
    }
}
