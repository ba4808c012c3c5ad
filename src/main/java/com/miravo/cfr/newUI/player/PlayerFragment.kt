/*
 * Hosts the player screen as a fragment that also serves as the listener for the sample, radio
 * station, podcast, music station and music cast sessions, for seek bar changes, audio focus
 * changes and preference changes. onCreateView inflates the layout and creates the view model,
 * then onViewCreated sets up controls, insets, window size, broadcast receivers, the preference
 * listener and the global skip settings, and finally attaches a listener to the shared
 * PlayerStateManager. That listener, together with onPause and onResume, posts paired
 * screen_view_start and screen_view_end events. screenStartTimeMs and playerViewPausedByActivity
 * are the state those three share. Two receivers react to app broadcasts: one starts sample
 * playback and one refreshes the current track's reaction status.
 */
package com.miravo.cfr.newUI.player

import android.animation.LayoutTransition
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.newUI.tab_podcast.PodcastPlaybackViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.analytics.custom.TrackingContext
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.clip.analytics.utility.remote.model.faidr.ContentTypeValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.PlayerStateValue
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job
import org.json.JSONObject
import timber.log.Timber

/**
 * Every session listener interface is implemented here, so this single fragment instance receives
 * callbacks from whichever session is active alongside its own UI and audio focus events.
 */
class PlayerFragment : BaseFragment(),
        PreferenceChangeObserver.OnPreferenceChangeListener,
        SeekBar.OnSeekBarChangeListener,
        AudioManager.OnAudioFocusChangeListener,
        PlayerSampleSession.Listener,
        PlayerRadioStationSession.Listener,
        PlayerPodcastSession.Listener,
        PlayerMusicStationSession.Listener,
        PlayerMusicCastSession.Listener {

    private var mEventManager: EventManager? = null
    // Store timer reference
    private var skipDiscoverTrackTimer: CountDownTimer? = null
    var skipDiscoverTrackDLg: Dialog? = null
    private var analyticsTracker: AnalyticsTracker? = null
    private var trackingContext = TrackingContext(null)
    /**
     * Starts as the literal "UNKNOWN" until a radio state is recorded.
     */
    private var currentRadioState: String = "UNKNOWN" // Track current state
    private var isPrefDialogShown = false

    /**
     * Elapsed-realtime timestamp of the last screen_view_start; 0 means none has been recorded
     * yet, and onPause then skips sending an end event.
     */
    private var screenStartTimeMs: Long = 0L
    /**
     * Set by onPause when it closes the player screen view, so onResume reopens one only after a
     * matching close.
     */
    private var playerViewPausedByActivity: Boolean = false

    private var mBtnAnalytics: View? = null
    private var mProgressBar: ProgressBar? = null
    private var mSkip: ImageView? = null
    private var mPlayPause: ImageView? = null
    private var mThumbnail: ImageView? = null
    private var mMaximizedMixerPlaying: ImageView? = null
    private var mIcOverflowMenu: ImageView?   = null
    private var mIcLikeTrack: ImageView? = null
    private var mIcUnlikeTrack : ImageView?   = null
    private var mPlayerDiscovrTrackLikeDislike : View?   = null
    private var mMinimizedSourceText: TextView? = null
    private var mMinimizedDetailsText: TextView? = null
    private var mMaximizedTitleText: TextView? = null
    private var mMaximizedTitle: TextView? = null
    private var mMaximizedAlbumText: TextView? = null
    private var mMaximizedPositionText: TextView? = null
    private var mMaximizedLyrics: View? = null
    private var mMaximizedSubscribe: CardView? = null
    private var mMaximizedSubscribeBanner: View? = null
    private var mMaximizedSubtitleText: TextView? = null
    private var mMaximizedDuration: View? = null
    private var mMaximizedDurationSeekBar: SeekBar? = null
    private var mMaximizedDurationProgressBar: ProgressBar? = null
    private var mMaximizedDurationProgressElapsed: TextView? = null
    private var mMaximizedDurationProgressRemaining: TextView? = null
    private var mMaximizedDetails: TextView? = null
    private var mMaximizedForward: ImageView? = null
    private var progressLikeTrack: ProgressBar? = null
    private var progressUnlikeTrack: ProgressBar? = null
    private var mMaximizedBack: ImageView? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    // Pre-load
    private var mMaximizedDebugUpperText: TextView? = null
    private var mMaximizedDebugLowerText: TextView? = null
    private var mPlayingPreloadCountDownTimer: CountDownTimer? = null
    private var mPlayingPreloadMillisecondsElapsed: Long = 0
    private var mPlayingPreloadMillisecondsRemaining: Long = 0
    // Pre-load track id
    private var mCurrentTrackAudioId: String? = null
    private var mMinimizedText: View? = null
    private var mConsArtist: View ? = null

    private var mProgressBarHandler: Handler? = null

    // Pause handler by ARTIST PROFILE
    private var isPausedByArtistProfile = false
    // Pause handler by on-demand switch
    private var isPausedByOnDemandSwitch = false
    // Pause handler
    private var mPausedHandler: Handler? = null

    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null
    private var databaseConnection: Disposable? = null

    /**
     * Player Sessions
     */
    private var mPlayerSampleSession: PlayerSampleSession? = null

    private var mMusicStationAudio: JSONObject? = null

    /**
     * Starts true, so the suggestion dialog is permitted until something clears this flag.
     */
    private var canSHowSuggestDlg = true;

    private var mSettingsToggleDialogShownForSession = false

    private var mRadioStationSession: PlayerRadioStationSession? = null
    private var isFirstTrackPlaying = true;

    private  var mStationAudio: JSONObject? = null

    private var mMusicCastAudio: JSONObject?=null

    /**
     * These public fields are the last values recorded for radio segment analytics and are kept
     * across callbacks.
     */
    var pendingSegmentKey: String? = null
    var lastLoggedSegmentKey: String? = null
    var lastLoggedAudioId: String? = null
    var lastLoggedStationId: String? = null
    var lastLoggedContentType: ContentTypeValue? = null
    var lastLoggedState: PlayerRadioStationState.AudioChangedDetailed? = null
    var lastloggedAudioDuration: Long? = null
    var lastloggedIsDiscovr: Boolean? = null
    private var segmentAnalyticsJob: Job? = null
    /**
     * Plain monitor object for synchronized blocks around segment analytics, which keeps the lock
     * separate from the fragment instance itself.
     */
    private val segmentAnalyticsLock = Any()
    private val disposable = CompositeDisposable()

    private var playerStateManager: PlayerStateManager? = null
    /**
     * Kept in a field so the same listener instance can later be handed back to the manager.
     */
    private var playerStateChangeListener: PlayerStateManager.PlayerStateChangeListener? = null

    // For PODCAST
    private var mPodcastSession: PlayerPodcastSession?=null

    private lateinit var playerViewModel: PlayerViewModel

    var mArtistModel: DiscoverArtistResponse.ArtistModel?   = null
    private var mArtistDetails : ArtistProfileData?   = null
    var mPlayer: View? = null

    private var mView: View? = null
    private var mPlayerMinimized: View? = null
    private var mPlayerMaximized: View? = null
    private var mWindowSize: Point? = null
    private var mCurrentTrackDuration: Long = 0
    private var mSecondsBehindLive: Long = 0
    private var mCurrentTrackListeningTime: Long = 0
    private var mCurrentTrackStartTime: Long = 0
    private var mLastListeningTimeUpdate: Long = 0
    private val LISTENING_TIME_UPDATE_THROTTLE_MS = 2000L // Update every 2 seconds
    private var mIsTrackingListeningTime = false
    // Current track type
    private var mCurrentTrackType: String? = null
    // Skip/Rewind
    private var mWasSkipTalk = false
    private var mWasSkipAds = false
    private var mCanGoBack = false
    private var mCanGoForward = false
    private var mCanPlay = false
    private var mStreamPlayed = false
    private var isTrackLiked = false
    private var isTrackDisliked = false
    private val TAG = "PlayerFragment"
    private var songOptionsBottomSheetDialog : BottomSheetDialog? = null
    private var songOptionsBottomSheetView : View? = null
    // audio focus
    private var audioFocusRequest: AudioFocusRequest? = null

    private val podcastPlaybackViewModel: PodcastPlaybackViewModel by activityViewModels()

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // @Synchronized locks on the receiver object, so overlapping deliveries run one after
        // another.
        @Synchronized
        override fun onReceive(context: Context, intent: Intent) {
            // Only an exact match on this action string starts sample playback; every other action
            // is ignored.
            if (intent.action == "com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING") {
                playSample()
            }
        }
    }

    // Refreshes the reaction status of the current radio station track
    private val trackReactionStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Failures while refreshing are swallowed, so a bad broadcast leaves the shown reaction
        // state as it is.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The audio id travels under EXTRA_AUDIO_ID, which is the key defined in the
                // companion object.
                val audioId = intent.getStringExtra(EXTRA_AUDIO_ID)
                // Refreshes only while a radio station is the context and a station audio object
                // is loaded.
                if (hasRadioStationContext() && mStationAudio != null) {
                    mRadioStationSession?.let { session ->
                        val source = session.source()
                        val currentAudioId = General.GetText(mStationAudio, "audio_id") ?: ""
                        // Because && binds tighter than ||, a PRELOAD source refreshes for any
                        // audio id and without a network check, while a DJ source refreshes only
                        // when the broadcast id matches the current audio_id and a network is
                        // available.
                        if (!source.isNullOrEmpty() && source == "PRELOAD"
                            || source == "DJ" && audioId == currentAudioId && Network.IsNetworkAvailable()) {
                            callApiGetReactionStatus()
                        }
                    }
                }
            } catch (e: Exception) {
                // Reaction status stays as it is
            }
        }
    }

    /**
     * Flattens the fields that identify a radio segment into one comparable string; null text
     * fields become empty, and a null stationId is written as the text "null" by joinToString.
     */
    private fun buildRadioSegmentKey(
        stationId: String?,
        source: String?,
        audioId: String?,
        title: String?,
        subtitle: String?,
        isDiscovr: Boolean
    ): String {
        // Example: station "s1", source null, audio "a9", title "T", subtitle null, not Discovr
        // gives "s1||a9|T||false". Equal keys mean the same segment.
        return listOf(
            stationId,
            source ?: "",
            audioId ?: "",
            title ?: "",
            subtitle ?: "",
            isDiscovr.toString()
        ).joinToString("|")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base result is discarded; the fragment always returns its own inflated layout.
        super.onCreateView(inflater, container, savedInstanceState)
        // Runs while mView is still null, so the call does nothing yet; the call in onResume takes
        // effect once the view exists.
        hideSoftKeyboard()
        mView = inflater.inflate(R.layout.fragment_player, container, false)
        mEventManager = EventManager

        // Scoped to this fragment, unlike podcastPlaybackViewModel, which is shared with the
        // activity.
        playerViewModel = ViewModelProvider(this).get(PlayerViewModel::class.java)
        return mView
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // Closes the player screen view only when the player is expanded, has playing or paused
        // content, and a start time was recorded.
        if (!isMinimized() && (isPlaying() || isPaused()) && screenStartTimeMs != 0L) {
            // Integer division truncates, so 95,400 ms elapsed is reported as 95 seconds.
            val durationSec = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
            Log.d("ScreenViewEvent", "[PlayerFragment.onPause] firing screen_view_end | screen_name=player | duration_seconds=$durationSec (left for another activity)")
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.ScreenViewEnd(ScreenNameValue.PLAYER, durationSec)
            )
            // Marks the view as closed by leaving the screen, so onResume knows to reopen it.
            playerViewPausedByActivity = true
        }
    }

    override fun onResume() {
        super.onResume()
        hideSoftKeyboard()
        // Reopens only a view that onPause closed, and only if the player is still expanded with
        // playing or paused content.
        if (playerViewPausedByActivity && !isMinimized() && (isPlaying() || isPaused())) {
            // The timer restarts, so time spent in another activity is never counted toward the
            // next duration.
            screenStartTimeMs = SystemClock.elapsedRealtime()
            Log.d("ScreenViewEvent", "[PlayerFragment.onResume] firing screen_view_start | screen_name=player (returned from another activity)")
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.ScreenViewStart(ScreenNameValue.PLAYER, !AppPreferences.isExistingUser())
            )
            playerViewPausedByActivity = false
        }
    }

    /** Removes any lingering soft keyboard. */
    private fun hideSoftKeyboard() {
        mView?.let { v ->
            v.isFocusable = true
            // Focusable in touch mode lets the view take focus away from a text field, so the
            // keyboard can be dismissed against it.
            v.isFocusableInTouchMode = true
            UtilityHelper.hideSoftKeyboard(requireActivity(), v)
            // Hide it again on the next frame.
            v.post {
                // The posted block may run after the fragment is detached, and requireActivity
                // would throw there, so it checks isAdded first.
                if (this@PlayerFragment.isAdded) {
                    UtilityHelper.hideSoftKeyboard(requireActivity(), v)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Controls are bound first, so the later setup can use them.
        initializeControls()
        val rootLayout = mView?.findViewById<View>(R.id.root_layout)
        // Enable layout transition animations for smooth view show/hide
        (rootLayout as? ViewGroup)?.apply {
            // Animates only CHANGING transitions, the layout changes of views that stay on screen,
            // and only if the root already has a LayoutTransition.
            layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        }

        // Replaced here so each new view starts from a fresh tracking context.
        trackingContext = TrackingContext() // Initialize here
        // The lambda reads the field on every call, so the tracker always sees the current
        // trackingContext, even after it is replaced.
        analyticsTracker = AnalyticsTracker(
            (requireActivity() as BaseActivity).authNetworkClient, { trackingContext }
        )
        // Throws if the layout has no root_layout. Only the top padding is replaced with the
        // status bar inset; the other sides keep their padding.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout!!) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                    v.paddingLeft,
                    systemBarsInsets.top,
                    v.paddingRight,
                    v.paddingBottom
            )
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
        // Forces an inset pass now, so the top padding is applied without waiting for the next
        // system change.
        ViewCompat.requestApplyInsets(rootLayout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and newer, the window size comes from the current window bounds in pixels.
            val metrics = mainActivity.windowManager.getCurrentWindowMetrics()
            mWindowSize = Point(metrics.bounds.width(), metrics.bounds.height())
        } else {
            // Just for old android.
            val display: Display = mainActivity.windowManager.defaultDisplay
            var realMetrics: Point? = null
            realMetrics = Point()
            // getRealSize includes the system decorations; if that method is missing at runtime,
            // getSize fills the same Point with the app's usable area instead.
            try {
                display.getRealSize(realMetrics)
            } catch (noSuchMethodError: NoSuchMethodError) {
                display.getSize(realMetrics)
            }
            mWindowSize = realMetrics
        }

        registerBroadcastReceivers()
        registerSharedPreferenceChangeListener()

        // Both skip settings are read once here, at view creation.
        mWasSkipAds = skipCommercialsGlobally()
        mWasSkipTalk = getSkipTalkGlobally()

        // Initialize PlayerStateManager for comprehensive state tracking
        initializePlayerStateManager()
    }

    /**
     * Initialize PlayerStateManager for comprehensive player state tracking
     */
    private fun initializePlayerStateManager() {
        // getInstance returns a shared manager, so the listener added below sits alongside any
        // others registered with it.
        playerStateManager = PlayerStateManager.getInstance(requireContext())

        
        // Set up state change listener for analytics or UI updates
        playerStateChangeListener = object : PlayerStateManager.PlayerStateChangeListener {
            override fun onStateChanged(oldState: PlayerStateValue?, newState: PlayerStateValue?, lastStateDurationInSeconds: Long) {
                Timber.tag(TAG).d("Player state changed: $oldState -> $newState (duration: ${lastStateDurationInSeconds}s)")

                // Screen view and player state events are only sent while the player
                // is playing or paused.
                if ((isPlaying() || isPaused()) && oldState != newState) {
                    // Events fire only for real changes while content is playing or paused.
                    // Entering FULLSCREEN opens a screen view; any change to another state closes
                    // one.
                    if (newState == PlayerStateValue.FULLSCREEN) {
                        // This timestamp is what onPause and the branch below measure against.
                        screenStartTimeMs = SystemClock.elapsedRealtime()
                        Log.d("ScreenViewEvent", "[PlayerFragment.onStateChanged] firing screen_view_start | screen_name=player")
                        EventManager.eventModel.postFaidrEvent(
                            FaidrEventPayload.ScreenViewStart(ScreenNameValue.PLAYER, !AppPreferences.isExistingUser())
                        )
                    } else {
                        // Measured from the last recorded start, with the same whole-second
                        // truncation used in onPause.
                        val durationSec = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
                        Log.d("ScreenViewEvent", "[PlayerFragment.onStateChanged] firing screen_view_end | screen_name=player | duration_seconds=$durationSec")
                        EventManager.eventModel.postFaidrEvent(
                            FaidrEventPayload.ScreenViewEnd(ScreenNameValue.PLAYER, durationSec)
                        )
                    }
                    // The end event carries the duration the manager reports for the state being
                    // left; it is skipped when there was no previous state.
                    oldState?.let { callAnalyticsPlayerStateEnd(it, lastStateDurationInSeconds) }
                    // A null new state is reported as FULLSCREEN.
                    callAnalyticsPlayerStateStart(newState ?: PlayerStateValue.FULLSCREEN)
                }
            }
            
            private fun callAnalyticsPlayerStateStart(playerState: PlayerStateValue) {
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.PlayerStateStart(playerState)
                )
            }

            private fun callAnalyticsPlayerStateEnd(oldState: PlayerStateValue, oldStateDur: Long) {
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.PlayerStateEnd(oldStateDur, oldState)
                )
            }
        }
        
        // Registration comes before startMonitoring, so the listener is in place for the first
        // reported change.
        playerStateManager?.addStateChangeListener(playerStateChangeListener!!)
        
        // Start monitoring player state
        playerStateManager?.startMonitoring()
    }

    companion object {
        /**
         * Intent extra key that trackReactionStatusReceiver reads the audio id from.
         */
        const val EXTRA_AUDIO_ID = "audio_id"
        private const val MAXIMIZED = 1
        private const val MINIMIZED = 0
        private const val MY_STATIONS_ADDED_QUOTA = 2
        private const val PAUSED_HANDLER_TIMEOUT = 1200000
        private const val PAUSED_PERMANENT = 1
        private const val PAUSED_TRANSIENT = 2
        private const val PLAYBACK_MODE_TOGGLE_SAMPLE_ENABLED = false
        private const val PLAYING = 3
        private const val PROGRESS_BAR_HANDLER_TIMEOUT = 15000
        private const val SETTINGS_DIALOG_SHOWN_QUOTA = 2
        private const val STOPPED = 0
        /**
         * Action name for the broadcast that reports an updated track reaction status.
         */
        const val TRACK_REACTION_STATUS_UPDATED = "com.miravo.cfr.TRACK_REACTION_STATUS_UPDATED"
        /**
         * A single Gson instance shared by every user of the companion object.
         */
        val gsonInstance = Gson()
    }
}
