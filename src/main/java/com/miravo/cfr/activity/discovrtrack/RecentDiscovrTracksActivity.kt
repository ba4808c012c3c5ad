/*
 * Shows the user's reaction list (fetched page by page through RecentDiscovrTracksViewModel) in a
 * RecyclerView and lets the user like, dislike or play each track. Like and dislike taps change
 * the row's flags before the server call and put the old flags back if the call fails. Playing a
 * row first broadcasts PAUSE, then waits 500 ms before building a TrackPlaybackManager for that
 * single track. The playback callbacks copy play and loading flags into the shared trackList that
 * the adapter draws. A local RADIO_PLAYING receiver records the earlier listening state, which is
 * sent with each play analytics event; finishing the screen broadcasts RESUME.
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
import android.util.Log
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
import com.miravo.cfr.databinding.ActivityRecentDiscovrTracksBinding
import com.miravo.cfr.model.TrackItem
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.EndlessRecyclerViewScrollListener
import com.miravo.cfr.utility.TrackReactionStatus
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.analytics.custom.TrackingContext
import com.miravo.cfr.utility.audio.ExoPlayerManager
import com.miravo.cfr.utility.audio.SingleTrackPlaybackProvider
import com.miravo.cfr.utility.audio.TrackPlaybackManager
import com.miravo.cfr.utility.audio.TrackStateChangeCallback
import com.miravo.cfr.utility.network.responses.ErrorResponse
import com.miravo.cfr.utility.network.responses.toTrackItem
import com.miravo.clip.analytics.utility.remote.model.faidr.EnablementSourceValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.utility.Network
import com.google.gson.Gson
import retrofit2.HttpException
import timber.log.Timber

class RecentDiscovrTracksActivity : BaseActivity() {

    private lateinit var binding: ActivityRecentDiscovrTracksBinding
    private val viewModel: RecentDiscovrTracksViewModel by viewModels()
    private lateinit var trackAdapter: TrackFeedbackAdapter
    /**
     * Page last requested. The observer clears trackList only when this is 1, and onLoadMore
     * overwrites it before fetching the next page.
     */
    var currentPage = 1
    /**
     * total_pages from the latest response. Because it stays 0 until the first response arrives,
     * onLoadMore requests nothing before then (1 < 0 is false).
     */
    var totalPage = 0
    /**
     * The adapter holds this same list instance, so every change is made in place and followed by
     * a notify call.
     */
    private val trackList = mutableListOf<TrackItem>()
    /**
     * Row whose play state the callbacks refresh; -1 means none. It starts from the PLAYING_INDEX
     * extra and is reassigned whenever a row is played.
     */
    private var currentPlayingIndex = -1
    /**
     * Row to auto-play once its page has loaded. The observer resets it to -1 after use, so the
     * auto-play happens at most once.
     */
    private var pendingPlayIndex = -1
    /**
     * Works with lastTrackId so that only one play event is sent per track id, even though the
     * state callback fires many times.
     */
    private var hasFiredPlayEvent = false
    private lateinit var analyticsTracker: AnalyticsTracker
    private var lastTrackId: Long? = null
    /**
     * Rebuilt when a different row is played. It is set to null after an artist tap and in
     * onDestroy, which makes the next play build a fresh one.
     */
    private var trackPlaybackManager: TrackPlaybackManager? = null
    /**
     * Snapshot of whether notifications were enabled. onResume compares it with the current value
     * to detect that they were switched on outside the permission prompt.
     */
    private var mNotificationsEnabledBeforePause = false
    /**
     * Set by radioReceiver and reset to "idle" after each play event, so only the first play after
     * a radio change reports "radio_active".
     */
    private var previousListeningState = ""
    /**
     * Elapsed-realtime mark taken in onStart; onStop uses it to compute how long the screen was
     * visible.
     */
    private var screenStartTimeMs: Long = 0L

    companion object {
        private const val TAG = "RecentDiscovrTracksActivity"
        const val PLAYING_INDEX = "playing_index"

        fun startActivity(context: Context) {
            val intent = Intent(context, RecentDiscovrTracksActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * The index goes into PLAYING_INDEX, and loadTrackData reads it back with -1 as the
         * default, meaning no auto-play.
         */
        fun startActivity(context: Context, playingIndex: Int) {
            val intent = Intent(context, RecentDiscovrTracksActivity::class.java)
            intent.putExtra(PLAYING_INDEX, playingIndex)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecentDiscovrTracksBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Taken before anything else so the first onResume has a baseline to compare against.
        mNotificationsEnabledBeforePause = NotificationManagerCompat.from(this@RecentDiscovrTracksActivity).areNotificationsEnabled();
        applyInsetsHandling(true)
        setupRecyclerView()
        setupClickListeners()
        observeViewModel()
        // The fetch only starts the request. Rows arrive later through the reactionList observer
        // set up on the line above.
        loadTrackData()
        // The tracker's lambda always returns this one fixed context object.
        val trackingContext = TrackingContext(0L)
        analyticsTracker = AnalyticsTracker(authNetworkClient) {
            trackingContext
        }
        // The receiver is unregistered in onDestroy. It only updates previousListeningState.
        LocalBroadcastManager.getInstance(this@RecentDiscovrTracksActivity).registerReceiver(
            radioReceiver,
            IntentFilter().apply {
                addAction(RADIO_PLAYING)
            }
        )

    }

    /**
     * When enabled, pads the root container top and bottom by the system-bar insets. When
     * disabled, removes the listener and sets the padding to zero. requestApplyInsets forces a new
     * inset pass so the change shows at once.
     */
    fun applyInsetsHandling(enabled: Boolean) {
        if (enabled) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.updatePadding(top = systemBars.top, bottom = systemBars.bottom)
                insets
            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer, null)
            binding.rootContainer.setPadding(0, 0, 0, 0)
        }
        ViewCompat.requestApplyInsets(binding.rootContainer)
    }

    private fun setupRecyclerView() {
        // The adapter callbacks below edit TrackItem objects in trackList directly and then
        // refresh the affected row by its current index.
        trackAdapter = TrackFeedbackAdapter(
            trackList = trackList,
            onArtistClick = { track ->
                if (track.artistId != 0) {
                    // Playback is stopped, released and set to null before the artist screen
                    // opens, so the next track tap in handlePlayPause1 builds a new manager.
                    trackPlaybackManager?.stopPlayer()
                    trackPlaybackManager?.releasePlayer()
                    trackPlaybackManager?.release()
                    trackPlaybackManager?.setStateChangeCallback(null)
                    trackPlaybackManager = null
                    ArtistProfileActivity.startActivity(this, track.artistId.toString())
                } else {
                    // An artistId of 0 is handled as having no profile, so only a toast is shown.
                    Toast.makeText(this@RecentDiscovrTracksActivity, getString(R.string.artist_profile_not_available), Toast.LENGTH_SHORT)
                        .show()
                }
            },
            onLikeClick = { track, isLiked ->
                if (!Network.IsNetworkAvailable()) {
                    val msg = resources.getString(R.string.internet_not_available)
                    AppAlertDialog.show(this, msg)
                    return@TrackFeedbackAdapter
                }
                val wasLiked = track.isLiked
                val wasDisliked = track.isDisliked
                track.isLiked = isLiked
                if (isLiked) {
                    // Liking clears any dislike. Unliking leaves the dislike flag as it was.
                    track.isDisliked = false
                }
                val position = trackList.indexOf(track)
                trackAdapter.notifyItemChanged(position)
                val reaction = if (isLiked) TrackReactionStatus.LIKE else TrackReactionStatus.UNLIKE
                callApiLikeDislikeTrack(
                    trackId = track.id.toString(),
                    likeState = reaction,
                    onLikeDislikeSuccess = {
                        val message = if (isLiked) getString(R.string.added_to_liked_tracks) else getString(R.string.track_removed_from_liked_list )
                        UtilityHelper.showSnackBar(binding.root, message)
                        sendTrackReactionStatusBroadcast(track.id.toString())
                    },
                    onError = {
                        track.isLiked = wasLiked
                        track.isDisliked = wasDisliked
                        trackAdapter.notifyItemChanged(trackList.indexOf(track))
                    }
                )
            },
            onDislikeClick = { track, isDisliked ->
                if (!Network.IsNetworkAvailable()) {
                    val msg = resources.getString(R.string.internet_not_available)
                    AppAlertDialog.show(this, msg)
                    return@TrackFeedbackAdapter
                }
                Log.d(TAG, " isDisliked $isDisliked")
                val wasLiked = track.isLiked
                val wasDisliked = track.isDisliked
                track.isDisliked = isDisliked
                if (isDisliked) {
                    track.isLiked = false
                } else {
                    track.isLiked = false
                }
                val position = trackList.indexOf(track)
                trackAdapter.notifyItemChanged(position)
                manageNoDataVisibility()
                val reaction = if (isDisliked) TrackReactionStatus.DISLIKE else TrackReactionStatus.UNDISLIKE
                callApiLikeDislikeTrack(
                    trackId = track.id.toString(),
                    likeState = reaction,
                    onLikeDislikeSuccess = {
                        if (isDisliked) {
                            UtilityHelper.showSnackBar(binding.root, getString(R.string.removed_from_future_play_tracks))
                        } else {
                            UtilityHelper.showSnackBar(binding.root, getString(R.string.dislike_removed_from_track))
                        }
                        sendTrackReactionStatusBroadcast(track.id.toString())
                    },
                    onError = {
                        track.isLiked = wasLiked
                        track.isDisliked = wasDisliked
                        trackAdapter.notifyItemChanged(trackList.indexOf(track))
                    }
                )
            },
            onTrackClick = { track, index ->
                if (!Network.IsNetworkAvailable()) {
                    val msg = resources.getString(R.string.internet_not_available)
                    AppAlertDialog.show(this, msg)
                    return@TrackFeedbackAdapter
                }
                broadCast(PAUSE, Bundle().apply { putString("radio_end_reason", "switch_to_on_demand") })
                Handler(Looper.getMainLooper()).postDelayed({
                    handlePlayPause1(track, index)
                }, 500)
            }
        )

        val layoutManager = LinearLayoutManager(this)
        // Change animations are turned off so that the frequent notifyItemChanged and
        // updatePlayState calls redraw rows without a crossfade.
        binding.tracksRecyclerView.apply {
            this.layoutManager = layoutManager
            adapter = trackAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // More pages are requested only while currentPage < totalPage. For example, with totalPage
        // 3, scrolling requests page 2 and then page 3; once currentPage is 3, further scrolls do
        // nothing.
        binding.tracksRecyclerView.addOnScrollListener(object :
            EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                Log.d(TAG, " onLoadMore $page")
                if (currentPage < totalPage) {
                    currentPage = page
                    fetchRecationList(page)
                }
            }
        })
        // requestPermissionLauncher is a property initializer, so it is registered during
        // construction, before this call uses it.
        requestNotificationsPermission(requestPermissionLauncher)
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener {
            finish()
        }
    }

    private fun loadTrackData() {
        // The playing index and the pending auto-play index both come from the launch extra.
        currentPlayingIndex = intent.getIntExtra(PLAYING_INDEX, -1)
        pendingPlayIndex = currentPlayingIndex
        trackList.clear()
        fetchRecationList(currentPage)
    }

    /**
     * The parameter shadows the field and is only passed on to the view model. The field is
     * changed by onLoadMore instead. When offline, an alert is shown and no loading dialog
     * appears.
     */
    internal fun fetchRecationList(currentPage: Int) {
        if (!Network.IsNetworkAvailable()) {
            val msg = resources.getString(R.string.internet_not_available)
            AppAlertDialog.show(this, msg)
            return
        }
        showLoadingDialog(getString(R.string.please_wait))
        viewModel.fetchReactionList(currentPage)
    }

    private fun observeViewModel() {
        // Every response closes the loading dialog, whether or not it has data.
        viewModel.reactionList.observe(this) { data ->
            dismissLoadingDialog()
            if (data.data != null) {
                // Entries that throw during toTrackItem are dropped rather than failing the whole
                // page.
                val tracks = data.data!!.audios.mapNotNull {
                    try {
                        it.toTrackItem()
                    } catch (e: Exception) {
                        null
                    }
                }
                // An empty first page shows the no-data text. An empty later page leaves the list
                // as it is.
                if (tracks.isEmpty()) {
                    if (currentPage == 1) {
                        trackList.clear()
                        binding.noDataText.visibility = View.VISIBLE
                        binding.tracksRecyclerView.visibility = View.GONE
                    }
                } else {
                    // Page 1 replaces the list contents, and later pages are appended.
                    if (currentPage == 1) {
                        trackList.clear()
                    }
                    binding.noDataText.visibility = View.GONE
                    binding.tracksRecyclerView.visibility = View.VISIBLE
                    trackList.addAll(tracks)
                    trackAdapter.notifyDataSetChanged()
                    // Auto-play the requested index once data has been loaded
                    if (pendingPlayIndex in trackList.indices) {
                        val playIndex = pendingPlayIndex
                        pendingPlayIndex = -1
                        // The same PAUSE broadcast and 500 ms delay are used as for a manual track
                        // tap.
                        broadCast(PAUSE, Bundle().apply { putString("radio_end_reason", "switch_to_on_demand") })
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Playback starts 500 ms after the PAUSE broadcast, which carries the
                            // reason "switch_to_on_demand", and the list then scrolls to the
                            // requested row. This runs once, after the first response that
                            // contains the requested row.
                            handlePlayPause1(trackList[playIndex], playIndex)
                            binding.tracksRecyclerView.smoothScrollToPosition(playIndex)
                        }, 500)
                    }
                }
                Log.d(TAG, "Reactions data received: ${data.data}")
                // totalPage is read on every non-null response, including empty ones, so the page
                // limit stays current.
                totalPage = data.data!!.pagination.total_pages
            } else {
                Log.d(TAG, "Reactions data null received: $data")
            }
        }

        // Only HTTP errors that have a body are shown to the user. Other errors, and bodies Gson
        // cannot parse, are only logged or ignored.
        viewModel.reactionListError.observe(this) { error ->
            dismissLoadingDialog()
            Log.d(TAG, "Reactions data error received: $error")
            // Show the server's message from the error body JSON
            if (error is HttpException) {
                // string() reads the response body stream, so the body can be read only once here.
                val errorBodyStr = error.response()?.errorBody()?.string()
                if (errorBodyStr != null) {
                    try {
                        val gson = Gson()
                        val parsed = gson.fromJson(errorBodyStr, ErrorResponse::class.java)
                        // If the parsed message is null, the alert shows an empty string.
                        AppAlertDialog.show(this@RecentDiscovrTracksActivity, parsed.message ?: "")
                    } catch (_: Exception) {
                        // unparsable error bodies are ignored
                    }
                }
            }
        }
    }

    private fun manageNoDataVisibility() {
        if (currentPage == 1 && trackList.isEmpty()) {
            binding.noDataText.visibility = View.VISIBLE
            binding.tracksRecyclerView.visibility = View.GONE
        }
    }

    private fun handlePlayPause(track: TrackItem, index: Int) {
        val manager = ExoPlayerManager
        val location = track.playUrl ?: return

        // If paused, resume and update icon to playing
        if (!manager.isPlaying() && manager.isCurrentTrack(location)) {
            manager.resume()
            track.isPlaying = true
            track.isLoading = false
            trackAdapter.updatePlayState(index)
            return
        }

        // If currently playing this track, pause and update icon to paused
        if (manager.isPlaying() && manager.isCurrentTrack(location)) {
            manager.pause()
            track.isPlaying = false
            track.isLoading = false
            trackAdapter.updatePlayState(index)
            return
        }

        // For a new track: update UI to loading, then start playback
        currentPlayingIndex = index
        track.isPlaying = false
        track.isLoading = true
        trackAdapter.updatePlayState(currentPlayingIndex)

        manager.play(this@RecentDiscovrTracksActivity, location) { playbackState ->
            Log.d(TAG, "Exo state: $playbackState at index: $currentPlayingIndex")
            if (currentPlayingIndex in 0 until trackList.size) {
                val t = trackList[currentPlayingIndex]
                when (playbackState) {
                    // idle
                    1 -> {
                        t.isPlaying = false
                        t.isLoading = false
                        trackAdapter.updatePlayState(currentPlayingIndex)
                    }

                    // buffering
                    2 -> {
                        t.isLoading = true
                        t.isPlaying = false
                        trackAdapter.updatePlayState(currentPlayingIndex)
                    }

                    // ready
                    3 -> {
                        // When playback is ready/playing, show pause icon (i.e., playing state) and hide loading
                        t.isLoading = false
                        t.isPlaying = true
                        trackAdapter.updatePlayState(currentPlayingIndex)
                    }

                    // ended
                    4 -> {
                        // When finished, show play icon (paused state) and hide loading
                        t.isPlaying = false
                        t.isLoading = false
                        currentPlayingIndex = -1
                        trackAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Builds a new manager when there is none or when a different row is tapped. Tapping the
     * playing row again reuses the manager, replaces the callback and calls playTrack(0) once
     * more.
     */
    private fun handlePlayPause1(track: TrackItem, index: Int) {
        if (trackPlaybackManager == null || currentPlayingIndex != index) {
            currentPlayingIndex = index
            Log.d(TAG, " currentPlayingIndex $currentPlayingIndex pos $index")
            // The provider wraps just this one track, so position 0 in playTrack below always
            // means this track.
            val provider = SingleTrackPlaybackProvider(
                track,
                { 0 },
                { }
            )
            // The old callback is detached before release so that the previous manager can no
            // longer update rows.
            trackPlaybackManager?.setStateChangeCallback(null)
            trackPlaybackManager?.release()
            trackPlaybackManager = TrackPlaybackManager.createWithMediaSession(
                context = this@RecentDiscovrTracksActivity,
                trackProvider = provider,
                analyticsTracker = analyticsTracker
            )
        }
        trackPlaybackManager?.setStateChangeCallback(object : TrackStateChangeCallback {
            override fun onTrackStateChanged(position: Int, trackInfo: TrackItem) {
                Timber.tag(TAG)
                    .d(" onTrackStateChanged position currentPlayingIndex $currentPlayingIndex $index \n track $trackInfo")
                // The flags are copied onto the tapped row's TrackItem 200 ms later on the main
                // thread, and then the row at currentPlayingIndex is redrawn.
                Handler(Looper.getMainLooper()).postDelayed({
                    track.isPlaying = trackInfo.isPlaying
                    track.isLoading = trackInfo.isLoading
                    trackAdapter.updatePlayState(currentPlayingIndex)
                }, 200)
                // A play event needs the track to be playing and not loading. A buffering callback
                // with isPlaying true does not count.
                val isActuallyPlaying = trackInfo.isPlaying && !trackInfo.isLoading
                // Fire the play event once per track, when audio is actually playing
                if (lastTrackId != trackInfo.id) {
                    // New track: reset the play-event guard
                    lastTrackId = trackInfo.id
                    // A new track id re-arms the guard. Repeated callbacks for the same id after
                    // it has fired send nothing.
                    hasFiredPlayEvent = false
                }
                if (isActuallyPlaying && !hasFiredPlayEvent) {
                    hasFiredPlayEvent = true
                    fireEvent()
                }
            }

            override fun onTrackListChanged() {

            }

        })
        // Start or restart playback of the provider's only track.
        trackPlaybackManager?.playTrack(0)
    }

    /**
     * Sends the same play data through two channels: the custom AnalyticsTracker request and
     * EventManager. A null duration is reported as "0". Nothing is sent if the manager has no
     * current track.
     */
    private fun fireEvent() {
        trackPlaybackManager?.getCurrentTrackItem()?.let { trackInfo ->
            fireTrackingEvent(
                analyticsTracker.trackAudioEvent(
                    playLocation = PlayLocation.RECENT_PLAYED.value,
                    uuid = getAndroidId(),
                    trackId = trackInfo.id.toString(),
                    artistId = trackInfo.artistId.toString(),
                    totalTrackDuration = (trackInfo.durationMs ?: 0L).toString(),
                    previousListeningState = previousListeningState,
                    playType = PlayType.ON_DEMAND.value
                ), true
            )
            EventManager.eventModel.eventAudioPlayEvent(
                PlayLocation.RECENT_PLAYED.value,
                getAndroidId(),
                trackInfo.id.toString(),
                trackInfo.artistId.toString(),
                (trackInfo.durationMs ?: 0L).toString(),
                previousListeningState,
                PlayType.ON_DEMAND.value,
                null,
                null,
                null,
                null,
                null,
                false
            )
        }
        // Reset after each event, so the radio state is reported only once, until radioReceiver
        // sets it again.
        previousListeningState = "idle"
    }
    /**
     * Local broadcast with the action "com.miravo.cfr.TRACK_REACTION_STATUS_UPDATED" and the
     * "audio_id" extra. Any exception while sending is ignored.
     */
    private fun sendTrackReactionStatusBroadcast(audioId: String) {
        try {
            val intent = Intent("com.miravo.cfr.TRACK_REACTION_STATUS_UPDATED").apply {
                putExtra("audio_id", audioId)
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } catch (_: Exception) {
            // no-op
        }
    }
    /**
     * If permission is denied, a dialog offers settings; choosing it sets
     * notificationSettingsRedirectPending before the settings screen opens. If granted, the
     * OS_PROMPT enable event is posted and marked as handled, which stops onResume from posting it
     * again.
     */
    var requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                AppAlertDialog.show(
                    this,
                    getString(R.string.notification_description_msg),
                    getString(R.string.notification_permission_title),
                    getString(R.string.go_to_settings),
                    getString(R.string.label_cancel),
                    {
                        AppPreferences.notificationSettingsRedirectPending = true
                        openNotificationsAppSettings(this@RecentDiscovrTracksActivity)
                    },
                    { }
                )
            } else {
                AppPreferences.isNotificationEventHandledByChildActivity = true
                val secondsSinceOpen = AppPreferences.getSecondsSinceAppOpen()
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.PushNotificationsEnabled(
                        EnablementSourceValue.OS_PROMPT,
                        secondsSinceOpen
                    )
                )
            }
        }
    override fun onResume() {
        super.onResume()
        val enabledNow = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // This fires only on a change from disabled to enabled that the permission callback has
        // not already reported, and the event is tagged SETTINGS_RETURN.
        if (!mNotificationsEnabledBeforePause && enabledNow && !AppPreferences.isNotificationEventHandledByChildActivity){
            val secondsSinceOpen = AppPreferences.getSecondsSinceAppOpen()
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.PushNotificationsEnabled(
                    EnablementSourceValue.SETTINGS_RETURN,
                    secondsSinceOpen
                )
            )
            AppPreferences.notificationSettingsRedirectPending = false
            AppPreferences.isNotificationEventHandledByChildActivity = true
        }

        // Refresh the baseline so that the same change is not counted again on the next resume.
        mNotificationsEnabledBeforePause = enabledNow
    }
    override fun onPause() {
        super.onPause()
        // Taken on pause so that a change made in system settings while the activity is away shows
        // up in onResume.
        mNotificationsEnabledBeforePause =
            NotificationManagerCompat.from(this@RecentDiscovrTracksActivity).areNotificationsEnabled()
    }
    override fun onStart() {
        super.onStart()
        screenStartTimeMs = SystemClock.elapsedRealtime()
        // The screen-view start event passes the inverse of isExistingUser as its flag.
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewStart(ScreenNameValue.RECENT_DISCOVR_TRACKS, !AppPreferences.isExistingUser))
    }

    override fun onStop() {
        super.onStop()
        // Whole seconds, rounded down. For example, 2500 ms gives 2.
        val durationSeconds = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewEnd(ScreenNameValue.RECENT_DISCOVR_TRACKS, durationSeconds))
    }
    override fun onDestroy() {
        // The callback is cleared first so the manager no longer calls back into this activity.
        // The player itself is stopped only when finishing, so destruction without finishing, such
        // as a configuration change, does not stop audio.
        trackPlaybackManager?.setStateChangeCallback(null)
        trackPlaybackManager?.release()
        if (isFinishing) {
            trackPlaybackManager?.stopPlayer()
            trackPlaybackManager?.releasePlayer()
        }
        trackPlaybackManager = null
        super.onDestroy()
        if (isFinishing) {
            // RESUME, sent only when finishing, pairs with the PAUSE broadcast sent before
            // on-demand playback.
            broadCast(RESUME, null)
        }
        LocalBroadcastManager.getInstance(this@RecentDiscovrTracksActivity).unregisterReceiver(radioReceiver)
    }


    /**
     * Maps IS_PLAYING to "radio_active" or "idle". A missing extra counts as false, which gives
     * "idle".
     */
    private val radioReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, " radioReceiver onReceive called")
            if (intent?.action == RADIO_PLAYING) {
                val isPlaying = intent.getBooleanExtra(IS_PLAYING, false)
                Log.d(TAG, " radioReceiver previous listening state $isPlaying")
                previousListeningState = if (isPlaying) "radio_active" else "idle"
            }
        }
    }

}
