/*
 * Shows the user's liked tracks page by page, plays them from any tapped row, and lets the user
 * unlike or dislike a row with an undo snackbar, while reporting playback and screen analytics.
 * fetchRecationList asks the view model for a page, and observeViewModel appends each result to
 * trackList, which the adapter and the playback provider both read. A tap sends a pause broadcast
 * and then, after 500 ms, setupTrackPlaybackManager builds a queue from the tapped row to the end
 * of the list and starts it. State callbacks from the player update rows, fire audio events and
 * fetch the next page when playback nears the end of the list. A local broadcast receiver records
 * whether radio was playing, and fireEvent reports that state and then resets it to idle.
 */
package com.miravo.cfr.activity.discovrtrack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.adapter.TrackFeedbackAdapter
import com.miravo.cfr.databinding.ActivityLikedDiscovrTracksBinding
import com.miravo.cfr.model.TrackItem
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.EndlessRecyclerViewScrollListener
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.analytics.custom.TrackingContext
import com.miravo.cfr.utility.audio.ListTrackPlaybackProvider
import com.miravo.cfr.utility.audio.TrackPlaybackManager
import com.miravo.cfr.utility.audio.TrackStateChangeCallback
import com.miravo.cfr.utility.network.responses.ErrorResponse
import com.miravo.cfr.utility.network.responses.toTrackItem
import com.miravo.clip.analytics.utility.remote.model.faidr.EnablementSourceValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.audio.UserTrackPreferenceManager
import com.miravo.clip.utility.Network
import com.google.gson.Gson
import retrofit2.HttpException
import timber.log.Timber

/**
 * Playback runs through a TrackPlaybackManager that is created on the first tap, so most of the
 * playback state below is nullable or set lazily.
 */
class LikedDiscovrTracksActivity : BaseActivity() {
    
    companion object {
        private const val TAG = "LikedDiscovrTracksActivity"
        
        /**
         * Opens the screen without the PLAYING_INDEX extra, so loadTrackData reads -1 and no track
         * starts on its own.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, LikedDiscovrTracksActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * After the first page arrives, the row at playingIndex is played and scrolled to, so the
         * index must be a position within page 1.
         */
        fun startActivity(context: Context, playingIndex: Int) {
            val intent = Intent(context, LikedDiscovrTracksActivity::class.java).apply {
                putExtra(PLAYING_INDEX, playingIndex)
            }
            context.startActivity(intent)
        }

        /**
         * Extra key that loadTrackData reads into currentPlayingIndex.
         */
        const val PLAYING_INDEX = "playing_index"
    }
    
    private lateinit var binding: ActivityLikedDiscovrTracksBinding
    private lateinit var trackAdapter: TrackFeedbackAdapter
    /**
     * Null until the first play, and set back to null when the user opens an artist profile and in
     * onDestroy, so the next tap builds a fresh manager.
     */
    private var trackPlaybackManager: TrackPlaybackManager? = null
    /**
     * Holds a copy of trackList from currentPlayingIndex onward, so its indices are relative to
     * that start row and not to trackList.
     */
    private var trackProvider: ListTrackPlaybackProvider<TrackItem>? = null
    private lateinit var analyticsTracker: AnalyticsTracker
    private val viewModel: LikedDiscovrTracksViewModel by viewModels()
    
    /**
     * Backing list handed to the adapter at construction; every change to it here is followed by a
     * matching notify call on trackAdapter.
     */
    private val trackList = mutableListOf<TrackItem>()
    /**
     * The first page is 1; both scroll paging and end-of-queue paging compare this value against
     * totalPage before fetching.
     */
    var currentPage: Int = 1
    /**
     * Stays 0 until the first response sets it from pagination, so no paging happens before page 1
     * has loaded.
     */
    var totalPage: Int = 0
    /**
     * Row in trackList where the current queue starts, or -1 when nothing has been queued.
     */
    private var currentPlayingIndex: Int = -1
    /**
     * Records whether the last fetch showed the loading dialog, so the observers dismiss the
     * dialog only in that case.
     */
    private var pendingIsDisplayLoading: Boolean = true
    /**
     * Baseline for onResume, which reports a notification enable only when this value was false
     * and the live value is now true.
     */
    private var mNotificationsEnabledBeforePause = false


    // Analytics state: screen start time and the previous listening state
    private var screenStartTimeMs: Long = 0
    /**
     * Empty until radioReceiver first fires; while it is empty fireEvent sends nothing.
     */
    private var previousListeningState: String = ""

    /**
     * The binding must be inflated before the insets, RecyclerView and click setup that use it.
     * analyticsTracker is assigned after loadTrackData, but setupTrackPlaybackManager reads it
     * only from delayed main-looper posts, so those posts run after onCreate has returned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLikedDiscovrTracksBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Seeds the notification baseline so the first onResume has a value to compare against.
        mNotificationsEnabledBeforePause = NotificationManagerCompat.from(this).areNotificationsEnabled()

        applyInsetsHandling(enable = true)
        setupRecyclerView()
        setupClickListeners()
        observeViewModel()
        loadTrackData()
        val trackingContext = TrackingContext(0)
        // The lambda always returns the same TrackingContext(0) instance.
        val tracker = AnalyticsTracker(getAuthNetworkClient()) { trackingContext }
        analyticsTracker = tracker

        // Registered here and unregistered in onDestroy, so radio state updates arrive for the
        // whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            radioReceiver,
            IntentFilter().apply {
                addAction(RADIO_PLAYING)
            }
        )
    }

    /**
     * Property initializers run during construction, so this receiver already exists when onCreate
     * registers it, even though it is declared below onCreate.
     */
    private val radioReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Timber.tag("LikedDiscovrTracksActivity").d(" radioReceiver onReceive called")

            when (intent?.action) {
                RADIO_PLAYING -> {
                    val isPlaying = intent.getBooleanExtra(IS_PLAYING, false)
                     Timber.tag("LikedDiscovrTracksActivity").d(" radioReceiver previous listening state " + isPlaying)
                    // Maps the broadcast flag to the value that the next fireEvent call reports:
                    // true gives radio_active and false gives idle.
                    previousListeningState = if (isPlaying) "radio_active" else "idle"
                }

            }
        }
    }

    /**
     * Controls system bar behavior:
     * - enable = true:  do NOT draw under bars; give safe padding.
     * - enable = false: allow drawing under bars (edge-to-edge) without padding.
     */
    fun applyInsetsHandling(enable: Boolean) {
        // This screen calls the method only with true.
        if (enable) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Only the top and bottom padding are set from the system bars; the left and right
                // padding are left as they are.
                v.updatePadding(top = bars.top, bottom = bars.bottom)
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer, null)
            // Removing the listener does not undo the padding it already applied, so the padding
            // is cleared here by hand.
            binding.rootContainer.setPadding(0, 0, 0, 0)
        }
        // Asks the system to dispatch insets now, so the new listener, or the cleared padding,
        // takes effect without waiting for the next layout change.
        ViewCompat.requestApplyInsets(binding.rootContainer)
    }

    private fun setupRecyclerView() {
        trackAdapter = TrackFeedbackAdapter(
            trackList,
            onArtistClick = { track ->
                if (track.artistId != 0) {
                    // Stops and releases the whole player before the artist profile opens, so
                    // audio does not keep playing under the next screen; after that, a later tap
                    // rebuilds the player from scratch.
                    trackPlaybackManager?.stopPlayer()
                    trackPlaybackManager?.releasePlayer()
                    trackPlaybackManager?.release()
                    trackPlaybackManager?.setStateChangeCallback(null)
                    trackPlaybackManager = null
                    ArtistProfileActivity.startActivity(
                        this,
                        track.artistId.toString()
                    )
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.artist_profile_not_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            onLikeClick = { track, isLiked ->
                if (!Network.IsNetworkAvailable()) {
                    val msg = resources.getString(R.string.internet_not_available)
                    AppAlertDialog.show(this, msg)
                    return@TrackFeedbackAdapter
                }
                deque.add( track)
                track.isLiked = false
                val index = trackList.indexOf(track)
                trackList.removeAt(index)
                trackAdapter.notifyItemRemoved(index)
                manageNoDataVisibility()
                val snackbarMessage = getString(R.string.track_removed_from_liked_list)
                UtilityHelper.showSnackBar(
                    binding.root,
                    snackbarMessage,
                    showUndo = true,
                    item = track,
                    undoAction = { track ->
                        if (!trackList.contains(track)) {
                            track.isLiked = true
                            track.isDisliked = false
                            trackList.add(index, track)
                            trackAdapter.notifyItemInserted(index)
                            deque.remove()
                            manageNoDataVisibility()

                        }
                    }
                ) {
                    // On success, the track is dropped from the active play queue, and other
                    // screens are told through sendTrackReactionStatusBroadcast.
                    callLikeDislikeApi(
                        success = { track -> track!!
                            Timber.tag("LikedDiscovrTracksActivity").d(" callLikeApi called ${track.id} ${trackPlaybackManager}")
                            trackPlaybackManager?.removeTrack(track.id)
                            sendTrackReactionStatusBroadcast(track.id.toString())
                        }, onError = {

                        })
                }
            },
            onDislikeClick = { track, permanent ->
                if (!Network.IsNetworkAvailable()) {
                    val msg = resources.getString(R.string.internet_not_available)
                    AppAlertDialog.show(this, msg)
                    return@TrackFeedbackAdapter
                }
                deque.add( track)
                track.isDisliked = true
                val index = trackList.indexOf(track)
                trackList.removeAt(index)
                UserTrackPreferenceManager.addDislikedTrack(track.id.toString())
                trackAdapter.notifyItemRemoved(index)
                manageNoDataVisibility()
                if (permanent) {
                    val snackbarMessage = getString(R.string.removed_from_future_play_tracks)
                    UtilityHelper.showSnackBar(
                        binding.root,
                        snackbarMessage,
                        showUndo = true,
                        item = track,
                        undoAction = { track ->
                            if (!trackList.contains(track)) {
                                track.isDisliked = false
                                // Undo marks the track liked again because every row on this
                                // screen comes from the liked list, and it also removes the local
                                // dislike record.
                                track.isLiked = true
                                trackList.add(index, track)
                                UserTrackPreferenceManager.removeDislikedTrack(track.id.toString())
                                trackAdapter.notifyItemInserted(index)
                                deque.remove()
                                manageNoDataVisibility()
                            }
                        }
                    ) {

                        callLikeDislikeApi(
                            success = { track -> track!!
                                Timber.tag("LikedDiscovrTracksActivity")
                                    .d(" callDislikeApi called ${track.id} $trackPlaybackManager")
                                trackPlaybackManager?.removeTrack(track.id)
                                sendTrackReactionStatusBroadcast(track.id.toString())
                            }, onError = {

                            })
                    }
                }
            },
            onTrackClick = { track, position->
                if (!Network.IsNetworkAvailable()) {
                    val msg = resources.getString(R.string.internet_not_available)
                    AppAlertDialog.show(this, msg)
                    return@TrackFeedbackAdapter
                }
                PAUSE.apply {
                    val bundle = Bundle().apply {
                        putString("radio_end_reason", "switch_to_on_demand")
                    }
                    broadCast(this, bundle)
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    setupTrackPlaybackManager(position)
                }, 500)
            }
        )

        val layoutManager = LinearLayoutManager(this)
        binding.tracksRecyclerView.layoutManager = layoutManager
        binding.tracksRecyclerView.adapter = trackAdapter

        // Disable change animations for item updates
        (binding.tracksRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // This listener is one of two paging paths; the other is onLoadMore, which runs when
        // playback reaches the last two rows.
        binding.tracksRecyclerView.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                Timber.tag("LikedDiscovrTracksActivity").d(" onLoadMore ${page}")
               // Fetches only while more pages remain; in that case currentPage takes the page
               // number supplied by the listener.
               if (currentPage < totalPage) {
                   currentPage = page
                   fetchRecationList(page)
               }
            }
        })

        // Request notification permission when the page opens
        requestNotificationsPermission(requestPermissionLauncher)
    }

    private fun syncPlaybackState() {
    }

    /**
     * The empty message appears only on page 1. For example, if every row is removed after page 2
     * has loaded, the RecyclerView stays visible and the message stays hidden.
     */
    private fun manageNoDataVisibility() {
        if (currentPage == 1 && trackList.isEmpty()) {
            binding.noDataText.visibility = View.VISIBLE
            binding.tracksRecyclerView.visibility = View.GONE
        } else {
            binding.noDataText.visibility = View.GONE
            binding.tracksRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Runs once from onCreate, while currentPage is still 1, so the first fetch always asks for
     * page 1.
     */
    private fun loadTrackData() {
        currentPlayingIndex = intent.getIntExtra(PLAYING_INDEX, -1)
        trackList.clear()
        fetchRecationList(currentPage)
    }

    /**
     * Every call in this screen uses the default isDisplayLoading, so a loading dialog appears for
     * each page request.
     */
    private fun fetchRecationList(page: Int, isDisplayLoading: Boolean = true) {
        // Without a network, no request is made and pendingIsDisplayLoading keeps its previous
        // value.
        if (!Network.IsNetworkAvailable()) {
            val msg = resources.getString(R.string.internet_not_available)
            AppAlertDialog.show(this, msg)
            return
        }

        if (isDisplayLoading) {
            val message = getString(R.string.please_wait)
            showLoadingDialog(message)
        }
        // Track the loading condition explicitly
        pendingIsDisplayLoading = isDisplayLoading
        viewModel.fetchReactionList(page = page)
    }

    private fun observeViewModel() {
        // Handles every page response. Page 1 replaces the list, and later pages are appended.
        viewModel.reactionList.observe(this) { result ->
            if (pendingIsDisplayLoading) {
                dismissLoadingDialog()
            }
            result.data?.let { data ->
                val newTracks = data.audios.map { it.toTrackItem() }
                if (newTracks.isEmpty()) {
                    // An empty later page changes no rows; only totalPage is updated below.
                    if (currentPage == 1) {
                        trackList.clear()
                        binding.noDataText.visibility = View.VISIBLE
                        binding.tracksRecyclerView.visibility = View.GONE
                    }
                } else {
                    if (currentPage == 1) {
                        trackList.clear()
                    }
                    binding.noDataText.visibility = View.GONE
                    binding.tracksRecyclerView.visibility = View.VISIBLE
                    trackList.addAll(newTracks)
                    // The inserted range starts at the old list size. For example, 20 existing
                    // rows plus 10 new ones give notifyItemRangeInserted(20, 10).
                    trackAdapter.notifyItemRangeInserted(trackList.size - newTracks.size, newTracks.size)
                    // Adds the new tracks to any active queue, so continuous play can move on into
                    // the newly loaded page.
                    trackProvider?.addTracks(newTracks)
                    // Autoplay from the intent index happens only when page 1 arrives, and it uses
                    // the same pause broadcast and 500 ms delay as a tap.
                    if (currentPage == 1 && currentPlayingIndex != -1) {
                        PAUSE.apply {
                            val bundle = Bundle().apply {
                                putString("radio_end_reason", "switch_to_on_demand")
                            }
                            broadCast(this, bundle)
                        }
                        Handler(Looper.getMainLooper()).postDelayed({
                            setupTrackPlaybackManager(currentPlayingIndex)
                            binding.tracksRecyclerView.smoothScrollToPosition(currentPlayingIndex)
                        }, 500)
                    }

                }
                Timber.tag(TAG).d("Reactions data received: $data")
                // totalPage is refreshed from every response, so the next paging check compares
                // against the latest count.
                totalPage = data.pagination.total_pages

            } ?: run {
                Timber.tag(TAG).d("Reactions data null received: $result")
            }
        }
        
        // Only an HttpException whose error body parses as ErrorResponse shows a dialog. Parse
        // failures and other error types are only logged.
        viewModel.reactionListError.observe(this) { error ->
            if (pendingIsDisplayLoading) {
                dismissLoadingDialog()
            }
            Timber.tag(TAG).d("Reactions data error received: $error")
            if (error is HttpException) {
                val errorBody = error.response()?.errorBody()?.string()
                if (errorBody != null) {
                    try {
                        val gson = Gson()
                        val errorResponse = gson.fromJson(errorBody, ErrorResponse::class.java)
                        val errorMessage = errorResponse.message
                        AppAlertDialog.show(this, errorMessage ?: "")
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Sends each play event twice, once through analyticsTracker with fireTrackingEvent and once
     * through EventManager. LIKED_TRACKS events carry no queue position, while continue events
     * carry queuePosition, queueSize and a continuous-play flag.
     */
    private fun fireEvent(item: TrackItem, location: PlayLocation,
                          queuePosition: Int = 0,
                          queueSize: Int = 0 , tracDuration : String) {
      Timber.tag("LikedDiscovrTracksActivity").d("fireEvent track item")
        // Nothing is sent until radioReceiver has set a state. For example, radio_active is
        // reported once, then this method sets the state to idle, so later tracks report idle.
        if (previousListeningState.isNotEmpty()) {
            if (location == PlayLocation.LIKED_TRACKS) {
                val event = analyticsTracker.trackAudioEvent(
                    playLocation = location.value,
                    uuid = getAndroidId(),
                    trackId = item.id.toString(),
                    artistId = item.artistId.toString(),
                    totalTrackDuration = tracDuration,
                    previousListeningState = previousListeningState,
                    playType = PlayType.ON_DEMAND.value
                )
                fireTrackingEvent(event, true)
               EventManager.eventModel.eventAudioPlayEvent(location.value,
                getAndroidId(),
                item.id.toString(),
               item.artistId.toString(),
                tracDuration ,
               previousListeningState,
                PlayType.ON_DEMAND.value,
                radioStationId = null,
                radioStationName = null,
                insertionReason = null,
                queuePosition = null,
                queueTotalSize = null,
                false)
            } else {
                val event = analyticsTracker.trackAudioEvent(
                    playLocation = location.value,
                    uuid = getAndroidId(),
                    trackId = item.id.toString(),
                    artistId = item.artistId.toString(),
                    totalTrackDuration = tracDuration,
                    previousListeningState = previousListeningState,
                    queuePosition = queuePosition,
                    queueTotalSize = queueSize,
                    playType = PlayType.ON_DEMAND.value,
                    isContinuousPlay = true
                )
                fireTrackingEvent(event, true)
                EventManager.eventModel.eventAudioPlayEvent(location.value,
                getAndroidId(),
                item.id.toString(),
                item.artistId.toString(),
                tracDuration  ,
                previousListeningState,
                PlayType.ON_DEMAND.value,
                 radioStationId = null,
                 radioStationName = null,
                 insertionReason = null,
                 queuePosition = queuePosition,
                 queueTotalSize = queueSize,
                 true)
            }
        }
        // The reset runs even when no event was sent; after this, the state is no longer empty and
        // later calls always send.
        previousListeningState = "idle"
    }
    /**
     * A new queue is built only when there is no manager, or when the provider's current track
     * differs from the tapped row. For example, if the queue starts at row 4 and the provider is
     * at index 2, the global row is 6: tapping row 6 reuses the player, and tapping row 7 rebuilds
     * it. When there is a manager but no provider, the elvis returns false and the player is
     * reused.
     */
    private fun setupTrackPlaybackManager(clickedPos: Int) {
        // Index of the playing track inside the provider's queue
        var queueCurrentPlayingIndex = -1
        if (trackPlaybackManager == null || (
                trackProvider?.let { p ->
                    val providerGlobal = p.currentTrackIndex + currentPlayingIndex
                    if (providerGlobal == clickedPos) false else true
                } ?: false
                )
        ) {
            currentPlayingIndex = clickedPos
            queueCurrentPlayingIndex = 0
            // Create a mutable sublist starting from the clicked position
            val sublist = trackList.subList(clickedPos, trackList.size).toMutableList()
            // Clear any existing player/provider schedules before (re)creating
            trackProvider?.clearTracks()
            trackPlaybackManager?.stopPlayer()
            trackPlaybackManager?.releasePlayer()
            trackPlaybackManager?.release()
            // Create a new ListTrackPlaybackProvider with the new sublist
            trackProvider = ListTrackPlaybackProvider(
                items = sublist,
                currentIndexProvider = { queueCurrentPlayingIndex },
                currentIndexUpdater = { newSub -> queueCurrentPlayingIndex = newSub },
                trackInfoFactory = { td: TrackItem ->
                    TrackItem(
                        id = td.id,
                        title = td.title,
                        artist = td.artist,
                        artistId = td.artistId,
                        imageUrl = td.imageUrl,
                        isPlaying = td.isPlaying,
                        isLoading = td.isLoading,
                        playUrl = td.playUrl,
                        durationMs = td.durationMs
                    )
                }
            )

            // Create TrackPlaybackManager with the new provider
            trackPlaybackManager =
                TrackPlaybackManager.createWithMediaSession(this, trackProvider!!, analyticsTracker)
        }

        // Set up state change callback
        trackPlaybackManager?.setStateChangeCallback(object : TrackStateChangeCallback {
            override fun onTrackStateChanged(index: Int, trackInfo: TrackItem) {
                // Only process state changes for the currently playing track
                if (trackProvider!!.currentTrackIndex != index)
                    return
                // currentPlayingIndex is the starting index of the sublist, index is the position in that sublist
                // Rows removed or restored in trackList shift positions, so the actual row is found by track id
                val actualTrackIndex = trackList.indexOfFirst { it.id == trackInfo.id }

                // When the track is no longer in trackList, indexOfFirst gives -1, getOrNull
                // returns null, and the update is skipped.
                trackList.getOrNull(actualTrackIndex)?.let { track ->
                    Timber.tag("LikedDiscovrTracksActivity")
                        .d("onTrackStateChanged: currentPlayingIndex=$currentPlayingIndex, trackListPos=$actualTrackIndex \n provider current${trackProvider?.currentTrackIndex}")
                    
                    // Track state changes for this specific track
                    val oldIsPlaying = track.isPlaying
                    val oldIsLoading = track.isLoading
                    
                    // Update isPlaying and isLoading states based on callback
                    // The callback always updates for the currently playing track
                    track.isPlaying = trackInfo.isPlaying
                    track.isLoading = trackInfo.isLoading
                    // Calculate duration in seconds
                    val durationSeconds = (track.durationMs ?: 0L) / 1000L
                    // Check if state actually changed (using old values stored in local variables)
                    val stateChanged = (oldIsPlaying != track.isPlaying || oldIsLoading != track.isLoading)
                    
                    if (stateChanged) {
                        Timber.tag("LikedDiscovrTracksActivity").d("onTrackStateChanged: State changed - isPlaying: $oldIsPlaying -> ${track.isPlaying}, isLoading: $oldIsLoading -> ${track.isLoading}")

                        if (track.isPlaying) {
                            // Queue index 0 is the tapped row, reported as LIKED_TRACKS. Later
                            // tracks are reported as LIKED_CONTINUE with a 1-based position, so
                            // index 2 is sent as position 3, along with the provider's trackCount.
                            if (index == 0) {
                                // This expression gives the same whole-second value as
                                // durationSeconds.
                                fireEvent(trackInfo, PlayLocation.LIKED_TRACKS , tracDuration = (track.durationMs ?: 0).div(1000).toString())
                            } else {
                                fireEvent(
                                    trackInfo,
                                    PlayLocation.LIKED_CONTINUE,
                                    index + 1,
                                    trackProvider!!.trackCount,
                                    durationSeconds.toString()
                                )
                            }
                        } else if (track.isLoading) {
                        } else {
                        }
                    }

                    // If track is playing, remember its index in the queue
                    if (trackInfo.isPlaying) {
                        if (queueCurrentPlayingIndex != index) {
                            Timber.tag("LikedDiscovrTracksActivity").d("onTrackStateChanged: Updating currentPlayingIndex from $currentPlayingIndex to $index (track is playing)")
                        }
                        queueCurrentPlayingIndex = index
                    } else if (!trackInfo.isLoading && queueCurrentPlayingIndex == index) {
                        // Track stopped/ended - keep index but we know it's no longer playing
                        Timber.tag("LikedDiscovrTracksActivity").d("onTrackStateChanged: Clearing currentPlayingIndex (track stopped/ended at index $index)")
                    }
                    
                      // The adapter refresh is skipped only when nothing changed and the track is
                      // still loading. Every other case posts a refresh of the row to the main
                      // looper.
                      if(!stateChanged && !track.isPlaying && track.isLoading) {
                        Timber.tag("LikedDiscovrTracksActivity").d("onTrackStateChanged: Skipping adapter notification for index $index (no relevant changes)")

                      }else {
                          Timber.tag("LikedDiscovrTracksActivity").d("onTrackStateChanged: Notifying adapter for index $index, isPlaying=${track.isPlaying}, isLoading=${track.isLoading}")
                          Handler(Looper.getMainLooper()).post {
                              trackAdapter.updatePlayState(actualTrackIndex)
                              Timber.d("onTrackStateChanged: Adapter notified for index $index, final state: isPlaying=${track.isPlaying}, isLoading=${track.isLoading}")
                          }


                      }
                    // When the playing row is one of the last two, for example row 18 or 19 of 20,
                    // the next page is requested after 500 ms so the queue can go on. onLoadMore
                    // does nothing once currentPage reaches totalPage.
                    if (actualTrackIndex == trackList.size - 2 || actualTrackIndex == trackList.size - 1) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            onLoadMore()
                        }, 500)
                    }
                }
            }

            override fun onTrackListChanged() {
                    Timber.tag("LikedDiscovrTracksActivity").d("onTrackListChanged")
            }
        })

        // Start playing the current track of the provider
            trackPlaybackManager?.playTrack(trackProvider!!.currentTrackIndex)
    }

    /**
     * This is the end-of-queue paging path; unlike the scroll listener, it advances currentPage by
     * one.
     */
    fun onLoadMore() {
        if (currentPage < totalPage) {
            currentPage +=1
            fetchRecationList(currentPage)
        }
    }

    /**
     * Sends a broadcast to notify other screens that a track's like/dislike status has been updated
     */
    private fun sendTrackReactionStatusBroadcast(audioId: String) {
        try {
            val intent = Intent("com.miravo.cfr.TRACK_REACTION_STATUS_UPDATED").apply {
                putExtra("audio_id", audioId)
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        } catch (_: Exception) {
            // Ignore broadcast errors silently
        }
    }

    /**
     * Reports a settings-driven enable only when notifications were off at pause, or at creation,
     * and are on now, and only if no child activity has already reported it. The flags it sets
     * stop the enable from being reported twice.
     */
    override fun onResume() {
        super.onResume()
        val notificationsEnabledAfterResume = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!mNotificationsEnabledBeforePause && notificationsEnabledAfterResume && !AppPreferences.isNotificationEventHandledByChildActivity) {
            val seconds = AppPreferences.getSecondsSinceAppOpen()
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.PushNotificationsEnabled(EnablementSourceValue.SETTINGS_RETURN, seconds)
            )
            AppPreferences.isNotificationSettingsRedirectPending = false
            AppPreferences.isNotificationEventHandledByChildActivity = true
        }
        // The baseline is updated on every resume, whether or not an event was posted.
        mNotificationsEnabledBeforePause = notificationsEnabledAfterResume
    }

    override fun onPause() {
        super.onPause()
        // Takes the snapshot before the user can leave for system settings.
        mNotificationsEnabledBeforePause = NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    /**
     * Track when the user enters this screen.
     * Records the start time for calculating total time on screen.
     */
    override fun onStart() {
        super.onStart()
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the measured
        // duration.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewStart(
            screenName = ScreenNameValue.LIKED_DISCOVR_TRACKS,
            isNewUser = AppPreferences.isExistingUser.not()
        ))
    }

    /**
     * Track when the user leaves this screen.
     * Calculates and sends the total time spent on screen.
     */
    override fun onStop() {
        super.onStop()
        // Dividing by 1000 turns the value into whole seconds; for example, 125400 ms elapsed is
        // sent as 125.
        val timeOnScreenMs = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewEnd(
            screenName = ScreenNameValue.LIKED_DISCOVR_TRACKS,
            durationSeconds = timeOnScreenMs
        ))
    }

    /**
     * The callback is removed first so the player cannot call into the destroyed activity.
     * stopPlayer and releasePlayer run only when the activity is finishing; on any other destroy,
     * only release() is called.
     */
    override fun onDestroy() {
        trackPlaybackManager?.setStateChangeCallback(null)
        trackPlaybackManager?.release()
        if(isFinishing){
            trackPlaybackManager?.stopPlayer()
            trackPlaybackManager?.releasePlayer()
        }
        trackPlaybackManager = null

        super.onDestroy()
        if (isFinishing) {
            // After finishing, RESUME is broadcast; it pairs with the PAUSE that is sent before
            // on-demand playback starts.
            broadCast(RESUME , null)
        }
        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(radioReceiver)


    }
    /**
     * A grant sets the handled flag, so onResume does not report the same enable again. A denial
     * offers a settings shortcut and marks a redirect as pending, which onResume clears when
     * notifications come back on.
     */
    private var requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            AppPreferences.isNotificationEventHandledByChildActivity = true
            val currentSeconds = AppPreferences.getSecondsSinceAppOpen()
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.PushNotificationsEnabled(EnablementSourceValue.OS_PROMPT , currentSeconds)
            )
        } else {
            val title = getString(R.string.notification_permission_title)
            val message = getString(R.string.notification_description_msg)
            val positiveBtnText = getString(R.string.go_to_settings)
            val negativeBtnText = getString(R.string.label_cancel)
            AppAlertDialog.show(
                this@LikedDiscovrTracksActivity,
                message,
                title,
                positiveBtnText,
                negativeBtnText,
                {
                    // Positive button callback - go to settings
                    AppPreferences.isNotificationSettingsRedirectPending = true
                    openNotificationsAppSettings(this)
                },
                {
                    // Negative button callback - just close the dialog
                }
            )
        }
    }
}
