/*
 * Shows the user's followed podcasts as a searchable list above a list of podcast categories, and
 * sends taps to a show screen or a category screen. The followed list starts from whatever
 * ViewAllRepository holds under the id passed in the arguments, and each onStart replaces it with
 * the favourites read from AppDatabase through the view model on an IO thread. While started, the
 * fragment can open a WebSocket whose parsed WhatsOnLive messages are pushed into the list
 * adapter. It also posts screen start and end analytics events. Local "play" and "stop" broadcasts
 * redraw the list, and all Rx subscriptions share one CompositeDisposable that is disposed in
 * onDestroy.
 */
package com.miravo.cfr.newUI.tab_home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentHomeMyPodcastBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.ViewAllAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.network.WebSocketManager
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Acts as its own editor-action listener so the search field's keyboard action is handled in
 * onEditorAction.
 */
class MyPodcastFragment : Fragment(), TextView.OnEditorActionListener {
    private val viewModel: HomeViewModel by activityViewModels()
    private var _binding: FragmentHomeMyPodcastBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; callbacks that can outlive the
     * view read _binding instead.
     */
    private val binding get() = _binding!!

    private var categoryListAdapter: PodcastCategoryListAdapter? = null
    /**
     * Created in onCreateView; the broadcast receiver and the database callback check
     * isInitialized because they can run before it exists.
     */
    lateinit var mainAdapter: ViewAllAdapter

    /**
     * The followed podcasts currently shown. The database refresh replaces this list and
     * unfollowing shrinks it, and its size decides whether the search bar and the followed section
     * are visible.
     */
    var items: MutableList<SearchDynamicModel> = mutableListOf()
    /**
     * elapsedRealtime taken in onStart, so the duration reported in onStop ignores wall-clock
     * changes.
     */
    private var screenStartTimeMs: Long = 0

    companion object {
        const val ITEMS_KEY = "items_key"
        const val TITLE_KEY = "title"
    }

    private var webSocketManager: WebSocketManager? = null

    private val disposable = CompositeDisposable()
    var title: String = ""

    /**
     * Re-binds every row of the followed list when playback starts or stops; any other action is
     * ignored.
     */
    private val playerStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "play",
                "stop" -> {
                    if (::mainAdapter.isInitialized) {
                        mainAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once per fragment instance and removed in onDetach, so broadcasts can arrive
        // while no view exists; the isInitialized guard covers the time before the adapter is
        // created.
        this.activity?.let {
            val localBroadcastManager = LocalBroadcastManager.getInstance(it)
            val intentFilter = IntentFilter()
            intentFilter.addAction("play")
            intentFilter.addAction("stop")
            localBroadcastManager.registerReceiver(playerStateReceiver, intentFilter)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeMyPodcastBinding.inflate(inflater, container, false)
        mainAdapter = ViewAllAdapter(true)

        title = arguments?.getString(TITLE_KEY) ?: ""
        val id = arguments?.getString(ITEMS_KEY) ?: ""
        // Seeds the followed list from the list the caller stored under this id, until the refresh
        // in onStart replaces it.
        items = ViewAllRepository.getItems(id) as MutableList<SearchDynamicModel>

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        categoryListAdapter = null
        // On a category tap, the converted shows are stored under "PODCASTS" before navigating,
        // because the destination receives only that key and reads the list back from
        // ViewAllRepository.
        categoryListAdapter = PodcastCategoryListAdapter {
            val bundle =
                Bundle().apply {
                    putString(TITLE_KEY, it.podcastTitle)
                    putString(ITEMS_KEY, "PODCASTS")
                    putString("screen_name_key", "PODCAST_CATEGORY_LIST")
                }

            // A category without sectionShowsAddOn does nothing.
            val shows = it.sectionShowsAddOn ?: return@PodcastCategoryListAdapter
            val list = SearchModelConverter.convertPodcastToSearchDynamicModel(shows)
            ViewAllRepository.setItems("PODCASTS", list)
            findNavController().navigate(
                R.id.action_podcast_to_seeall,
                bundle,
            )
        }

        binding.apply {
            toolbarBack.setOnClickListener {
                findNavController().popBackStack()
            }

            toolbarTitle.text = title

            // Shadows the fragment's binding with the search bar's included layout for the rest of
            // this block.
            val binding = podcastSearchBar
            // Evaluated once, when the view is created: with 4 items the bar is hidden, with 5 it
            // shows. A later refresh that changes items does not re-check this.
            if (items.size < 5) {
                binding.root.visibility = View.GONE
            }
            binding.searchInputField.hint =
                resources.getString(R.string.search_hint, title)
            binding.searchInputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The text is trimmed, so text made only of spaces counts as empty and restores
                // the full list instead of filtering.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        val keyword = s.toString().trim()

                        if (keyword.isNotEmpty()) {
                            mainAdapter.filterAdapter(keyword)
                        } else {
                            mainAdapter.resetAdapter()
                        }
                    }
                }
            })

            // The keyboard's search action only hides the keyboard; filtering already happens as
            // the text changes.
            binding.searchInputField.setOnEditorActionListener(this@MyPodcastFragment)


            viewAllRecyclerview.adapter = mainAdapter
            // With change animations off, notifyDataSetChanged and live updates re-bind rows in
            // place without a cross-fade.
            disableChangeAnimations(viewAllRecyclerview)

            mainAdapter.initAdapter(items)

            // A tapped item is converted back to a podcast model and passed as a parcelable under
            // "podcast_key" to the show screen.
            mainAdapter.setOnItemClicked {
                val bundle =
                    Bundle().apply {
                        putParcelable(
                            "podcast_key",
                            SearchModelConverter.convertToPodcastModel(it),
                        )
                    }
                findNavController().navigate(
                    R.id.action_mypodcast_to_podcastshow,
                    bundle,
                )
            }
            mainAdapter.setOnItemLongClicked {
                showFollowUnfollowPodcastBottomSheet(it)
            }
            podcastCategoryRecyclerview.adapter = categoryListAdapter
        }

        getPodcasts()
        checkIfFollowSectionVisible()
    }

    private fun getPodcasts() {
        // Categories the view model has already fetched are reused. Otherwise the catalog is
        // filtered, stored through updateAllPodcastList and shown.
        if (viewModel.isPodcastCategoryFetched && viewModel.podcastCategoryItems.isNotEmpty()) {
            categoryListAdapter?.submitList(viewModel.podcastCategoryItems)
            return
        }

        // The cast does not copy, so removeIf below removes "Top Podcasts" entries from the very
        // list object the view model returns.
        val allPodcastShows =
            viewModel.catalog as MutableList<PodcastResponse.PodcastShow>
        allPodcastShows.removeIf { it.podcastTitle == "Top Podcasts" }

        viewModel.updateAllPodcastList(allPodcastShows)
        categoryListAdapter?.submitList(allPodcastShows)
    }


    /**
     * Returns without doing anything when the fragment has no activity. On success the list, the
     * adapter and section visibility are all replaced together; errors are only logged, and the
     * current list stays as it is.
     */
    private fun refreshFollowedPodcastsFromDb() {
        val appContext = activity?.applicationContext ?: return
        val db = AppDatabase.getDatabase(appContext)

        val disposableRefresh =
            viewModel.getFavPodcasts(db)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { podcasts ->
                        items = SearchModelConverter.convertPodcastModelToSearchDynamicModel(podcasts).toMutableList()
                        if (::mainAdapter.isInitialized) {
                            mainAdapter.initAdapter(items)
                        }
                        checkIfFollowSectionVisible()
                    },
                    { throwable ->
                        Timber.d("Error loading followed podcasts: ${throwable.localizedMessage}")
                    },
                )

        disposableRefresh.addTo(disposable)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the duration calculation in onStop.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(
                screenName = ScreenNameValue.MY_PODCAST,
                isNewUser = !AppPreferences.isExistingUser,
            ),
        )

        // Start the WebSocket connection when the fragment is visible
        if (resources.getBoolean(R.bool.is_whats_on_websocket_enabled)) {
            // Enabled or disabled per build through a boolean resource.
            startWhatsOnWebSocketConnection()
        }
        // Runs on every start, so follows changed on other screens show up when the user returns
        // here.
        refreshFollowedPodcastsFromDb()
    }

    override fun onStop() {
        super.onStop()
        // Integer division truncates, so 2,999 ms is reported as 2 seconds.
        val duration = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(
                screenName = ScreenNameValue.MY_PODCAST,
                durationSeconds = duration,
            ),
        )

        // Stop the WebSocket connection when the fragment is not visible
        stopWhatsOnWebSocketConnection()
    }

    private fun disableChangeAnimations(recyclerView: RecyclerView) {
        val animator = DefaultItemAnimator()
        animator.supportsChangeAnimations = false
        recyclerView.itemAnimator = animator
    }

    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?,
    ): Boolean {
        // Returning true consumes the search action so the default editor handling does not run;
        // any other action returns false and keeps the default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v != null) {
                UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
            }
            return true
        }
        return false
    }

    /**
     * Method to start the WebSocket connection and observe WhatsOn data
     */
    private fun startWhatsOnWebSocketConnection() {
        // A new manager is created on every start, and onStop disconnects it.
        webSocketManager = WebSocketManager("ws://stream.whatson-live.example/whatson/live")
        webSocketManager?.connect()

        val disposableConnection = webSocketManager?.getWebSocketObservable()
            ?.subscribe(
                { response ->
                    try {
                        // Each message is parsed with Gson. A parse failure, or a null result
                        // hitting the !! operator, is caught and logged, so one bad message does
                        // not end the subscription.
                        val whatsOnLive = Gson().fromJson(response, WhatsOnLive::class.java)
                        handleWhatsOnWebSocketMessage(whatsOnLive!!)
                    } catch (e: Exception) { // Catch and log any other unexpected exceptions
                        Timber.e(e, "Failed to parse WebSocket message")
                    }
                },
                { error ->
                    Timber.e(error, "WebSocket error occurred")
                },
            )

        disposableConnection?.addTo(disposable)
    }

    /**
     * Method to handle the parsed WhatsOn data
     */
    private fun handleWhatsOnWebSocketMessage(whatsOnLive: WhatsOnLive) {
        // The shared WhatsOnLive store is updated even when no view exists. The adapter update is
        // posted to the RecyclerView's UI queue only while _binding is non-null.
        WhatsOnLive.addOrUpdateWhatsOnLive(whatsOnLive)
        _binding?.viewAllRecyclerview?.post {
            mainAdapter.updateWhatsOnLive(whatsOnLive)
        }
    }

    /**
     * Method to stop the WebSocket connection when the fragment is stopped
     */
    private fun stopWhatsOnWebSocketConnection() {
        webSocketManager?.disconnect()
    }

    /** This function is to show BottomSheet when the user taps and hold an item on my podcasts **/
    private fun showFollowUnfollowPodcastBottomSheet(podcast: SearchDynamicModel) {
        // When the callback runs, the podcast is removed by id from both items and the adapter, so
        // they stay in step, and the section hides once the last follow is removed.
        FollowUnfollowPodcastBottomSheetFragment(
            podcast,
            true,
            {
                items.removeIf { it.id == podcast.id }
                mainAdapter.removeItem(podcast.id)
                checkIfFollowSectionVisible()
            },
        ).show(
            parentFragmentManager,
            "FollowUnfollowPodcastBottomSheetFragment",
        )
    }

    fun checkIfFollowSectionVisible() {
        // Does nothing when there is no view. Otherwise the list, image and title are shown or
        // hidden together based only on whether items is empty.
        val binding = _binding ?: return
        if (items.isEmpty()) {
            binding.viewAllRecyclerview.visibility = View.GONE
            binding.favImageview.visibility = View.GONE
            binding.favTitleTextView.visibility = View.GONE
        } else {
            binding.viewAllRecyclerview.visibility = View.VISIBLE
            binding.favImageview.visibility = View.VISIBLE
            binding.favTitleTextView.visibility = View.VISIBLE
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Released here so the fragment does not hold the view; later callbacks then see null and
        // skip their UI work.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the database and WebSocket subscriptions. A disposed CompositeDisposable also
        // disposes anything added to it afterwards right away.
        disposable.dispose()
    }
    override fun onDetach() {
        super.onDetach()
        // Undoes the registration made in onCreate.
        this.activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(playerStateReceiver)
        }
    }
}
