/*
 * Shows a titled list of mixed audio items (podcasts, music casts, music stations and radio
 * stations) passed in through fragment arguments, lets the user filter it in place, and routes a
 * tap either to a detail screen or to playback in the host activity. onCreateView reads the
 * arguments and creates the view model and adapter, and onViewCreated then wires the search bar,
 * the list and the click routing. In live-podcast mode the argument list is not shown; favourite
 * podcasts are loaded from the database instead. onStart and onStop bracket a screen-view
 * analytics pair and, when a resource flag allows, a live socket whose messages update list rows.
 * onDestroy disposes every Rx subscription.
 */
package com.miravo.cfr.newUI.tab_home

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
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
import androidx.recyclerview.widget.RecyclerView

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentHomeSeeallBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchFragment
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.ViewAllAdapter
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

/**
 * The fragment is its own editor-action listener, so the keyboard's search key is handled in
 * onEditorAction.
 */
class HomeSeeAllFragment : Fragment(), TextView.OnEditorActionListener {

    /**
     * The three lateinit fields are set in onCreateView. Touching them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentHomeSeeallBinding
    lateinit var viewModel: HomeSeeAllViewModel
    lateinit var mainAdapter: ViewAllAdapter

    /**
     * Decoded by ViewAllRepository from the ITEMS_KEY argument string, and empty until
     * onCreateView runs.
     */
    var items: List<SearchDynamicModel> = listOf()
    var title: String = ""
    /**
     * When true, the argument items are never given to the adapter. The adapter is filled later
     * from the favourite-podcast query in onViewCreated.
     */
    private var livePodcast: Boolean = false
    /**
     * Set from elapsedRealtime in onStart, which keeps counting through sleep and ignores
     * wall-clock changes. onStop subtracts it to get the visible duration.
     */
    private var screenStartTimeMs = 0L
    /**
     * Replaced with a new manager on every onStart that has the socket flag enabled.
     */
    private var webSocketManager: WebSocketManager? = null
    /**
     * Holds the database and socket subscriptions, and is disposed only in onDestroy.
     */
    private val disposable = CompositeDisposable()


    private var screenName: ScreenNameValue =
        ScreenNameValue.SEE_ALL
    private val TAG = "HomeSeeAllFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(TAG).d("Called")
        binding = FragmentHomeSeeallBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(HomeSeeAllViewModel::class.java)
        mainAdapter = ViewAllAdapter()
        // Missing arguments fall back to an empty title, false, and an empty string passed to
        // getItems.
        title = arguments?.getString(TITLE_KEY) ?: ""
        livePodcast = arguments?.getBoolean(LIVE_PODCAST_LIST) ?: false
        items = ViewAllRepository.getItems(arguments?.getString(ITEMS_KEY) ?: "")
        val screenNameKey = arguments?.getString(SCREEN_NAME_KEY)
        // Matches an enum constant by its exact name. A null or unknown key matches nothing and
        // yields SEE_ALL.
        screenName = ScreenNameValue.values().find { it.name == screenNameKey} ?: ScreenNameValue.SEE_ALL

        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            toolbarBack.setOnClickListener {
                findNavController().popBackStack()
            }
            toolbarTitle.text = title
            // Lists with fewer than 5 items don't show the search bar.
            if (items.size < 5) {
                // The count comes from the argument list, not from what the adapter ends up
                // showing.
                homeSeeallSearchBar.root.visibility = View.GONE
            }
            homeSeeallSearchBar.searchInputField.hint = "Find in \"$title\""
            // The clear icon starts visible only if the field already holds text.
            homeSeeallSearchBar.searchInputLayout.isEndIconVisible =
                !homeSeeallSearchBar.searchInputField.text.isNullOrEmpty()
            homeSeeallSearchBar.searchInputField.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    p0?.let {
                        val text = it.toString()
                        // Visibility uses the raw length, while filtering uses trimmed text. For
                        // example, "  " has length 2, so the icon shows, but it trims to empty, so
                        // the list resets.
                        homeSeeallSearchBar.searchInputLayout.isEndIconVisible =
                            text.length > 0
                        if (text.trim().isNotEmpty()) {
                            // adapterItems is read after filterAdapter so that the empty-state
                            // check reflects the filtered result.
                            mainAdapter.filterAdapter(text.trim())
                            if (mainAdapter.adapterItems.isEmpty()) {
                                showNoResultsLayout(true)
                                // The trimmed query, wrapped in quotes, fills the string
                                // resource's placeholder.
                                viewallNoResultsHeader.text =
                                    viewallNoResultsLayout.resources.getString(
                                        R.string.search_no_matches,
                                        "\"${text.trim()}\""
                                    )
                            } else {
                                showNoResultsLayout(false)
                            }
                        } else {
                            // An empty or blank query restores the full list and hides the
                            // empty-state layout.
                            mainAdapter.resetAdapter()
                            showNoResultsLayout(false)
                        }
                    }
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

            })
            // The end icon has two roles. With an empty field it drops focus and hides the
            // keyboard. With text it clears the field, which fires afterTextChanged and resets the
            // list.
            homeSeeallSearchBar.searchInputLayout.setEndIconOnClickListener {
                if (homeSeeallSearchBar.searchInputField.text.isNullOrEmpty()) {
                    homeSeeallSearchBar.searchInputField.clearFocus()
                    UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
                } else {
                    homeSeeallSearchBar.searchInputField.text?.clear()
                }
            }
            homeSeeallSearchBar.searchInputField.setOnEditorActionListener(this@HomeSeeAllFragment)
            viewAllRecyclerview.adapter = mainAdapter
            disableChangeAnimations(viewAllRecyclerview)
            // In normal mode the list is filled at once from the arguments. In live-podcast mode
            // it stays empty until the database subscription below delivers.
            if (!livePodcast) {
                mainAdapter.initAdapter(items)
            }
            // Routes on filterId. A podcast opens the podcast screen under "podcast_key", and a
            // music cast opens the radio show under "music_cast_key". A music station maximizes
            // the player if that URL is already playing and plays it otherwise. Every other
            // filterId is converted to a station model.
            mainAdapter.setOnItemClicked {
                if (it.filterId == SearchFragment.PODCAST) {
                    val bundle = Bundle().apply {
                        putParcelable(
                            "podcast_key",
                            SearchModelConverter.convertToPodcastModel(it)
                        )
                    }
                    findNavController().navigate(R.id.action_home_seeall_to_podcastshow, bundle)
                } else if (it.filterId == SearchFragment.MUSIC_CAST) {
                    val bundle = Bundle().apply {
                        putParcelable(
                            "music_cast_key",
                            SearchModelConverter.convertToMusicCast(it)
                        )
                    }
                    findNavController().navigate(R.id.action_home_seeall_to_radioshow, bundle)
                } else if (it.filterId == SearchFragment.MUSIC_STATION) {
                    // The host and the list context must be MainActivity, or these casts throw
                    // ClassCastException.
                    if ((requireActivity() as MainActivity).isPlayingMusicStation(it.url)) {
                        (viewAllRecyclerview.context as MainActivity).maximizePlayer(true)
                    } else {
                        val statonObj = SearchModelConverter.convertToMusicStation(it)
                        (viewAllRecyclerview.context as MainActivity).play(statonObj)
                    }
                } else {
                    // The tapped station's feedCode is compared with the current station stored in
                    // preferences.
                    val stationObj = SearchModelConverter.convertToStationModel(it)
                    val currStation = AppPreferences.GetCurrentStation()
                    // For the stored station, the player is only maximized if it is already
                    // playing. Otherwise canPlayStation checks the allowed countries, joined with
                    // the default separator or "" when null. The station then plays with the
                    // RADIO_TAB entry point, or the location-denied dialog is shown.
                    if (currStation != null && currStation == stationObj.feedCode) {
                        if ((root.context as MainActivity).isPlayingStation(stationObj.feedCode)) {
                            (root.context as MainActivity).maximizePlayer(true)
                        } else {
                            if ((root.context as MainActivity).canPlayStation(
                                    stationObj.allowedCountries?.joinToString()
                                        ?: "",
                                    stationObj.feedCode
                                ) {
                                    (root.context as MainActivity).play(
                                        stationObj,
                                        EntryPointValue.RADIO_TAB
                                    )
                                }
                            ) {
                                (root.context as MainActivity).play(
                                    stationObj,
                                    EntryPointValue.RADIO_TAB
                                )
                            } else {
                                (root.context as MainActivity).displayLocationDeniedDialog(
                                    stationObj.name
                                )
                            }
                        }
                    } else {
                        // For a different station, SetCurrentStation records its feedCode before
                        // play, so the next tap on it takes the branch above.
                        if ((root.context as MainActivity).canPlayStation(
                                stationObj.allowedCountries?.joinToString()
                                    ?: "",
                                stationObj.feedCode
                            ) {
                                AppPreferences.SetCurrentStation(stationObj.feedCode)
                                (root.context as MainActivity).play(
                                    stationObj,
                                    EntryPointValue.RADIO_TAB
                                )
                            }
                        ) {
                            AppPreferences.SetCurrentStation(stationObj.feedCode)
                            (root.context as MainActivity).play(
                                stationObj,
                                EntryPointValue.RADIO_TAB
                            )
                        } else {
                            (root.context as MainActivity).displayLocationDeniedDialog(
                                stationObj.name
                            )
                        }
                    }
                }
            }
            if (livePodcast) {
                // The favourites query runs on the io scheduler, and its result is converted and
                // given to the adapter on the main thread. Errors are only logged, so the list
                // stays empty.
                viewModel.getFavPodcasts(AppDatabase.getDatabase(requireActivity().applicationContext))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { data ->
                            mainAdapter.initAdapter(
                                SearchModelConverter.convertPodcastModelToSearchDynamicModel(
                                    data
                                )
                            )
                        }, { error ->
                            Timber.d("Error: ${error.localizedMessage}")
                        }).addTo(disposable)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        screenStartTimeMs = SystemClock.elapsedRealtime()
        // isNewUser is the negation of the stored existing-user flag.
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(
                screenName = screenName,
                isNewUser = !AppPreferences.isExistingUser
            )
        )

        // A boolean resource gates the socket, so builds or configurations can turn it off without
        // code changes.
        val isWhatsOnWebSocketEnabled = resources.getBoolean(R.bool.is_whats_on_websocket_enabled)
        if (isWhatsOnWebSocketEnabled) {
            startWhatsOnWebSocketConnection()
        }
    }

    override fun onStop() {
        super.onStop()
        // Integer division truncates toward zero. For example, 4,999 ms gives 4 and 999 ms gives
        // 0.
        val screenDuration =
            ((SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000)

        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(
                screenName, screenDuration
            )
        )
        // Disconnects on every stop. The next onStart builds a fresh manager instead of reusing
        // this one.
        stopWhatsOnWebSocketConnection()
    }

    private fun disableChangeAnimations(recyclerView: RecyclerView) {
        val itemAnimator = DefaultItemAnimator()
        // Disables change animations. This is the type of animation which remove old item and add new
        // one with modified values. See getSupportsChangeAnimations for more details.
        itemAnimator.supportsChangeAnimations = false
        recyclerView.itemAnimator = itemAnimator
    }

    /**
     * Also called from the search TextWatcher to toggle the empty-state layout.
     */
    internal fun showNoResultsLayout(showLayout: Boolean) {
        binding.viewallNoResultsLayout.visibility =
            if (showLayout) View.VISIBLE else View.GONE
    }

    /**
     * Only the search action is consumed. Returning true stops the editor's default handling, and
     * other actions return false. Filtering already happens as the user types, so this only hides
     * the keyboard.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            textView?.let {
                UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
            }
            return true
        }
        return false
    }

    private fun startWhatsOnWebSocketConnection() {
        // A new manager is created and connected on each call, and its observable is subscribed
        // right after connect.
        webSocketManager = WebSocketManager("wss://stream.radio.example/whatson/live")
        webSocketManager?.connect()

        // Each message is parsed with Gson. A parse failure, or a null result that makes the
        // non-null assertion throw, is caught and logged. The message is then dropped and the
        // subscription keeps running.
        webSocketManager?.webSocketObservable
            ?.subscribe(
                { message ->
                    try {
                        val whatsOnLive = Gson().fromJson(message, WhatsOnLive::class.java)
                        handleWhatsOnWebSocketMessage(whatsOnLive!!)
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to parse WebSocket message")
                    }
                },
                { error -> Timber.e(error, "WebSocket error occurred") }
            )?.addTo(disposable)
    }

    private fun handleWhatsOnWebSocketMessage(whatsOnLive: WhatsOnLive) {
        // The shared WhatsOnLive store is updated before the adapter, so rows bound later can read
        // the new data.
        WhatsOnLive.addOrUpdateWhatsOnLive(whatsOnLive)
        // Posting to the RecyclerView queues the adapter update on the main thread, whatever
        // thread delivered the message.
        binding.viewAllRecyclerview.post {
            mainAdapter.updateWhatsOnLive(whatsOnLive)
        }
    }

    private fun stopWhatsOnWebSocketConnection() {
        // Only disconnects. The manager reference stays until the next onStart replaces it.
        webSocketManager?.disconnect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once disposed, a CompositeDisposable also disposes anything added to it later, so
        // subscriptions made after this never stay active.
        disposable.dispose()
    }

    companion object {
        /**
         * Callers must build the argument bundle with these constants; ITEMS_KEY carries the
         * string that ViewAllRepository.getItems decodes.
         */
        const val TITLE_KEY = "title"
        const val ITEMS_KEY = "items_key"
        /**
         * The stored key string is "item_id_key", so callers must use the constant rather than its
         * name.
         */
        const val LIVE_PODCAST_LIST = "item_id_key"
        const val SCREEN_NAME_KEY = "screen_name_key"
    }

}
