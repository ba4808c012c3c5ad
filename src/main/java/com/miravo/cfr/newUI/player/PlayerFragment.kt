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
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.activity.discovrtrack.LikedDiscovrTracksActivity
import com.miravo.cfr.activity.discovrtrack.RecentDiscovrTracksActivity
import com.miravo.cfr.databinding.DialogLikeDislikeTrackBinding
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.CoverContentSessionDialogFragment
import com.miravo.cfr.fragment.LyricsDialogFragment
import com.miravo.cfr.fragment.LyricsDiscovrDialogFragment
import com.miravo.cfr.fragment.RadioPreferencesModalFragment
import com.miravo.cfr.fragment.SubscriptionRequiredModalFragment
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.player.state.PlayerMusicCastState
import com.miravo.cfr.newUI.player.state.PlayerMusicStationState
import com.miravo.cfr.newUI.player.state.PlayerPodcastState
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.newUI.player.state.PlayerSampleState
import com.miravo.cfr.newUI.tab_podcast.PodcastPlaybackViewModel
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.TrackReactionStatus
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.UserSessionManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.analytics.custom.TrackingContext
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_OD_EPISODE
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.clip.analytics.utility.remote.model.faidr.ContentTypeValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EndedReasonValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryModuleValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.ErrorTypeValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.PlayerStateValue
import com.miravo.clip.analytics.utility.remote.model.faidr.PreviousStateValue
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.analytics.utility.remote.model.faidr.SourceValue
import com.miravo.clip.audio.CoverContentSessionManager
import com.miravo.clip.audio.DJAudio
import com.miravo.clip.audio.DiscoverArtistAudio
import com.miravo.clip.audio.IAudioCoordinatorDebugListener
import com.miravo.clip.audio.UserTrackPreferenceManager
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Every session listener interface is implemented here, so this single fragment instance receives
 * callbacks from whichever session is active alongside its own UI and audio focus events.
 */
@Suppress("DEPRECATION")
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
    /**
     * The auto-close timer of the current dialog; it is cancelled and cleared together with the
     * dialog on dismiss.
     */
    private var skipDiscoverTrackTimer: CountDownTimer? = null
    /**
     * Non-null from the moment a dialog is built until it is dismissed; the dismiss listener sets
     * it back to null.
     */
    var skipDiscoverTrackDLg: Dialog? = null
    /**
     * Must be assigned before either trackPauseEvent overload reaches a PRELOAD source, or reading
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var analyticsTracker: AnalyticsTracker
    private var trackingContext = TrackingContext(null)
    /**
     * Starts as the literal "UNKNOWN" until a radio state is recorded.
     *
     * Latest classification string from the session. It is only stored and logged here.
     */
    private var currentRadioState: String = "UNKNOWN" // Track current state
    /**
     * True from the moment the preferences modal is requested until its dismiss listener runs, so
     * the modal is not stacked twice.
     */
    var isPrefDialogShown = false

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
    /**
     * The skip button, set up by setupSkipButton. The skip actions also use it as the source of
     * haptic feedback.
     */
    private var mSkip: ImageView? = null
    /**
     * Its tag is set to 0 on every stop path for both podcast and music content.
     */
    private var mPlayPause: ImageView? = null
    /**
     * View references are nullable and every use goes through a null-safe call, so a setter
     * running while views are unbound just skips those updates.
     */
    private var mThumbnail: ImageView? = null
    private var mMaximizedMixerPlaying: ImageView? = null
    private var mIcOverflowMenu: ImageView?   = null
    private var mIcLikeTrack: ImageView? = null
    private var mIcUnlikeTrack : ImageView?   = null
    private var mPlayerDiscovrTrackLikeDislike : View?   = null
    var mMinimizedSourceText: TextView? = null
    var mMinimizedDetailsText: TextView? = null
    var mMaximizedTitleText: TextView? = null
    var mMaximizedTitle: TextView? = null
    var mMaximizedAlbumText: TextView? = null
    private var mMaximizedPositionText: TextView? = null
    private var mMaximizedLyrics: View? = null
    private var mMaximizedSubscribe: CardView? = null
    private var mMaximizedSubscribeBanner: View? = null
    var mMaximizedSubtitleText: TextView? = null
    /**
     * The maximized-player views below are null-checked on every update, so a position update that
     * arrives before they are bound changes nothing.
     */
    var mMaximizedDuration: View? = null
    /**
     * The maximized duration widgets are public and nullable, and every access uses a safe call,
     * so a missing view silently skips its update.
     */
    var mMaximizedDurationSeekBar: SeekBar? = null
    var mMaximizedDurationProgressBar: ProgressBar? = null
    var mMaximizedDurationProgressElapsed: TextView? = null
    var mMaximizedDurationProgressRemaining: TextView? = null
    var mMaximizedDetails: TextView? = null
    private var mMaximizedForward: ImageView? = null
    private var progressLikeTrack: ProgressBar? = null
    /**
     * Shown in place of the dislike icon while a like/dislike request is pending.
     */
    private var progressUnlikeTrack: ProgressBar? = null
    private var mMaximizedBack: ImageView? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    // Pre-load
    private var mMaximizedDebugUpperText: TextView? = null
    private var mMaximizedDebugLowerText: TextView? = null
    /**
     * Preload countdown state. cancelPlayingPreloadCountdown zeroes the two counters unless it is
     * told not to.
     */
    internal var mPlayingPreloadCountDownTimer: CountDownTimer? = null
    internal var mPlayingPreloadMillisecondsElapsed: Long = 0
    /**
     * Milliseconds left in a PRELOAD or DJ segment, moved by 30000 per step and passed to
     * startPlayingPreloadCountdown.
     */
    internal var mPlayingPreloadMillisecondsRemaining: Long = 0
    // Pre-load track id
    /**
     * The fields from here to mLastListeningTimeUpdate describe the one track being tracked. They
     * are filled in together by startTrackingListeningTime and cleared together by
     * stopTrackingListeningTime.
     */
    internal var mCurrentTrackAudioId: String? = null
    private var mMinimizedText: View? = null
    private var mConsArtist: View ? = null

    /**
     * Holds only the spinner's 15-second timeout, so setProgressBarVisibility can cancel a pending
     * timeout before it arms a new one.
     */
    private var mProgressBarHandler: Handler? = null
    private val mControlsEnableHandler = Handler(Looper.getMainLooper())

    // Pause handler by ARTIST PROFILE
    /**
     * While true, a full focus loss leaves playback running instead of pausing it.
     *
     * Set by pauseCurrentAudio when no ended reason is given; nothing here resets it.
     */
    var isPausedByArtistProfile: Boolean = false
    // Pause handler by on-demand switch
    /**
     * Only ever reset to false here, in stop().
     */
    var isPausedByOnDemandSwitch: Boolean = false
    // Pause handler
    private var mPausedHandler: Handler? = null

    /**
     * Created in registerSharedPreferenceChangeListener and released through unregisterListener in
     * unregisterSharedPreferenceChangeListener.
     */
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null
    private var databaseConnection: Disposable? = null

    /**
     * Player Sessions
     */
    private var mPlayerSampleSession: PlayerSampleSession? = null

    /**
     * Reused for the now-playing text only while isPlaying() is true; otherwise the generic
     * station display is shown.
     *
     * The last audio JSON is stored before the session null check, so it is kept even when no
     * session exists yet.
     *
     * Set to null in the music station Stopped branch, just before the station is stopped.
     */
    private var mMusicStationAudio: JSONObject? = null

    /**
     * Starts true, so the suggestion dialog is permitted until something clears this flag.
     */
    private var canSHowSuggestDlg = true;

    /**
     * Per-instance guard, so the modal appears at most once for each fragment instance, in
     * addition to the persisted cap.
     */
    private var mSettingsToggleDialogShownForSession = false

    /**
     * Each bookmark initializer returns early or only broadcasts a refresh when its matching
     * session field is null.
     *
     * Which of these sessions the pause, duck and isPlaying methods consult is decided by the
     * has...Context checks, not by which field is non-null.
     *
     * A null session means that content type is inactive. Every handler checks for null before
     * calling a session.
     *
     * Null when no radio session is active; every read uses a safe call, so a missing session
     * gives the "other" source and a null station name.
     */
    private var mRadioStationSession: PlayerRadioStationSession? = null
    /**
     * One-shot flag: when true, the next callApiGetReactionStatus reports the source as
     * "scheduled" and clears the flag.
     */
    private var isFirstTrackPlaying = true;

    // Station audio metadata, passed back into the radio station state when a sample stops.
    /**
     * Current radio track; its audio_id is sent to the like/dislike API and its is_from_discovr
     * flag decides whether the artist and like/dislike controls show.
     *
     * Current track JSON. Like actions read "audio_id" and "is_from_discovr" from it, and the
     * sheet reads "title", "subtitle" and "album_art_url". When it is null, the like handlers do
     * nothing at all.
     *
     * Raw JSON for the current audio, read for the "is_from_discovr" flag when deciding whether
     * the song-options sheet may stay open; internal, so other code in the module can read or set
     * it.
     *
     * Station payload whose optional "is_from_discovr" flag decides whether the one-time popup
     * follows the preferences modal.
     *
     * Current audio JSON; setProgress reads track_length and skip_to_seconds_remaining from it as
     * numeric strings.
     *
     * Latest audio JSON from an AudioChangedDetailed state. While null, the UI falls back to
     * setRadioStation with the stream URL. Otherwise its audio_id, title, subtitle and
     * is_from_discovr fields feed the now-playing views and the segment key.
     */
    @JvmField
    internal var mStationAudio: JSONObject? = null

    /**
     * Cached now-playing data, shown again when the minimized layout is rebuilt while playback is
     * running, instead of reloading the session's content.
     *
     * Set to null in the music cast Stopped branch, before the episode is stopped.
     */
    private var mMusicCastAudio: JSONObject?=null

    /**
     * These public fields are the last values recorded for radio segment analytics and are kept
     * across callbacks.
     */
    /** Tracks the segment key of an in-flight analytics job to prevent duplicate launches */
    var pendingSegmentKey: String? = null
    /** Tracks the segment key of the last successfully-logged FAIDR playback event */
    var lastLoggedSegmentKey: String? = null
    var lastLoggedAudioId: String? = null
    var lastLoggedStationId: String? = null
    var lastLoggedContentType: ContentTypeValue? = null
    var lastLoggedState: PlayerRadioStationState.AudioChangedDetailed? = null
    var lastloggedAudioDuration: Long? = null
    var lastloggedIsDiscovr: Boolean? = null
    /** Job for pending analytics — cancelled when a newer segment arrives */
    private var segmentAnalyticsJob: Job? = null
    /**
     * Plain monitor object for synchronized blocks around segment analytics, which keeps the lock
     * separate from the fragment instance itself.
     */
    /** Lock object for synchronizing access to lastLoggedSegmentKey and pendingSegmentKey */
    internal val segmentAnalyticsLock = Any()
    /**
     * Subscriptions collected here are disposed together in onDestroyView.
     *
     * Holds the audio-details subscriptions started by callApiGetReactionStatus.
     */
    private val disposable = CompositeDisposable()

    /**
     * Only read to choose between the mini and fullscreen analytics source; when it is null, the
     * source is fullscreen.
     */
    private var playerStateManager: PlayerStateManager? = null
    /**
     * Kept in a field so the same listener instance can later be handed back to the manager.
     */
    private var playerStateChangeListener: PlayerStateManager.PlayerStateChangeListener? = null

    // For PODCAST
    /**
     * Each setter returns early when its session is null, so these must be assigned before the
     * matching setter has any visible effect.
     *
     * Used to look up the current episode, both to find the next one and to mirror playback state;
     * when it is null, both lookups yield null.
     */
    private var mPodcastSession: PlayerPodcastSession?=null

    private lateinit var playerViewModel: PlayerViewModel

    var mArtistModel: DiscoverArtistResponse.ArtistModel?   = null
    /**
     * The subtitle click opens the artist profile only when this is non-null; with no details
     * loaded the click does nothing.
     *
     * Stays null when no artist is known, and then both artist options in the sheet are hidden.
     * Its reactionType of 1 is read as following.
     *
     * Its id, converted to Long, is reported as the station id when a pause is tracked, with 0
     * used when it or its id is null.
     *
     * Overwritten only when a response carries a non-empty artist list, so an earlier artist stays
     * if a later response has none.
     */
    private var mArtistDetails : ArtistProfileData?   = null
    // The tag on this view holds Int 1 while maximized and Int 0 while minimized; isMinimized
    // treats any non-Int tag as minimized.
    var mPlayer: View? = null

    /**
     * Root view; initializeMaximizedBookmarked returns at once while it is null.
     */
    private var mView: View? = null
    private var mPlayerMinimized: View? = null
    private var mPlayerMaximized: View? = null
    // Its y value becomes the player height in maximize, which does nothing while this is null.
    private var mWindowSize: Point? = null
    internal var mCurrentTrackDuration: Long = 0
    // Passed in AudioChangedDetailed when a sample ends; initializePlaybackContext resets it to 0.
    /**
     * Passed into the AudioChangedDetailed state rebuilt for the radio station when the minimized
     * layout is initialized.
     *
     * Passed unchanged into the AudioChangedDetailed state that
     * initializeMaximizedRadioStationControls replays.
     *
     * Whole seconds the radio stream lags live, changed in 30-second steps; setSecondsBehindLive
     * shows any value of 15 or more as an offset and anything lower as Live.
     *
     * Set from both audio-change states. A back click increments it and a forward click decrements
     * it, because going back moves playback further from live.
     */
    private var mSecondsBehindLive: Long = 0
    private var mCurrentTrackListeningTime: Long = 0
    private var mCurrentTrackStartTime: Long = 0
    private var mLastListeningTimeUpdate: Long = 0
    private val LISTENING_TIME_UPDATE_THROTTLE_MS = 2000L // Update every 2 seconds
    internal var mIsTrackingListeningTime = false
    // Current track type
    internal var mCurrentTrackType: String? = null
    // Skip/Rewind
    private var mWasSkipTalk = false
    private var mWasSkipAds = false
    /**
     * The last known back and forward availability, replayed as CanGoBack and CanGoForward states
     * each time the maximized layout binds its back and forward buttons.
     *
     * Both flags are recomputed on every position update by the back and forward button methods.
     *
     * Mirrors the last CanGoBack.allowed and decides both the back icon and whether the button
     * gets a click listener.
     */
    private var mCanGoBack = false
    /**
     * Together with mCanGoBack, chooses between the enabled and disabled drawable for each arrow
     * when the radio or podcast controls are set up.
     *
     * Mirrors the last CanGoForward.allowed and controls the forward button the same way.
     */
    private var mCanGoForward = false
    /**
     * Gate for every play method: pause clears it while it runs and sets it back to true at the
     * end, so a play request made during a pause returns without doing anything.
     *
     * Guards resume(). stop() clears it first and sets it again as its last step.
     */
    private var mCanPlay = false
    /**
     * Set back to false each time a radio station starts.
     */
    private var mStreamPlayed = false
    /**
     * Both dislike success paths set this to false, so a dislike and a like are never both true
     * after one of those callbacks.
     *
     * Both flags are cleared together by resetLikeUnlikeState, so a new track starts with neither
     * state set.
     *
     * Read when the radio skip is clicked. If either is true, a DISCOVR track is skipped without
     * the confirmation dialog.
     *
     * After each reaction response at most one of isTrackLiked and isTrackDisliked is true.
     */
    private var isTrackLiked = false
    /**
     * Picks the action sent on the next dislike tap: true removes the dislike, false adds one.
     *
     * The two flags are only ever set in pairs that leave at most one of them true, and
     * setupMenuOptions relies on that to pick a single set of options.
     */
    private var isTrackDisliked = false
    /**
     * Tag used for every Timber log line in this class.
     *
     * Tag for the Timber debug lines written by the radio-state handler.
     */
    private val TAG = "PlayerFragment"
    // BottomSheetDialog for song options
    /**
     * Non-null only while the options sheet is showing. The dismiss listener clears both fields,
     * so a follow result that arrives later does not touch a closed sheet.
     */
    private var songOptionsBottomSheetDialog : BottomSheetDialog? = null
    // Current bottom sheet view for dynamic updates
    private var songOptionsBottomSheetView : View? = null
    // audio focus
    /**
     * Set only when focus was granted, so abandonAudioFocus has nothing to release after a failed
     * or delayed request.
     */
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
                        // A PRELOAD or DJ source refreshes only when the broadcast id matches
                        // the current audio_id and a network is available.
                        if (!source.isNullOrEmpty() && (source == "PRELOAD" || source == "DJ")
                            && audioId == currentAudioId && Network.IsNetworkAvailable()) {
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

    /*
     * Drives the player screen, which has a minimized layout and a maximized layout inside one player
     * view, and fills whichever one is shown from the active content: radio station, podcast episode,
     * music station or music cast episode. initializeControls must run first because it binds mPlayer,
     * mPlayerMinimized and mPlayerMaximized, which the two layout initializers then show or hide. Each
     * rebuild binds views again into the same fields, so state that must survive a swap is read from
     * the old view before the field is replaced: progress bar visibility and the play/pause tag.
     * Session callbacks, audio focus, preference changes and seek bar events all arrive on this one
     * fragment.
     */

    /**
     * Returns silently when mView is null. It finds the player container and its two child
     * layouts, allows playback, sets the container's tag to MAXIMIZED and asks the activity to
     * minimize the player.
     */
    private fun initializeControls() {
        val mView2 = mView ?: return
        val view = mView2.findViewById<View>(R.id.player)
        mPlayer = view
        mPlayerMinimized = view.findViewById(R.id.player_minimized)
        mPlayerMaximized = view.findViewById(R.id.player_maximized)
        mCanPlay = true
        view.tag = MAXIMIZED
        mainActivity.minimizePlayer()
    }

    /**
     * Rebinds every minimized view into the shared fields, then fills them from whichever content
     * context is active. Without mView it does nothing.
     */
    private fun initializeMinimizedControls() {
        val mView2 = mView ?: return
        mThumbnail = mView2.findViewById<ImageView>(R.id.player_minimized_thumbnail)
        val findViewById = mView2.findViewById<ProgressBar>(R.id.player_minimized_progressBar)
        // 8 is View.GONE, so the first bar starts hidden; otherwise the visibility of the bar
        // bound before is carried to the new one. It must be read before mProgressBar is
        // reassigned on the next line.
        val progressVisibility = if (mProgressBar == null) 8 else mProgressBar!!.visibility
        mProgressBar = findViewById
        setProgressBarVisibility(progressVisibility)
        mSkip = mView2.findViewById<ImageView>(R.id.player_minimized_skip)
        setupSkipButton()
        mMinimizedText = mView2.findViewById<View>(R.id.player_minimized_text)
        val view = mMinimizedText!!
        mMinimizedSourceText = view.findViewById(R.id.player_minimized_source_text)
        mMinimizedDetailsText = view.findViewById(R.id.player_minimized_details_text)

        // Keeps the Int tag from the previous play/pause button across the layout swap; a missing
        // or non-Int tag becomes 0.
        var playPauseUserInteracted = STOPPED
        if (mPlayPause != null && mPlayPause!!.tag != null) {
            playPauseUserInteracted = mPlayPause!!.tag as? Int ?: STOPPED
        }
        mPlayPause = mView2.findViewById(R.id.player_minimized_play_pause)
        mPlayPause!!.tag = playPauseUserInteracted
        updateState()

        // Contexts are tested in a fixed order and only the first match fills the controls, so if
        // more than one reports true, radio station wins over podcast, then music station, then
        // music cast.
        if (hasRadioStationContext()) {
            Timber.tag(TAG).d("initializeMinimizedControls hasRadioStationContext")
            // When no radio session exists, nothing is replayed. Otherwise it rebuilds a detailed
            // audio state from the session's source and URL, the cached seconds behind live and
            // mStationAudio.
            mRadioStationSession?.let { session ->
                onRadioStationStateChanged(
                    PlayerRadioStationState.AudioChangedDetailed(
                        session.source(),
                        session.url(),
                        mSecondsBehindLive,
                        mStationAudio,
                        true,
                        false
                    )
                )
            }
        } else if (hasPodcastEpisodeContext()) {
            setPodcastEpisode()
        } else if (hasMusicStationContext()) {
            // Reloads the music station when nothing is cached or playback has stopped; while
            // playing, the cached track is shown as is, so the display does not restart.
            if (mMusicStationAudio == null || !isPlaying()) {
                setMusicStation()
            } else {
                mMusicStationAudio?.let { setNowPlayingMusicStation(it) }
            }
        } else if (hasMusicCastEpisodeContext()) {
            if (mMusicCastAudio == null || !isPlaying()) {
                setMusicCastEpisode()
            } else {
                mMusicCastAudio?.let { setNowPlayingMusicCastEpisode(it) }
            }
        }

        // The minimized layout is shown and the maximized one hidden before initializeState runs
        // on the new bindings.
        mPlayerMinimized?.visibility = View.VISIBLE
        mPlayerMaximized?.visibility = View.GONE
        initializeState()
    }

    /**
     * Does the maximized counterpart of initializeMinimizedControls: it binds the larger set of
     * views, wires their listeners, fills them from the active context and then shows this layout.
     * Without mView it does nothing.
     */
    private fun initializeMaximizedControls() {
        val mView2 = mView ?: return
        mThumbnail = mView2.findViewById<ImageView>(R.id.player_maximized_thumbnail)
        // Same carry-over as in the minimized path: 8 (View.GONE) when no bar was bound before,
        // otherwise the old bar's visibility.
        val progressVisibility = if (mProgressBar == null) 8 else mProgressBar!!.visibility
        mProgressBar = mView2.findViewById<ProgressBar>(R.id.player_maximized_progressBar)
        setProgressBarVisibility(progressVisibility)
        mMaximizedDuration = mView2.findViewById(R.id.player_maximized_duration)
        // The duration row and seek bar always start invisible here, whatever the content is.
        mMaximizedDuration!!.visibility = View.INVISIBLE
        mMaximizedDurationSeekBar = mView2.findViewById<SeekBar>(R.id.player_maximized_duration_seek_bar)
        mMaximizedDurationSeekBar!!.visibility = View.INVISIBLE
        mMaximizedDurationSeekBar!!.setOnSeekBarChangeListener(this)
        mMaximizedTitle = mView2.findViewById(R.id.player_maximized_title)
        mMaximizedDetails = mView2.findViewById(R.id.player_maximized_details)
        mMaximizedDebugUpperText = mView2.findViewById(R.id.player_maximized_debug_upper_text)
        mMaximizedDebugLowerText = mView2.findViewById(R.id.player_maximized_debug_lower_text)
        mMaximizedSubscribeBanner = mView2.findViewById(R.id.player_maximized_subscribe_banner)
        mMaximizedPositionText = mView2.findViewById(R.id.player_maximized_position_text)
        mMaximizedDurationProgressBar = mView2.findViewById(R.id.player_maximized_duration_progress_bar)
        mMaximizedDurationProgressElapsed = mView2.findViewById(R.id.player_maximized_duration_progress_elapsed_text)
        mMaximizedDurationProgressRemaining = mView2.findViewById(R.id.player_maximized_duration_progress_remaining_text)
        mMaximizedBack = mView2.findViewById(R.id.player_maximized_back)
        // Replays the cached mCanGoBack right after mMaximizedBack is bound; the forward button
        // gets the same treatment below.
        onRadioStationStateChanged(PlayerRadioStationState.CanGoBack(mCanGoBack))

        var playPauseUserInteracted = STOPPED
        if (mPlayPause != null && mPlayPause!!.tag != null) {
            playPauseUserInteracted = mPlayPause!!.tag as? Int ?: STOPPED
        }
        mPlayPause = mView2.findViewById(R.id.player_maximized_play_pause)
        // The new play/pause button starts disabled and at half opacity; only its interaction tag
        // is carried over from the old button.
        mPlayPause!!.isEnabled = false
        mPlayPause!!.alpha = 0.5f
        mPlayPause!!.tag = playPauseUserInteracted

        mMaximizedForward = mView2.findViewById(R.id.player_maximized_forward)
        onRadioStationStateChanged(PlayerRadioStationState.CanGoForward(mCanGoForward))
        mSkip = mView2.findViewById(R.id.player_maximized_skip)
        setupSkipButton()

        mMaximizedSubscribe = mView2.findViewById<CardView>(R.id.player_maximized_subscribe_button)
        // Opens the settings screen with an empty bundle.
        mMaximizedSubscribe!!.setOnClickListener {
            val bundle = Bundle()
            mainActivity.displaySettingsNewFragment(bundle)
        }

        mMaximizedMixerPlaying = mView2.findViewById<ImageView>(R.id.player_maximized_mixer_playing)
        mMaximizedTitleText = mView2.findViewById(R.id.player_maximized_title_text)
        mMaximizedSubtitleText = mView2.findViewById(R.id.player_maximized_subtitle_text)
        mMaximizedAlbumText = mView2.findViewById(R.id.player_maximized_album_text)

        mBtnAnalytics = mView2.findViewById(R.id.btnOpenAnalyticsPopup)
        mMaximizedLyrics = mView2.findViewById(R.id.player_maximized_lyrics)
        mConsArtist = mView2.findViewById(R.id.consArtist)
        mPlayerDiscovrTrackLikeDislike = mView2.findViewById(R.id.player_discovr_track_like_dislike)
        mIcUnlikeTrack = mView2.findViewById(R.id.ic_unlike_track)
        mIcLikeTrack = mView2.findViewById(R.id.ic_like_track)
        mIcOverflowMenu = mView2.findViewById<ImageView>(R.id.ic_overflow_menu)
        progressLikeTrack = mView2.findViewById<ProgressBar?>(R.id.progress_like_track)
        progressUnlikeTrack = mView2.findViewById<ProgressBar?>(R.id.progress_unlike_track)

        mConsArtist?.setOnClickListener {
            // Does nothing when the fragment is not attached to an activity.
            activity?.let { currentActivity ->
                UtilityHelper.showPlayerDiscoverInfoDlg(currentActivity as Activity)
            }
        }

        mBtnAnalytics?.setOnClickListener { clickedView ->
            showAnalyticsPopup(this, clickedView)
        }

        setupLikeUnlikeTrackListeners()
        setupOverflowMenuListener()

        // updateState runs before the context-specific setup, with the same context order as in
        // the minimized path.
        updateState()
        if (hasRadioStationContext()) {
            initializeMaximizedRadioStationControls()
        } else if (hasPodcastEpisodeContext()) {
            initializeMaximizedPodcastControls()
        } else if (hasMusicStationContext()) {
            initializeMaximizedMusicStationControls()
        } else if (hasMusicCastEpisodeContext()) {
            initializeMaximizedMusicCastControls()
        }

        // Runs after the context setup so that the visibility of the artist and like/dislike views
        // reflects the content just loaded.
        updateArtistAndLikeDislikeVisibility()

        mPlayerMinimized?.visibility = View.GONE
        mPlayerMaximized?.visibility = View.VISIBLE
        initializeState()

        // The layout must contain this chevron; the value is typed non-null, so a missing view
        // fails here. A tap minimizes the player.
        val btnShowCoverContent: ImageView = mView2.findViewById<ImageView>(R.id.player_minimize_chevron)
        btnShowCoverContent.setOnClickListener {
            mainActivity.minimizePlayer()
        }

        // The title comes from the active context's session; if that session is null, the text is
        // set to null.
        if (hasRadioStationContext() && mMaximizedTitle != null) {
            mMaximizedTitle?.text = mRadioStationSession?.station()?.name
        } else if (hasPodcastEpisodeContext() && mMaximizedTitle != null) {
            mMaximizedTitle?.text = mPodcastSession?.currentPodcast?.title
        } else if (hasMusicStationContext() && mMaximizedTitle != null) {
            mMaximizedTitle?.text = mMusicStationSession?.musicStation()?.title
        } else if (hasMusicCastEpisodeContext() && mMaximizedTitle != null) {
            mMaximizedTitle?.text = mMusicCastSession?.musicCastEpisode()?.title
        }

        initializeMaximizedBookmarked()
    }

    /**
     * The full player's analytics button: loads the stored cover-content listening sessions and
     * shows them in the session dialog, or a snackbar when they cannot be read.
     */
    private fun showAnalyticsPopup(fragment: PlayerFragment, @Suppress("UNUSED_PARAMETER") anchor: View) {
        val context = fragment.context ?: return
        disposable.add(CoverContentSessionManager.getSessionDataAsync(context)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data -> invokeCallback({ showCoverContentDialog(fragment, it as String?) }, data) },
                { error -> invokeErrorCallback({ showSessionLoadError(fragment, it as Throwable) }, error) }))
    }

    private fun invokeCallback(onSuccess: (Any?) -> Unit, result: Any?) {
        onSuccess(result)
    }

    /**
     * Shows at most one cover content dialog. It returns early when there is no activity or a
     * fragment tagged "CoverContentSessionDialog" already exists.
     */
    private fun showCoverContentDialog(fragment: PlayerFragment, imgLink: String?) {
        val fragmentManager = fragment.activity?.supportFragmentManager
        if (fragmentManager == null || fragmentManager.findFragmentByTag("CoverContentSessionDialog") != null) {
            // If the fragment manager is null or the dialog is already showing, do nothing
            return
        }

        val radioStationSession1 = fragment.mRadioStationSession
        // Station details are used only in radio station context with a live session; for any
        // other content, all four station arguments are null.
        val station = if (fragment.hasRadioStationContext() && radioStationSession1 != null) {
            radioStationSession1.station()
        } else {
            null
        }
        val stationFormat = station?.stationFormat
        val stationTitle = station?.feedCode
        val stationFormatId = station?.stationFormatId
        val stationStreamUrl = station?.streamUrl

        // imgLink must be non-null, because the !! throws before the dialog is created. The
        // station's feedCode is passed as the title argument.
        val dialogFragment = CoverContentSessionDialogFragment.newInstance(
            imgLink!!,
            stationFormat,
            stationTitle,
            stationFormatId,
            stationStreamUrl
        )
        // The tag passed here is the same one checked in the guard above, which is what makes
        // repeated calls a no-op while the dialog exists.
        dialogFragment.show(fragmentManager, "CoverContentSessionDialog")
    }

    private fun invokeErrorCallback(onError: (Any?) -> Unit, error: Any?) {
        onError(error)
    }

    /**
     * Logs the failure twice, first as a stack trace and then through General.Log. After that it
     * shows a short snackbar when the fragment is attached to an activity; when it is detached,
     * only the logs remain.
     */
    private fun showSessionLoadError(fragment: PlayerFragment, error: Throwable) {
        // Log the error for debugging
        error.printStackTrace()
        General.Log.e("PlayerFragment: Error loading session data: ${error.message}")

        // Show error message to user
        fragment.activity?.let { activity ->
            try {
                // Try to find a root view to show the snackbar
                val rootView = fragment.mView ?: activity.findViewById<View>(android.R.id.content)

                Snackbar.make(
                    rootView,
                    "Failed to load session data. Please try again.",
                    Snackbar.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                // A failure to show the snackbar is only logged, so this handler never throws to
                // its caller.
                General.Log.e("PlayerFragment: Error showing error message: ${e.message}")
            }
        }
    }

    /*
     * Drives the maximized player screen for four kinds of audio context: radio station, podcast
     * episode, music station and music cast episode. Each context sets up the back and forward buttons
     * its own way and then refreshes the now-playing text, using the latest audio JSON stored for that
     * context. On radio, a track whose source is "PRELOAD" and that carries a true is_from_discovr
     * flag also gets an artist link, an overflow menu and like/dislike controls. The dislike button
     * toggles through mainActivity's like/dislike API and restores its spinner and enabled state
     * whether the call succeeds or fails. All view fields are nullable and null-checked, so these
     * methods do nothing for a view that has not been bound yet.
     */

    //region Fragment

    /**
     * Radio uses the 30-second drawables in both directions. If a radio session exists, it then
     * replays a detailed audio-changed state built from the session's current source and url, so
     * the text refreshes without waiting for the next session event.
     */
    private fun initializeMaximizedRadioStationControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.VISIBLE
        }

        if (mMaximizedBack != null) {
            mMaximizedBack!!.setImageDrawable(if (mCanGoBack) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_30_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_30_disabled, Preferences.GetContext().theme))
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.VISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.setImageDrawable(if (mCanGoForward) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_disabled, Preferences.GetContext().theme))
        }

        mRadioStationSession?.let {
            Timber.tag(TAG).d(" initializeMaximize")
            onRadioStationStateChanged(PlayerRadioStationState.AudioChangedDetailed(it.source(), it.url(), mSecondsBehindLive, mStationAudio, true, false))
        }
    }

    /**
     * Podcasts pair a 15-second back drawable with a 30-second forward drawable, then fill in the
     * episode through setPodcastEpisode.
     */
    private fun initializeMaximizedPodcastControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.VISIBLE
        }

        if (mMaximizedBack != null) {
            mMaximizedBack!!.setImageDrawable(if (mCanGoBack) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_15_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_15_disabled, Preferences.GetContext().theme))
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.VISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.setImageDrawable(if (mCanGoForward) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_disabled, Preferences.GetContext().theme))
        }

        setPodcastEpisode()
    }

    /**
     * INVISIBLE rather than GONE hides both arrows but keeps their layout space, so the title area
     * does not shift when switching from radio or podcast.
     */
    private fun initializeMaximizedMusicStationControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.INVISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.INVISIBLE
        }

        if (mMusicStationAudio != null && isPlaying()) {
            mMusicStationAudio?.let { audio -> setNowPlayingMusicStation(audio) }
        } else {
            setMusicStation()
        }
    }

    private fun initializeMaximizedMusicCastControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.INVISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.INVISIBLE
        }

        // Both conditions must hold: stored audio while paused still falls through to
        // setMusicCastEpisode.
        if (mMusicCastAudio != null && isPlaying()) {
            mMusicCastAudio?.let { audio -> setNowPlayingMusicCastEpisode(audio) }
        } else {
            setMusicCastEpisode();
        }
    }

    // Bookmarked
    private fun initializeMaximizedBookmarked() {
        if (mView == null) return

        val bookmarked = mView!!.findViewById<ImageView>(R.id.player_bookmarked_icon)

        // Checked in this order and the first matching context wins; when none matches, the
        // bookmark icon is left untouched.
        if (hasRadioStationContext()) {
            initializeMaximizedRadioStationBookmarked(bookmarked)
        } else if (hasPodcastEpisodeContext()) {
            initializeMaximizedPodcastBookmarked(bookmarked)
        } else if (hasMusicStationContext()) {
            initializeMaximizedMusicStationBookmarked(bookmarked)
        } else if (hasMusicCastEpisodeContext()) {
            initializeMaximizedMusicCastBookmarked(bookmarked)
        }
    }

    //endregion

    //region Radio Station

    private fun updateArtistAndLikeDislikeVisibility() {
        // Shows the extra controls only for radio with source "PRELOAD" and a true flag. For
        // example, a "PRELOAD" track with no is_from_discovr key gives discovr false, so
        // everything is hidden. Both hiding branches also clear the click listeners and dismiss
        // and drop the song options sheet, so a sheet built for an earlier track is not shown
        // again.
        if (hasRadioStationContext()) {
            val source = mRadioStationSession?.source()
            // has() is checked first because JSONObject.getBoolean throws when the key is missing.
            val discovr = mStationAudio?.has("is_from_discovr") == true && mStationAudio?.getBoolean("is_from_discovr") == true

            if (source == "PRELOAD" && discovr) {
                mConsArtist?.visibility = View.VISIBLE
                mPlayerDiscovrTrackLikeDislike?.visibility = View.VISIBLE
                mIcOverflowMenu?.visibility = View.VISIBLE

                mMaximizedSubtitleText?.setOnClickListener {
                    if (mArtistDetails != null) {
                        activity?.let {
                            ArtistProfileActivity.startActivity(it, mArtistDetails!!.id.toString())
                        }
                    }
                }

                // A title tap reuses the subtitle handler, so both open the same artist profile.
                mMaximizedTitleText?.setOnClickListener {
                    mMaximizedSubtitleText?.performClick()
                }
            } else {
                mConsArtist?.visibility = View.GONE
                mPlayerDiscovrTrackLikeDislike?.visibility = View.GONE
                mIcOverflowMenu?.visibility = View.GONE
                mMaximizedSubtitleText?.setOnClickListener(null)
                mMaximizedTitleText?.setOnClickListener(null)
                songOptionsBottomSheetDialog?.dismiss()
                songOptionsBottomSheetDialog = null
                songOptionsBottomSheetView = null
            }
        } else {
            mConsArtist?.visibility = View.GONE
            mPlayerDiscovrTrackLikeDislike?.visibility = View.GONE
            mIcOverflowMenu?.visibility = View.GONE
            mMaximizedSubtitleText?.setOnClickListener(null)
            mMaximizedTitleText?.setOnClickListener(null)
            songOptionsBottomSheetDialog?.dismiss()
            songOptionsBottomSheetDialog = null
            songOptionsBottomSheetView = null
        }
    }

    /**
     * Wires both buttons and then syncs the icons with the current isTrackLiked/isTrackDisliked
     * flags.
     */
    private fun setupLikeUnlikeTrackListeners() {
        mIcUnlikeTrack?.setOnClickListener {
            handleUnlikeTrackClick()
        }

        mIcLikeTrack?.setOnClickListener {
            handleLikeTrackClick()
        }

        updateLikeUnlikeIconStates()
    }

    private fun handleUnlikeTrackClick() {
        // When offline it only shows an alert; no request is sent and no state changes.
        if(!Network.IsNetworkAvailable()) {
            val message = resources.getString(R.string.internet_not_available)
            activity?.let { AppAlertDialog.show(it, message) }
        }
        else {
            // The button is swapped for the spinner and disabled so repeated taps cannot send a
            // second request while one is pending.
            progressUnlikeTrack?.visibility = View.VISIBLE
            mIcUnlikeTrack?.visibility = View.INVISIBLE
            mIcUnlikeTrack?.isEnabled = false

            General.GetText(mStationAudio, "audio_id")
            val discovr = mStationAudio?.has("is_from_discovr") == true && mStationAudio?.getBoolean("is_from_discovr") == true

            // Action 4 removes an existing dislike and action 2 adds one, following the comments
            // in each branch.
            if (isTrackDisliked) {
                // Call API to remove from dislike
                mStationAudio?.let { audio ->
                    val audioId = General.GetText(audio, "audio_id")
                    mainActivity.callApiLikeDislikeTrack(audioId.toString(), TrackReactionStatus.UNDISLIKE, {
                        // On success - remove from removed tracks
                        isTrackDisliked = false
                        isTrackLiked = false
                        if (discovr) {
                            // The API call is made for any radio track, but
                            // UserTrackPreferenceManager is updated only for tracks flagged
                            // is_from_discovr.
                            UserTrackPreferenceManager.removeDislikedTrack(audioId ?: "")
                        }
                        updateLikeUnlikeIconStates()
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                        showSnackbar(getString(R.string.dislike_removed_from_track), false)

                    }, {
                        // On error
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        // A failure restores the button and spinner but leaves both flags
                        // unchanged and shows no message.
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                    })
                }
            } else {
                // Call API to dislike
                mStationAudio?.let { audio ->
                    val audioId = General.GetText(audio, "audio_id")
                    mainActivity.callApiLikeDislikeTrack(audioId.toString(), TrackReactionStatus.DISLIKE, {
                        // On success - add to removed tracks
                        isTrackDisliked = true
                        isTrackLiked = false
                        if (discovr) {
                            UserTrackPreferenceManager.addDislikedTrack(audioId ?: "")
                        }
                        updateLikeUnlikeIconStates()
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                        // On success the dislike flag is set, like is cleared, the icons are
                        // refreshed and a snackbar confirms the track will be removed from future
                        // play.
                        showSnackbar(getString(R.string.removed_from_future_play_tracks), false)
                    }, {
                        // On error
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                    })
                }
            }
        }
    }

//endregion

    /*
     * Handles the player screen's per-track actions: liking or unliking the current track, following
     * or unfollowing its artist, showing styled snackbar feedback, and a song-options bottom sheet.
     * Shared state sits in the like and dislike flags, the current track's JSON in mStationAudio, and
     * mArtistDetails. Each click handler first checks the network, then calls an API on mainActivity
     * with a success callback and a failure callback. The success callback updates the flags and
     * refreshes the icons through updateLikeUnlikeIconStates. The bottom sheet is rebuilt from the
     * current state each time it opens, and a reference to it is kept only while it is showing.
     */

	/**
	 * Toggles the like state of the current track. With no network it shows an alert and changes
	 * nothing. Otherwise it sends 3 when already liked and 1 when not, and applies the new flags
	 * only inside the success callback.
	 */
	private fun handleLikeTrackClick() {
		if (!Network.IsNetworkAvailable()) {
			val strInternetNotAvailable = resources.getString(R.string.internet_not_available)
			activity?.let {
				AppAlertDialog.show(it, strInternetNotAvailable)
			}
		} else {
			// Swaps the icon for a spinner and disables it so a second tap cannot start another
			// request. Both callbacks undo this, but if mStationAudio is null no callback runs and
			// the spinner stays up.
			progressLikeTrack?.visibility = View.VISIBLE
			mIcLikeTrack?.visibility = View.INVISIBLE
			mIcLikeTrack?.isEnabled = false // Disable button during API call

			if (isTrackLiked) {
				// UNLIKE: Remove from liked tracks
				mStationAudio?.let {
					// The id is converted with toString(), so a null result is sent as the text
					// "null".
					val audioId = General.GetText(it, "audio_id")
					mainActivity.callApiLikeDislikeTrack(audioId.toString(), TrackReactionStatus.UNLIKE, {
						isTrackLiked = false
						isTrackDisliked = false
						updateLikeUnlikeIconStates()
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
						val message = getString(R.string.track_removed_from_liked_list)
						showSnackbar(message, false) // Show "Removed from liked list"
					}, {
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
					})
				}
			} else {
				// LIKE: Add to liked tracks
				mStationAudio?.let {
					val audioId = General.GetText(it, "audio_id")
					// takeIf returns the JSON only when the key exists and is true, so a missing
					// key counts as false rather than throwing.
					val isFromDiscovr = it.takeIf { json ->
						json.has("is_from_discovr") && json.getBoolean("is_from_discovr")
					} != null

					mainActivity.callApiLikeDislikeTrack(audioId.toString(), TrackReactionStatus.LIKE, {
						isTrackLiked = true
						isTrackDisliked = false
						// Remove from disliked list if liking
						if (isFromDiscovr) {
							// Only tracks flagged as coming from Discovr are removed from the
							// local disliked list. A null id removes the empty string.
							UserTrackPreferenceManager.removeDislikedTrack(audioId ?: "")
						}
						updateLikeUnlikeIconStates()
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
						val message = getString(R.string.added_to_liked_tracks)
						showSnackbar(message, false) // Don't show undo button for like action
					}, {
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
					})
				}
			}
		}
	}

	/**
	 * Toggles the follow state of mArtistDetails. It sends 0 when reactionType is 1 and 1
	 * otherwise; for example, reactionType 1 sends 0, and on success reactionType becomes 0. A
	 * loading dialog covers the call and is dismissed in both callbacks.
	 */
	private fun handleFollowArtist() {
		if (!Network.IsNetworkAvailable()) {
			val strInternetNotAvailable = resources.getString(R.string.internet_not_available)
			activity?.let {
				AppAlertDialog.show(it, strInternetNotAvailable)
			}
		} else {
			mArtistDetails?.let { artistDetails ->
				mainActivity.showLoadingDialog(getString(R.string.please_wait))
				mainActivity.callApiFollowArtist(
					mView,
					artistDetails.id.toString(),
					if (artistDetails.reactionType == 1) {
						0
					} else {
						1
					},
					{ // onSuccess
						mainActivity.dismissLoadingDialog()

						// Toggle the reaction type in ArtistProfileData
						if (mView != null) {
							// The local toggle happens only while mView is set, so a success that
							// arrives after the view is gone leaves reactionType unchanged.
							artistDetails.reactionType = if (artistDetails.reactionType == 1) {
								0
							} else {
								1
							}
							mArtistDetails = artistDetails
							updateArtistAndLikeDislikeVisibility()
							updateBottomSheetMenu() // Update bottom sheet menu if open
						}
					},
					{ // onFailed
						mainActivity.dismissLoadingDialog()
					}
				)
			}
		}
	}

	/**
	 * Maps each flag to its active or inactive drawable, and does nothing for a view that is null.
	 */
	private fun updateLikeUnlikeIconStates() {
		mIcUnlikeTrack?.setImageResource(
			if (isTrackDisliked) {
				R.drawable.ic_thumb_dislike_active
			} else {
				R.drawable.ic_thumb_dislike_inactive
			}
		)

		mIcLikeTrack?.setImageResource(
			if (isTrackLiked) {
				R.drawable.ic_thumb_like_active
			} else {
				R.drawable.ic_thumb_like_inactive
			}
		)
	}

	/**
	 * Shows a long snackbar with the message in #5D5FEF and a bold face on white. An undo action,
	 * start gravity and a bold action button are added only when showUndoButton is true. It
	 * returns silently if the activity has no content view.
	 */
	private fun showSnackbar(message: String, showUndoButton: Boolean) {
		val rootView = mainActivity.findViewById<View>(android.R.id.content) ?: return
		// It is created with empty text because the styled SpannableString is set afterwards.
		val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG)

		// Create SpannableString with color and font styling
		val spannableString = SpannableString(message)

		// Apply color #5D5FEF to the message text
		spannableString.setSpan(
			ForegroundColorSpan(Color.parseColor("#5D5FEF")),
			0,
			message.length,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)

		// Apply bold font style
		try {
			// The asset font is loaded on every call. If loading throws, the catch applies the
			// platform bold StyleSpan instead, so the message is always bold in some form.
			val boldFont = android.graphics.Typeface.createFromAsset(
				mainActivity.assets,
				"font/apercu_pro_bold.otf"
			)
			// MetricAffectingSpan sets the typeface for both measuring and drawing, so the text is
			// laid out with the same bold widths it is drawn with.
			spannableString.setSpan(
				object : MetricAffectingSpan() {
					override fun updateDrawState(textPaint: TextPaint) {
						textPaint.typeface = boldFont
					}

					override fun updateMeasureState(textPaint: TextPaint) {
						textPaint.typeface = boldFont
					}
				},
				0,
				message.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		} catch (e: Exception) {
			// Fallback to default bold style if custom font fails
			spannableString.setSpan(
				android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
				0,
				message.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}

		// Set the styled text
		snackbar.setText(spannableString)

		// Set background color to #FFFFFF
		snackbar.setBackgroundTint(Color.WHITE)

		// Undo only clears the dislike flag and repaints the icons; it makes no API call.
		if (showUndoButton) {
			snackbar.setAction(getString(R.string.undo)) {
				isTrackDisliked = false
				updateLikeUnlikeIconStates()
			}
			snackbar.setActionTextColor(Color.parseColor("#5D5FEF"))
		}

		// Like messages pass false and are centred. The undo variant is aligned to the start so
		// the action button has room.
		val gravity = if (showUndoButton) {
			Gravity.START  // Start (left in LTR) for dislike actions
		} else {
			Gravity.CENTER_HORIZONTAL  // Middle for like actions
		}

		// Get the snackbar view and customize it
		val snackbarView = snackbar.view
		// Looks up the internal Material text view by id; if it is not found, the gravity and
		// alignment settings are skipped.
		val snackbarTextView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
		snackbarTextView?.let {
			it.gravity = gravity
			if (!showUndoButton) {
				it.textAlignment = View.TEXT_ALIGNMENT_CENTER
			}
		}

		// Customize action button if present
		if (showUndoButton) {
			val snackbarActionView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
			snackbarActionView?.let {
				it.isAllCaps = false
				// transformationMethod is cleared along with isAllCaps so that "Undo" keeps its
				// own casing.
				it.transformationMethod = null
				// Apply bold font to undo text
				try {
					val boldFont = android.graphics.Typeface.createFromAsset(
						mainActivity.assets,
						"font/apercu_pro_bold.otf"
					)
					it.typeface = boldFont
				} catch (e: Exception) {
					it.typeface = Typeface.DEFAULT_BOLD
				}
			}
		}

		snackbar.show()
	}

	private fun setupOverflowMenuListener() {
		mIcOverflowMenu?.setOnClickListener {
			showSongOptionsBottomSheet()
		}
	}

	/**
	 * Builds a new sheet on every open from the current flags and mArtistDetails, then stores the
	 * dialog and view so that updateBottomSheetMenu can refresh it while it is open.
	 */
	private fun showSongOptionsBottomSheet() {
		val bottomSheetDialog = com.google.android.material.bottomsheet.BottomSheetDialog(mainActivity)
		val bottomSheetView = LayoutInflater.from(mainActivity).inflate(R.layout.bottom_sheet_song_options, null)
		bottomSheetDialog.setContentView(bottomSheetView)

		// Populate song info
		populateSongInfo(bottomSheetView)

		// Set up menu options based on current like and follow state
		setupMenuOptions(bottomSheetView)

		// Set up menu click listeners
		setupMenuClickListeners(bottomSheetView, bottomSheetDialog)

		// Store reference for updates
		songOptionsBottomSheetDialog = bottomSheetDialog
		songOptionsBottomSheetView = bottomSheetView

		// Cleared on dismiss so later refreshes do not touch a view that is no longer shown.
		bottomSheetDialog.setOnDismissListener {
			songOptionsBottomSheetDialog = null
			songOptionsBottomSheetView = null
		}

		bottomSheetDialog.show()
	}

	/**
	 * Song details appear only for a radio-station context whose session source equals "PRELOAD",
	 * compared without regard to case. All other content shows the unknown-content label with an
	 * empty artist.
	 */
	private fun populateSongInfo(bottomSheetView: View) {
		val songTitle = bottomSheetView.findViewById<TextView>(R.id.song_title)
		val songArtist = bottomSheetView.findViewById<TextView>(R.id.song_artist)
		val songArt = bottomSheetView.findViewById<ImageView>(R.id.song_album_art)

		// Only preloaded radio station sessions show song info
		if (hasRadioStationContext() && mRadioStationSession?.source()?.equals("PRELOAD", ignoreCase = true) == true) {
			// Preloaded session - try to get from mStationAudio first (if available in mini player JSON format)
			// Otherwise fall back to station info from mRadioStationSession
			val stationAudio = mStationAudio
			// The track JSON is used only when it has both "title" and "subtitle". Otherwise the
			// station's name, format and logo are shown.
			if (stationAudio != null && stationAudio.has("title") && stationAudio.has("subtitle")) {
				// Try to get from mStationAudio JSON (mini player format)
				songTitle?.text = General.GetText(stationAudio, "title") ?: ""
				songArtist?.text = General.GetText(stationAudio, "subtitle") ?: ""
				val albumArtUrl = General.GetText(stationAudio, "album_art_url")
				if (albumArtUrl != null && songArt != null) {
					Glide.with(mainActivity)
						.load(albumArtUrl)
						.placeholder(R.drawable.image_unavailable)
						.error(R.drawable.image_unavailable)
						.into(songArt)
				}
			} else {
				// Fall back to station info from mRadioStationSession
				val station = mRadioStationSession?.station()
				songTitle?.text = station?.name ?: "Radio Station"
				songArtist?.text = station?.stationFormat ?: ""
				// Prefers the small logo and falls back to the tile image. If neither exists,
				// Glide is not called and the layout's default image stays.
				val imageUrl = station?.smallLogoUrl ?: station?.tileUrl
				if (imageUrl != null && songArt != null) {
					Glide.with(mainActivity)
						.load(imageUrl)
						.placeholder(R.drawable.image_unavailable)
						.error(R.drawable.image_unavailable)
						.into(songArt)
				}
			}
		} else {
			// Fallback - unknown content
			songTitle?.text = getString(R.string.unknown_content)
			songArtist?.text = ""
		}
	}

	/**
	 * Shows exactly one group: remove-liked when liked, remove-disliked when disliked, or both
	 * like and dislike when neither is set. The liked flag is checked first, so it wins if both
	 * flags were ever true.
	 */
	private fun setupMenuOptions(bottomSheetView: View) {
		val optionLikeSong = bottomSheetView.findViewById<View>(R.id.option_like_song)
		val optionDislikeSong = bottomSheetView.findViewById<View>(R.id.option_dislike_song)
		val optionRemoveLiked = bottomSheetView.findViewById<View>(R.id.option_remove_liked)
		val optionRemoveDisliked = bottomSheetView.findViewById<View>(R.id.option_remove_disliked)
		val optionFollowArtist = bottomSheetView.findViewById<View>(R.id.option_follow_artist)
		val optionViewArtist = bottomSheetView.findViewById<View>(R.id.option_view_artist)
		val ivFollowArtist = bottomSheetView.findViewById<ImageView>(R.id.iv_follow_artist)
		val tvFollowArtist = bottomSheetView.findViewById<TextView>(R.id.tv_follow_artist)

		// Show/hide options based on current state
		if (isTrackLiked) {
			// Currently liked - show Remove from Liked Tracks
			optionLikeSong.visibility = View.GONE
			optionDislikeSong.visibility = View.GONE
			optionRemoveLiked.visibility = View.VISIBLE
			optionRemoveDisliked.visibility = View.GONE
		} else if (isTrackDisliked) {
			// Currently disliked - show Remove from Disliked Tracks
			optionLikeSong.visibility = View.GONE
			optionDislikeSong.visibility = View.GONE
			optionRemoveLiked.visibility = View.GONE
			optionRemoveDisliked.visibility = View.VISIBLE
		} else {
			// Neutral - show both Like and Dislike
			optionLikeSong.visibility = View.VISIBLE
			optionDislikeSong.visibility = View.VISIBLE
			optionRemoveLiked.visibility = View.GONE
			optionRemoveDisliked.visibility = View.GONE
		}

		// Handle follow/view artist options
		if (mArtistDetails == null) {
			// Hide both when artist is null
			optionFollowArtist.visibility = View.GONE
			optionViewArtist.visibility = View.GONE
		} else {
			// Show both when artist exists
			optionFollowArtist.visibility = View.VISIBLE
			optionViewArtist.visibility = View.VISIBLE

			// Update follow button text based on follow status
			val isFollowing = (mArtistDetails?.reactionType == 1)
			if (isFollowing) {
				ivFollowArtist.setImageResource(R.drawable.ic_following_white)
				tvFollowArtist.text = getString(R.string.unfollow_artist)
			} else {
				ivFollowArtist.setImageResource(R.drawable.ic_follow_white)
				tvFollowArtist.text = getString(R.string.follow_artist)
			}
		}
	}

    /*
     * Runs the maximized player's song-options bottom sheet for discovr tracks, the bookmark button
     * for each session type, and two modal dialogs. The open sheet's dialog and view are kept in
     * fields, so a song change can rebuild the same sheet in place instead of opening a new one. When
     * the sheet turns out to be hidden, those references are dropped. The like and dislike flags are
     * cleared for every new track, and then the reaction status is fetched if the network is up. Each
     * bookmark initializer reads the view model and its matching session. The database work runs on
     * the IO dispatcher, and the view updates run on Main.
     */

    /**
     * Setup click listeners for menu items
     */
    private fun setupMenuClickListeners(view: View, dialog: BottomSheetDialog) {
        // Like Song option
        view.findViewById<View>(R.id.option_like_song).setOnClickListener {
            // "Like Song" and "Remove from Liked" both call the same handler, so the outcome
            // depends on that handler and on which options setupMenuOptions made visible.
            handleLikeTrackClick()
            // Every option closes the sheet once its action has started.
            dialog.dismiss()
        }

        // Dislike Song option
        view.findViewById<View>(R.id.option_dislike_song).setOnClickListener {
            // "Dislike Song" and "Remove from Disliked" likewise share one handler.
            handleUnlikeTrackClick()
            dialog.dismiss()
        }

        // Remove from Liked option
        view.findViewById<View>(R.id.option_remove_liked).setOnClickListener {
            handleLikeTrackClick()
            dialog.dismiss()
        }

        // Remove from Disliked option
        view.findViewById<View>(R.id.option_remove_disliked).setOnClickListener {
            handleUnlikeTrackClick()
            dialog.dismiss()
        }

        // View Artist option
        view.findViewById<View>(R.id.option_view_artist).setOnClickListener {
            // With no artist details loaded, this option does nothing and the sheet stays open,
            // because dismiss is only called inside the let.
            mArtistDetails?.let { artistData ->
                activity?.let { act ->
                    ArtistProfileActivity.startActivity(act, artistData.id.toString())
                }
                dialog.dismiss()
            }
        }

        // View Liked Songs option
        view.findViewById<View>(R.id.option_view_liked_songs).setOnClickListener {
            // requireContext throws if the fragment is not attached when the option is tapped.
            LikedDiscovrTracksActivity.startActivity(requireContext())
            dialog.dismiss()
        }

        // View Recent Songs option
        view.findViewById<View>(R.id.option_view_recent_songs).setOnClickListener {
            RecentDiscovrTracksActivity.startActivity(requireContext())
            dialog.dismiss()
        }

        // Follow Artist option
        view.findViewById<View>(R.id.option_follow_artist).setOnClickListener {
            handleFollowArtist()
            dialog.dismiss()
        }
    }

    /**
     * Reset like/unlike state for new discovr track
     */
    private fun resetLikeUnlikeState() {
        // The flags are cleared before the icons refresh, so the icons show the neutral state.
        isTrackLiked = false
        isTrackDisliked = false
        updateLikeUnlikeIconStates()
    }

    /**
     * Handle bottom sheet behavior when song changes
     * Validates session, resets state, and repopulates all bottom sheet views
     */
    private fun handleBottomSheetOnSongChange() {
        // Check if bottom sheet dialog exists and is visible
        val dialog = songOptionsBottomSheetDialog ?: return
        // Both the dialog and its view must be held, or a song change leaves the sheet alone.
        val bottomSheetView = songOptionsBottomSheetView ?: return

        // A sheet the user already closed still has references here, so they are cleared and later
        // song changes return immediately.
        if (!dialog.isShowing) {
            // Dialog is not visible, clear references
            songOptionsBottomSheetDialog = null
            songOptionsBottomSheetView = null
            return
        }

        // Verify current session source is a preload
        val currentSource = mRadioStationSession?.source()
        // The flag counts only when the key is present and true. The sheet stays open only when
        // the radio source equals "PRELOAD", this flag is true and mStationAudio is not null. For
        // example, source "PRELOAD" with is_from_discovr false dismisses the sheet.
        val isFromDiscovr = mStationAudio?.let { audio ->
            audio.has("is_from_discovr") && audio.getBoolean("is_from_discovr")
        } ?: false

        // Only proceed if we have an active discovr session
        if (currentSource != "PRELOAD" || !isFromDiscovr || mStationAudio == null) {
            // Not a discovr session, close dialog
            dialog.dismiss()
            // The references are cleared after the dismiss, so updateBottomSheetMenu and later
            // song changes see no sheet.
            songOptionsBottomSheetDialog = null
            songOptionsBottomSheetView = null
            return
        }

        // Reset like/unlike state for new track
        resetLikeUnlikeState()

        // Repopulate all views
        populateSongInfo(bottomSheetView)
        // The options are rebuilt on the existing view so the visible entries match the reset like
        // and dislike state and the current artist.
        setupMenuOptions(bottomSheetView)
        // setOnClickListener replaces each view's earlier listener, so re-attaching on every song
        // change never stacks duplicate handlers.
        setupMenuClickListeners(bottomSheetView, dialog)

        // Fetch reaction status if network available
        if (Network.IsNetworkAvailable()) {
            // When online, the reaction status is requested; when offline, the menu is rebuilt
            // from the just-reset local flags.
            callApiGetReactionStatus()
        } else {
            // Update UI with cached state
            updateBottomSheetMenu()
        }
    }

    /**
     * Update bottom sheet menu
     * Calls setupMenuOptions again to reflect the current state
     */
    private fun updateBottomSheetMenu() {
        // Does nothing if no sheet is held or it has been closed, so it is safe to call after a
        // response arrives late.
        val dialog = songOptionsBottomSheetDialog ?: return
        val bottomSheetView = songOptionsBottomSheetView ?: return

        if (!dialog.isShowing) return

        // Re-setup menu options with current artist details
        setupMenuOptions(bottomSheetView)
        // Re-attach click listeners
        setupMenuClickListeners(bottomSheetView, dialog)
    }

    /**
     * Radio stations always show the bookmark, and its icon reflects the bookmark state at setup
     * time.
     */
    private fun initializeMaximizedRadioStationBookmarked(bookmarked: ImageView) {
        bookmarked.visibility = View.VISIBLE

        if (isStationBookmarked()) {
            bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                    mainActivity.resources,
                    R.drawable.favorite_enabled,
                    Preferences.GetContext().theme))
        } else {
            bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                    mainActivity.resources,
                    R.drawable.favorite,
                    Preferences.GetContext().theme))
        }

        // The bookmark state is checked again on every tap rather than captured at setup, so
        // repeated taps alternate between removing and adding.
        bookmarked.setOnClickListener { _ ->
            // check if the current station is bookmarked
            if (isStationBookmarked()) {
                // The icon and snackbar change before the removal runs, so the UI updates without
                // waiting on storage.
                bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                        mainActivity.resources,
                        R.drawable.favorite,
                        Preferences.GetContext().theme))

                showSnackbar(getString(R.string.removed_from_my_stuff), showUndoButton = false)

                // If the view model or session is missing, only a favorites-list refresh is
                // broadcast, and the icon has already switched.
                val playerViewModel = this@PlayerFragment.playerViewModel ?: run {
                    mainActivity.broadCast("refresh_favorite_list", null)
                    return@setOnClickListener
                }

                val radioStationSession = mRadioStationSession ?: run {
                    mainActivity.broadCast("refresh_favorite_list", null)
                    return@setOnClickListener
                }

                // Removal runs in lifecycleScope, so it is cancelled if the fragment's lifecycle
                // is destroyed first.
                lifecycleScope.launch {
                    removeRadioStationBookmark(this@PlayerFragment, playerViewModel, radioStationSession)
                }
            } else {
                // The add to My Stuff runs on the IO dispatcher while the icon and snackbar update
                // at once on the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    setMyStationsAddedQuota()
                }

                bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                        mainActivity.resources,
                        R.drawable.favorite_enabled,
                        Preferences.GetContext().theme))

                showSnackbar(getString(R.string.added_to_my_stuff), showUndoButton = false)

                val playerViewModel = this@PlayerFragment.playerViewModel
                val radioStationSession = mRadioStationSession
                val eventManager = mEventManager

                // If any of the three dependencies is missing, only a refresh broadcast is sent;
                // otherwise the event is logged and the favorite is added.
                if (playerViewModel == null ||
                        radioStationSession == null ||
                        eventManager == null) {
                    mainActivity.broadCast("refresh_favorite_list", null)
                } else {
                    // The feed code from the session's station is used both for the analytics
                    // event and for the favorites add.
                    val feedCode = radioStationSession.station().feedCode

                    // The analytics event is recorded before the favorite add is launched, even
                    // though the add may still fail.
                    eventManager.eventModel.eventFavoriteStationSelected(feedCode)

                    lifecycleScope.launch {
                        updateStationBookmarked(playerViewModel, feedCode)
                    }
                }
            }
        }
    }

    private fun initializeMaximizedPodcastBookmarked(bookmarked: ImageView) {
        // INVISIBLE hides podcast bookmarks but keeps their layout space, unlike GONE.
        bookmarked.visibility = View.INVISIBLE
    }

    private fun initializeMaximizedMusicStationBookmarked(bookmarked: ImageView) {
        // The button is made visible before the early returns, so a missing dependency leaves it
        // visible with no icon state or click handler set here.
        bookmarked.visibility = View.VISIBLE

        val playerViewModel = this.playerViewModel ?: return
        val musicStationSession = mMusicStationSession ?: return
        val eventManager = mEventManager ?: return

        val channelBroadcastModel = musicStationSession.musicStation()
        val channelId = channelBroadcastModel.channelId

        lifecycleScope.launch(Dispatchers.IO) {
            // blockingGet holds this IO thread until the lookup finishes, and defaultIfEmpty makes
            // the in-session model the result when the database has no row for channelId.
            val channelBroadcastFromDb =
                    playerViewModel.getMusicStationById(
                            AppDatabase.getDatabase(mainActivity.applicationContext), channelId)
                            .defaultIfEmpty(channelBroadcastModel)
                            .blockingGet()

            // Both the session model and the stored model are passed on, and the view work happens
            // on Main.
            withContext(Dispatchers.Main) {
                initializeMusicStationBookmarked(this@PlayerFragment,
                        channelBroadcastModel,
                        channelBroadcastFromDb,
                        bookmarked,
                        eventManager,
                        channelId,
                        playerViewModel)
            }
        }
    }

    private fun initializeMaximizedMusicCastBookmarked(bookmarked: ImageView) {
        // Mirrors the music station flow, using the on-demand cast model and its database lookup.
        bookmarked.visibility = View.VISIBLE

        val playerViewModel = this.playerViewModel ?: return
        val musicCastSession = mMusicCastSession ?: return
        val eventManager = mEventManager ?: return

        val channelOnDemandModel = musicCastSession.musicCast()
        val channelId = channelOnDemandModel.channelId

        lifecycleScope.launch(Dispatchers.IO) {
            // With no stored row, the session's own model stands in as the stored one.
            val channelOnDemandFromDb =
                    playerViewModel.getMusicCastById(
                            AppDatabase.getDatabase(mainActivity.applicationContext), channelId)
                            .defaultIfEmpty(channelOnDemandModel)
                            .blockingGet()

            withContext(Dispatchers.Main) {
                initializeMusicCastBookmarked(this@PlayerFragment,
                        channelOnDemandModel,
                        channelOnDemandFromDb,
                        bookmarked,
                        eventManager,
                        channelId,
                        playerViewModel)
            }
        }
    }

    /**
     * This function shows a subscription required dialog.
     */
    private fun showSubscriptionRequiredDialog() {
        // A throwaway instance is used only to call its newInstance factory, and the dialog it
        // returns is what gets shown.
        val subscriptionRequiredModalFragment = SubscriptionRequiredModalFragment()

        val requiredTitle = mainActivity.resources.getString(R.string.subscription_required_want_more_control_title) //    subscription_required_want_more_control_title
        val requiredBody = mainActivity.resources.getString(R.string.subscription_required_want_more_control_body) // subscription_required_want_more_control_body

        // The result is cast to DialogFragment before it is shown, and the third argument is the
        // source string for the subscribe flow.
        val dialog = subscriptionRequiredModalFragment.newInstance(       // Create the SubscriptionRequiredModalFragment instance using the factory method
            requiredTitle,                               // Pass the title
            requiredBody,                               // Pass the body
            mainActivity.resources.getString(R.string.subscribe_source_player)     // Pass the source,       "subscribe_source_player"
        ) as DialogFragment

        // Show the dialog using the DialogFragment's show method
        dialog.show(parentFragmentManager, dialog.tag)
    }

    /**
     * Display Alert Dialog for Station Out To Lunch
     */
    private fun showStationOutToLunchModal(stationName: String) {

        // The station name is inserted into the title format string, while the body and button
        // text stay fixed.
        val title = getString(R.string.station_out_to_lunch_title, stationName) // station_out_to_lunch_title
        val description = getString(R.string.station_out_to_lunch_body)         // station_out_to_lunch_body
        val btnText = getString(R.string.action_ok)                             // action_ok

        // The description is passed before the title in this call's argument order.
        AppAlertDialog.show(mainActivity, description, title, btnText)

    } // showStationOutToLunchModal

    /*
     * Drives the now-playing screen: it fills the maximized title, subtitle and album views from
     * whichever playback session currently has context, wires the thumbnail to expand or collapse the
     * player, and plays short audio samples through a sample session. The class also acts as the
     * listener for audio focus, preference changes, the seek bar and all five session types, so
     * sessions call back into it. Each session is held in its own nullable field, and the context
     * checks choose which one supplies the displayed data. A capped, once-per-instance radio
     * preferences modal and a station coffee-break alert sit on top of playback and can stop it.
     */

    /**
     * This is not a pure check: a true result also raises the persisted count and sets the session
     * flag, so call it only when the modal will really be shown. It can pass only when the player
     * is maximized, has radio context and the station supports skipping commercials. It also needs
     * the modal not shown yet for this instance and the preferences not changed. Example: stored
     * count 0 leads to writing 1 and returning true; stored count 2 returns false with no write.
     */
    private fun canShowRadioPreferencesDialog(): Boolean {
        if (!isMinimized() && hasRadioStationContext() && stationSupportsSkipCommercials()) {
            val shownForSession = mSettingsToggleDialogShownForSession
            val preferencesChanged = AppPreferences.GetRadioPreferencesDialogChanged()
            if (!shownForSession && !preferencesChanged) {
                val shownCount = AppPreferences.GetRadioPreferencesDialogShownCount()
                // The cap lets stored counts 0 and 1 through, so the modal appears on at most two
                // occasions overall.
                if (shownCount >= SETTINGS_DIALOG_SHOWN_QUOTA) {
                    return false
                }
                // Persist the incremented shown count off the main thread
                lifecycleScope.launch(Dispatchers.IO) {
                    AppPreferences.SetRadioPreferencesDialogShownCount(shownCount + 1)
                }
                // Set at once on the main thread, so a second call in this instance is refused
                // even before the background write finishes.
                mSettingsToggleDialogShownForSession = true
                return true
            }
        }
        return false
    }

    /**
     * The short-circuit order matters: when the modal is already up, canShowRadioPreferencesDialog
     * is never evaluated, so its count and flag side effects do not happen.
     */
    private fun showRadioPreferencesDialog() {
        if (isPrefDialogShown || !canShowRadioPreferencesDialog()) {
            return
        }

        isPrefDialogShown = true
        var dialogFragment: RadioPreferencesModalFragment
        val eventModel = mEventManager?.getEventModel()

        // The tag lookup stops a second copy from being added if one is already attached to the
        // parent fragment manager.
        if (parentFragmentManager.findFragmentByTag("RadioPreferencesModalFragment") == null) {
            // Subscribers and free users get a different header icon, body title and analytics
            // event; the rest of the flow is shared.
            if (mainActivity.wasSubscribed()) {
                eventModel?.setEventAppAreaViewedExistingSubscriberPreferenceModal()
                dialogFragment = RadioPreferencesModalFragment().newInstance(
                    headerImageResId = R.drawable.radio_preferences_dialog_header_subscribed,
                    body = mainActivity.resources.getString(R.string.radio_preferences_dialog_body_title_subscribed)
                )
            } else {
                eventModel?.setEventAppAreaViewedNewSubscriberPreferenceModal()
                dialogFragment = RadioPreferencesModalFragment().newInstance(
                    headerImageResId = R.drawable.radio_preferences_dialog_header_free,
                    body = mainActivity.resources.getString(R.string.radio_preferences_dialog_body_title_free)
                )
            }
            // On dismiss, the guard flag is cleared and the one-time popup follows only for a
            // "PRELOAD" radio source whose station audio marks it as from discovr.
            dialogFragment.setDismissListener(object : RadioPreferencesModalFragment.RadioPreferencesDismissListener {
                override fun onRadioPreferencesDismissed() {
                    isPrefDialogShown = false
                    val source = mRadioStationSession?.source()
                    // The has() check comes first because org.json's getBoolean throws when the
                    // key is missing.
                    val isFromDiscovr = mStationAudio?.has("is_from_discovr") == true &&
                            mStationAudio?.getBoolean("is_from_discovr") == true
                    if (source == "PRELOAD" && isFromDiscovr) {
                        showOnetimePopup()
                    }
                }
            })
            dialogFragment.show(parentFragmentManager, "RadioPreferencesModalFragment")
        }
    }

    /**
     * Only the maximized layout is filled; any exception during setup is swallowed, leaving the
     * views as they were.
     */
    internal fun initializeContent() {
        try {
            if (!isMinimized()) {
                initializeMaximizedContent()
            }
        }
        catch (_: Exception) {}
    }

    private fun initializeMaximizedContent() {
        // Fields are copied into locals so Kotlin can smart-cast them after null checks, since
        // mutable properties cannot be smart-cast.
        val maximizedMixerPlaying = mMaximizedMixerPlaying
        val maximizedSubscribe = mMaximizedSubscribe

        val maximizedTitleText = mMaximizedTitleText
        val maximizedSubtitleText = mMaximizedSubtitleText
        val maximizedAlbumText = mMaximizedAlbumText

        val maximizedPositionText = mMaximizedPositionText
        val maximizedDuration = mMaximizedDuration
        val maximizedDurationSeekBar = mMaximizedDurationSeekBar
        val maximizedLyrics = mMaximizedLyrics

        maximizedMixerPlaying?.visibility = View.GONE

        maximizedSubscribe?.visibility = View.GONE

        // Update artist field and Like/Unlike buttons visibility for maximized view
        updateArtistAndLikeDislikeVisibility()

        // Initialize Like/Unlike button states
        resetLikeUnlikeState()

        // The branches are tried in a fixed order (radio, podcast, music station, music cast) and
        // the first match wins. If a context exists but none of these match, the texts keep their
        // previous values.
        if (hasContext()) {

            if (hasRadioStationContext())
            {
                val station = mRadioStationSession?.station()

                if (maximizedTitleText != null) {
                    maximizedTitleText.text = station?.name ?: ""
                }
                if (maximizedSubtitleText != null) {
                    maximizedSubtitleText.text = station?.stationFormat ?: ""
                }
                // Radio and podcast content have no album line, so it is cleared instead of
                // keeping stale text from earlier content.
                maximizedAlbumText?.text = ""
            }
            else if (hasPodcastEpisodeContext())
            {
                val episode = mPodcastSession?.currentEpisode
                val podcast = mPodcastSession?.currentPodcast

                if (maximizedTitleText != null) {
                    maximizedTitleText.text = UtilityHelper.stringFormatter(episode?.title ?: "", true)
                }
                if (maximizedSubtitleText != null) {
                    maximizedSubtitleText.text = podcast?.title ?: ""
                }
                maximizedAlbumText?.text = ""
            }
            else if (hasMusicStationContext())
            {
                val station = mMusicStationSession?.musicStation()

                if (maximizedTitleText != null) {
                    maximizedTitleText.text = UtilityHelper.stringFormatter(station?.title ?: "", true)
                }
                if (maximizedSubtitleText != null) {
                    maximizedSubtitleText.text = station?.subtitle ?: ""
                }
                if (maximizedAlbumText != null) {
                    maximizedAlbumText.text = station?.description ?: ""
                }
            }
            else if (hasMusicCastEpisodeContext())
            {
                val episode = mMusicCastSession?.musicCastEpisode()

                if (maximizedTitleText != null) {
                    maximizedTitleText.text = episode?.title ?: ""
                }
                if (maximizedSubtitleText != null) {
                    maximizedSubtitleText.text = episode?.subtitle ?: ""
                }
                if (maximizedAlbumText != null) {
                    maximizedAlbumText.text = episode?.description ?: ""
                }
            }
        }
        else {
            // With no context at all, every text line is blanked.
            maximizedTitleText?.text = ""
            maximizedSubtitleText?.text = ""
            maximizedAlbumText?.text = ""
        }

        // Clears the selected state on all three lines each time the content is reinitialized.
        maximizedTitleText?.isSelected = false
        maximizedSubtitleText?.isSelected = false
        maximizedAlbumText?.isSelected = false

        // INVISIBLE rather than GONE keeps the space for position and duration in the layout while
        // they are hidden.
        maximizedPositionText?.text = ""
        maximizedPositionText?.visibility = View.INVISIBLE
        maximizedDuration?.visibility = View.INVISIBLE
        maximizedDurationSeekBar?.visibility = View.INVISIBLE

        // Always disable lyrics
        if (maximizedLyrics != null) {
            maximizedLyrics.visibility = View.INVISIBLE
            maximizedLyrics.setOnClickListener(null)
        }
    }

    /**
     * A tap on the thumbnail toggles the player: minimized with context maximizes, and maximized
     * shows the bottom navigation and then minimizes.
     */
    private fun initializeThumbnail() {
        val thumbnail = mThumbnail
        val minimizedText = mMinimizedText
        val maximizedDebugUpperText = mMaximizedDebugUpperText
        val maximizedDebugLowerText = mMaximizedDebugLowerText

        thumbnail?.setOnClickListener {
            if (isMinimized()) {
                // A minimized player with no context ignores the tap, so there is nothing empty to
                // expand.
                if (hasContext()) {
                    // Minimized content clicked to maximize
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    mainActivity.maximizePlayer(true)
                }
            }
            else {
                // Maximized content clicked to minimize
                it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                mainActivity.showBottomNavigation()
                mainActivity.minimizePlayer()
            }
        }

        minimizedText?.setOnClickListener {
            // The minimized text area reuses the thumbnail's click logic instead of repeating it.
            thumbnail?.performClick()
        }

        // Long press on the thumbnail toggles the debug texts when logging is enabled
        if (AppPreferences.GetAppLoggingEnabled()) {
            if (thumbnail != null) {
                thumbnail.setOnLongClickListener {
                    // Only the upper text's visibility is checked; the lower text just follows, so
                    // both toggle together.
                    if (maximizedDebugUpperText?.visibility == View.VISIBLE)
                    {
                        maximizedDebugUpperText.visibility = View.INVISIBLE
                        maximizedDebugLowerText?.visibility = View.INVISIBLE
                    }
                    else {
                        maximizedDebugUpperText?.visibility = View.VISIBLE
                        maximizedDebugLowerText?.visibility = View.VISIBLE
                    }
                    // Returning true consumes the long press.
                    true
                }
            }
        }
    }

    /**
     * Returns whether skip commercials mode is enabled globally.
     */
    private fun skipCommercialsGlobally(): Boolean {
        // The comparison counts any value other than true as false.
        return true == Preferences.GetSkipCommercialsGlobally()
    }

    /**
     * Checks if the current station supports skip commercials.
     */
    private fun stationSupportsSkipCommercials(): Boolean {
        // Gives false when there is no radio session or no current station.
        return mRadioStationSession?.station()?.let { station ->
            station.skipCommercials
        } ?: false
    }

    /**
     * Returns whether global skip talk mode is enabled.
     */
    private fun getSkipTalkGlobally(): Boolean {
        return true == Preferences.GetSkipTalkGlobally()
    }

    /**
     * Sample messages are named from the app name plus " Plus". The last argument is true only
     * when the sample is not for an active stream. Example: not playing, or toSkip true, with
     * source "PRELOAD" makes isSampleForActiveStream false and passes true. Any other source, or
     * playing with toSkip false, passes false.
     */
    private fun playPlaybackModeToggledSample(toSkip: Boolean) {
        try {
            val name: String = String.format("%s Plus", Preferences.GetContext().getString(R.string.app_name))

            val source = mRadioStationSession?.source()
            val isSampleForActiveStream = (this.isPlaying() && !toSkip) || (source != "PRELOAD")

            // An existing sample session is stopped and reused; otherwise a new one is created
            // with this fragment as its listener. Any failure is swallowed.
            if (hasSampleContext()) {
                mPlayerSampleSession?.stopSample()
            }
            else {
                mPlayerSampleSession = PlayerSampleSession(this)
            }

            mPlayerSampleSession?.playPlaybackModeToggledSample(
                toSkip,
                name,
                "",
                !isSampleForActiveStream
            )
        }
        catch (e: Exception) {
        }
    }

    /**
     * Does nothing unless a sample context exists and the session reports its sample as ready.
     */
    private fun playSample() {
        if (hasSampleContext()) {
            mPlayerSampleSession?.let {
                if (it.isSampleReadyToPlay()) {
                    it.playSample()
                }
            }
        }
    }

    private fun showStationCoffeeBreakModal(stationName: String) {
        // Playback is stopped with false before the alert appears. Choosing the action calls
        // stop() again with its defaults, hides the player and jumps to the AM/FM tab root.
        stop(false)

        val titleText = getString(R.string.station_coffee_break_title, stationName)
        val bodyText = getString(R.string.station_coffee_break_body)
        val actionText = getString(R.string.explore_more_stations)

        AppAlertDialog.show(mainActivity, bodyText, titleText, actionText, onClick = {
            stop()

            mainActivity.restoreUIAfterPlayerHide()
            mainActivity.hidePlayer()
            mainActivity.navigateToTabRootDirect(R.id.tabAmFmFragment)
        })
    }

    /**
     * Dismisses the station offline modal if it's currently showing.
     */
    private fun dismissStationOfflineModal() {
        // With no attached activity, or one that is finishing or destroyed, there is nothing to
        // dismiss.
        val safeContext = activity ?: return

        // Check if activity is still valid
        if (safeContext.isFinishing || safeContext.isDestroyed) {
            return
        }

        // This uses the activity's fragment manager, not the parent fragment manager that the
        // preferences modal uses.
        val fragmentManager = mainActivity.supportFragmentManager

        // Skip the dismissal once the fragment manager state has been saved
        if (fragmentManager.isStateSaved) {
            return
        }

        // Find the currently showing modal fragment
        val dialogFragment = fragmentManager.findFragmentByTag("AppAlertDialog")
        // A fragment found under the tag is dismissed only if it is a DialogFragment; anything
        // else is left alone.
        if (dialogFragment is DialogFragment) {
            dialogFragment.dismiss()
        }
    }

    /*
     * Drives the app's player panel: it holds one session per kind of content (sample, radio station,
     * podcast, music station, music cast) and treats whichever session is non-null as the current
     * playback context. The panel switches between a minimized and a maximized layout, and the Int tag
     * on the player view records which one is showing. Every UI update reads that mode to choose
     * between the minimized and maximized widgets and drawables. refreshState fills the details line
     * from the active context and then re-runs thumbnail and banner setup. updatePlayPauseState
     * rebuilds the play/pause button and its click handlers from the playing and paused state.
     */

    // Loads the thumbnail only while the fragment is attached, using a 500 ms crossfade and a
    // fallback image on error. It writes the label into the minimized or the maximized fields,
    // depending on the current mode, clears the secondary lines and hides the progress bar.
    private fun samplePlaying(imageUrl: String) {

        val thumbnail = mThumbnail
        val minimizedSourceText = mMinimizedSourceText
        val minimizedDetailsText = mMinimizedDetailsText
        val maximizedTitleText = mMaximizedTitleText
        val maximizedSubtitleText = mMaximizedSubtitleText
        val maximizedAlbumText = mMaximizedAlbumText

        if (isAdded) {
            if (thumbnail != null) {
                Glide.with(thumbnail.context)
                    .load(imageUrl)
                    .transition(
                        DrawableTransitionOptions.withCrossFade(500)
                    )
                    .error(R.drawable.image_unavailable)
                    .into(thumbnail)
            }
        }

        // The label is the app name, a space, then "Plus" when commercials are skipped globally;
        // otherwise it is the app name with a trailing space. Locale.ENGLISH keeps the formatting
        // independent of the device locale.
        val sample = String.format(
            Locale.ENGLISH,
            "%s %s",
            Preferences.GetContext().getString(R.string.app_name),
            if (skipCommercialsGlobally()) "Plus" else ""
        )

        if (isMinimized()) {
            minimizedSourceText?.text = sample
            minimizedDetailsText?.text = ""
        }
        else {
            maximizedTitleText?.text = sample
            maximizedSubtitleText?.text = ""
            maximizedAlbumText?.text = ""
        }

        setProgressBarVisibility(View.GONE)
    }

    // Acts only when both a sample session and a radio station session exist; with a sample but no
    // station, nothing happens and the sample session is kept.
    private fun stopSample() {
        if (hasSampleContext()) {
            val sample = mPlayerSampleSession
            val station = mRadioStationSession
            if (sample != null && station != null) {
                unduck()
                sample.stopSample()
                // Cleared before the station state is replayed, so hasSampleContext already
                // reports false from here on.
                mPlayerSampleSession = null
                Timber.tag(TAG).d(" stopSample")
                // Hands the station back its source, URL, seconds behind live and saved audio, so
                // the station's details replace the sample's.
                onRadioStationStateChanged(
                    PlayerRadioStationState.AudioChangedDetailed(
                        station.source(), station.url(),
                        mSecondsBehindLive,
                        mStationAudio,
                        true,
                        false
                    )
                )
                updatePlayPauseState()
            }
        }
    }

    // The banner always starts hidden with no click handler. With a radio station context, the
    // radio preferences dialog is posted to the main looper to open 1000 ms later.
    private fun initializeSubscribeBanner() {
        mMaximizedSubscribeBanner?.let {

            it.visibility = View.GONE
            it.setOnClickListener(null)

            if (hasRadioStationContext()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    showRadioPreferencesDialog()
                }, 1000)
            }
        }
    }

    // Runs at the end of every refreshState call.
    private fun initializeState() {
        initializeThumbnail()
        initializeSubscribeBanner()
    }

    // Clears every session, so hasContext and hasSampleContext both return false afterwards. It
    // also drops the saved audio metadata and resets the music cast episode debug value.
    private fun initializePlaybackContext() {
        mPlayerSampleSession = null
        mRadioStationSession = null
        mPodcastSession = null
        mMusicStationSession = null
        mMusicCastSession = null

        mSecondsBehindLive = 0

        mStationAudio = null
        mMusicStationAudio = null
        mMusicCastAudio = null

        debugMusicCastEpisode(null)
    }

    /*
     * Player UI
     * */

    fun isMinimized() : Boolean {
        // A null tag gives true (minimized), tag 0 gives true, and tag 1 gives false.
        return mPlayer?.tag !is Int || mPlayer?.tag as? Int == MINIMIZED
    }

    fun getPlayerState(): PlayerStateValue? {
        return playerStateManager?.currentState
    }

    fun getCurrentStateDuration(): Long {
        return playerStateManager?.getCurrentStateDuration() ?: 0
    }

    // Runs only while minimized and only when the player, the window size and the root view are
    // all present.
    fun maximize() {
        @Suppress("DEPRECATION")
        if (isMinimized()) {
            hideSoftKeyboard()

            val player = mPlayer
            val size = mWindowSize
            val view = mView
            if (player != null && size != null && view != null)
            {
                // Set first, so isMinimized already reports maximized for every step below.
                player.tag = MAXIMIZED

                playerStateManager?.setFullScreen()

                @Suppress("DEPRECATION")
                val color = resources.getColor(R.color.primary_purple, Preferences.GetContext().theme)
                view.background = ColorDrawable(color)

                (player.layoutParams as? RelativeLayout.LayoutParams)?.let {

                    it.height = size.y
                    it.leftMargin = General.ConvertDpToPx(0f).toInt()
                    it.rightMargin = General.ConvertDpToPx(0f).toInt()

                    (view.layoutParams as? FrameLayout.LayoutParams)?.let {

                        it.bottomMargin = General.ConvertDpToPx(0f).toInt()

                        initializeMaximizedControls()

                        // Launching on Default and then switching to Main makes maximizeOnMain run
                        // on a later main-thread pass, after these layout changes, rather than
                        // inline. It is also tied to the fragment's lifecycleScope.
                        lifecycleScope.launch(Dispatchers.Default) {
                            withContext(Dispatchers.Main) {
                                refreshStateAfterMaximize()
                            }
                        }
                    }
                }
            }
        }
    }

    // Mirrors maximize but needs no window size: it sets tag 0, makes the background transparent,
    // takes the minimized height from a dimension resource and shows the bottom navigation again.
    fun minimize() {
        if (!isMinimized()) {
            val player = mPlayer
            val view = mView
            if (player != null && view != null)
            {
                player.tag = MINIMIZED

                playerStateManager?.setMini()

                view.background = ColorDrawable(Color.TRANSPARENT)

                (player.layoutParams as? RelativeLayout.LayoutParams)?.let {

                    it.height = getMainActivity().resources.getDimensionPixelSize(R.dimen.player_minimized_height)

                    getMainActivity().showBottomNavigation()

                    initializeMinimizedControls()
                }
            }
        }
    }

    /*
     * UI updates
     * */

    private fun setRadioStation() {
        // Without a radio station context, both the name and the stream URL are passed as null.
        if (hasRadioStationContext()) {
            val station = mRadioStationSession?.station()
            setRadioStation(station?.name, station?.streamUrl)
        }
        else {
            setRadioStation(null, null)
        }
    }

    // Returns false when there is no station or the station has no feed code.
    private fun isStationBookmarked(): Boolean {
        val station = mRadioStationSession?.station()
        station?.feedCode?.let {
            return getMainActivity().checkIfStationBookmarked(it)
        }
        return false
    }

    // A sample session alone does not count as context.
    fun hasContext(): Boolean {
        return hasRadioStationContext()
                || hasPodcastEpisodeContext()
                || hasMusicCastEpisodeContext()
                || hasMusicStationContext()
    }

    private fun hasSampleContext(): Boolean {
        return mPlayerSampleSession != null
    }

    fun hasRadioStationContext(): Boolean {
        return mRadioStationSession != null
    }

    internal fun hasPodcastEpisodeContext(): Boolean {
        return mPodcastSession != null
    }

    internal fun hasMusicCastEpisodeContext(): Boolean {
        return mMusicCastSession != null
    }

    internal fun hasMusicStationContext(): Boolean {
        return mMusicStationSession != null
    }

    // Checks the contexts in a fixed order: radio station, podcast, music station, music cast.
    // Only the first match fills the details line. Any exception hides the details line, and
    // initializeState still runs afterwards.
    fun refreshState() {
        try
        {
            if (hasRadioStationContext()) {
                val station = mRadioStationSession
                setStationDetails(station?.source())
                mMaximizedDetails?.visibility = View.VISIBLE

            } else if (hasPodcastEpisodeContext()) {
                val session = mPodcastSession
                val author = session?.currentPodcast?.author
                mMaximizedDetails?.text = author ?: ""
                mMaximizedDetails?.visibility = View.VISIBLE

            } else if (hasMusicStationContext()) {
                mMaximizedDetails?.text = getMainActivity().resources.getString(R.string.player_music_station_details)
                mMaximizedDetails?.visibility = View.VISIBLE

            } else if (hasMusicCastEpisodeContext()) {
                mMaximizedDetails?.text = getMainActivity().resources.getString(R.string.player_music_cast_details)
                mMaximizedDetails?.visibility = View.VISIBLE

            } else {
                mMaximizedDetails?.text = ""
                mMaximizedDetails?.visibility = View.GONE
            }
        }
        catch (e: Exception)
        {
            mMaximizedDetails?.text = ""
            mMaximizedDetails?.visibility = View.GONE
        }

        initializeState()
    }

    fun updateState() {
        updatePlayPauseState()
    }

    // Each call replaces both click handlers, so they always act on the state at click time rather
    // than the state when they were set.
    private fun updatePlayPauseState() {

        Timber.tag(TAG).d(" updatePlayPauseState")

        // Without the button, it returns before any drawable or listener is set.
        val playPause = mPlayPause ?: return
        playPause.isEnabled = true

        Timber.tag(TAG).d(" isPlaying " + isPlaying() + " isPaused " + isPaused())

        // When playing and not paused, a music station shows stop and any other content shows
        // pause. In every other case the button shows play. Each choice has a minimized and a
        // maximized variant.
        val background = if (isPlaying() && !isPaused()) {
            if (hasMusicStationContext()) {
                if (isMinimized()) { R.drawable.player_minimized_stop_button } else { R.drawable.player_maximized_stop_button }
            }
            else {
                if (isMinimized()) { R.drawable.player_minimized_pause_button } else { R.drawable.player_maximized_pause_button }
            }
        }
        else
        {
            if (isMinimized()) { R.drawable.player_minimized_play_button } else { R.drawable.player_maximized_play_button }
        }

        @Suppress("DEPRECATION")
        playPause.setImageDrawable(
            ResourcesCompat.getDrawable(
                getMainActivity().resources, background, Preferences.GetContext().theme))

        playPause.setOnClickListener {

            Timber.tag(TAG).d(" play pause clicked playing  " + isPlaying() + " paused " + isPaused())

            playPause.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

            // Playing, or having no context at all, toggles: paused resumes, a music station
            // stops, and anything else calls pause(PAUSED_PERMANENT). For example, with no sessions,
            // a null button tag (which counts as playing) and not paused, the click calls
            // pause(PAUSED_PERMANENT).
            if (isPlaying() || !hasContext()) {
                if (isPaused()) {
                    resume()
                }
                else if (hasMusicStationContext()) {
                    stop()
                }
                else {
                    pause(PAUSED_PERMANENT)
                }
                return@setOnClickListener
            }

            // Otherwise it restarts playback from the first context found, in the same order as
            // refreshState. A podcast needs a current episode, and a music cast needs both the
            // cast and the episode.
            if (hasRadioStationContext()) {
                playRadioStation(mRadioStationSession?.station(), EntryPointValue.UNKNOWN)
            }
            else if (hasPodcastEpisodeContext()) {
                mPodcastSession?.currentEpisode?.let {
                    playPodcast(mPodcastSession?.currentPodcast, it.guid)
                }
            }
            else if (hasMusicStationContext()) {
                playMusicStation(mMusicStationSession?.musicStation(), false)
            }
            else if (hasMusicCastEpisodeContext()) {
                val cast = mMusicCastSession?.musicCast()
                val episode = mMusicCastSession?.musicCastEpisode()
                if (cast != null && episode != null) {
                    playMusicCast(cast, episode)
                }
            }
        }

        // Consumes the long press only when it stops playback; otherwise it returns false so the
        // press is not consumed.
        playPause.setOnLongClickListener {
            playPause.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

            if (isPlaying()) {
                stop()
                return@setOnLongClickListener true
            }
            false
        }
    }

    // Reads the button's tag: a null tag, or a missing button, counts as playing, and only Int 0
    // means not playing.
    fun isPlaying(): Boolean {
        val tag = mPlayPause?.tag as? Int
        return tag == null || tag != STOPPED
    }

    /*
     * Runs audio playback for radio stations, podcast episodes, music stations, music-cast episodes
     * and samples, keeping one session object per kind and acting as the listener for each. Every play
     * method follows the same path: it returns early while mCanPlay is false or the content is
     * missing, ends whatever is playing with an ended reason, requests audio focus, resets the
     * playback context and content, starts the matching session, marks the play/pause view as playing,
     * refreshes state and reports the start. The play/pause ImageView tag holds the playback state
     * these methods share. Pausing arms a timer that stops playback if the pause runs too long, and
     * pauses of preloaded radio audio are reported to two analytics sinks.
     */

    /**
     * True only when audio is playing, the radio context is active and the session's station feed
     * code matches; a missing session or station compares unequal to the non-null argument, so the
     * result is false.
     */
    fun isPlayingStation(feedCode: String): Boolean {
        return isPlaying() && hasRadioStationContext() && mRadioStationSession?.station()?.feedCode == feedCode
    }

    fun isPlayingEpisode(url: String?): Boolean {
        return isPlaying() && hasPodcastEpisodeContext() && mPodcastSession?.currentEpisode?.url == url
    }

    fun isPlayingMusicStation(url: String): Boolean {
        return isPlaying() && hasMusicStationContext() && mMusicStationSession?.musicStation()?.url == url
    }

    fun isPlayingMusicCastEpisode(url: String?): Boolean {
        return isPlaying() && hasMusicCastEpisodeContext() && mMusicCastSession?.musicCastEpisode()?.url == url
    }

    /**
     * Playing Podcast
     */
    fun playPodcast(podcast: PodcastModel?, episodeGuid: String) {
        // Returns silently while a pause is in progress or when there is no podcast to play.
        if (!mCanPlay || podcast == null) {
            return
        }

        // A running stream is ended with the podcast-switch reason; otherwise only the accumulated
        // state duration is cleared, so the new content counts from zero.
        if (isPlaying()) {
            stop(endedReason = EndedReasonValue.SWITCH_TO_PODCAST)
        } else {
            playerStateManager?.resetStateDuration()
        }

        // If focus is refused nothing below runs: the old content stays stopped and no session is
        // started.
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            // The podcast session is built once and reused for later episodes, whereas the music
            // and radio sessions are rebuilt on every call.
            mPodcastSession = mPodcastSession ?:
                PlayerPodcastSession(mainActivity, this)
            mPodcastSession?.playPodcastEpisode(podcast, episodeGuid)

            // Tag 3 marks playing, while 1 and 2 mark permanent and transient pause, so
            // setPausedHandler right after finds no pause and only cancels any pending auto-stop.
            mPlayPause?.tag = PLAYING
            setPausedHandler()
            updateState()
            setPodcastEpisode()
            mainActivity.maximizePlayer(true)

            onAudioStarted()
        }
    }

    /**
     * Same flow as the single-episode version, but it passes the episode guid list to the playback
     * view model before starting, and it does not reset the state duration when nothing was
     * playing.
     */
    fun playPodcast(podcast: PodcastModel?, episodeGuid: String, episodesGuids: List<String>) {
        if (!mCanPlay || podcast == null) {
            return
        }

        if (isPlaying()) {
            stop(endedReason = EndedReasonValue.SWITCH_TO_PODCAST)
        }

        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            podcastPlaybackViewModel.updatePodcastEpisodeList(podcast, episodesGuids)

            mPodcastSession = mPodcastSession ?:
                    PlayerPodcastSession(mainActivity, this)
            mPodcastSession?.playPodcastEpisode(podcast, episodeGuid)

            mPlayPause?.tag = PLAYING
            setPausedHandler()
            updateState()
            setPodcastEpisode()
            mainActivity.maximizePlayer(true)

            onAudioStarted()
        }
    }

    /**
     * Playing Music Station
     */
    fun playMusicStation(musicStation: ChannelBroadcastModel?, resume: Boolean) {
        if (!mCanPlay || musicStation == null) {
            return
        }

        if (isPlaying()) {
            stop(endedReason = EndedReasonValue.SWITCH_TO_ON_DEMAND)

        }
        Timber.tag(TAG).d(" playMusicStation ${musicStation.channelId} ${musicStation.title}")
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            // A fresh session is built for each station, replacing any earlier music station
            // session.
            mMusicStationSession =
                PlayerMusicStationSession(mainActivity, musicStation, this)
            mMusicStationSession?.playMusicStation(resume)

            mPlayPause?.tag = PLAYING
            setPausedHandler()
            updateState()
            // On resume the session restarts quietly: the station view is not refreshed, the
            // player is not maximized and no play broadcast or audio-start record is made.
            if (!resume) {
                setMusicStation()
                mainActivity.maximizePlayer(true)
                onAudioStarted()
            }
        }
    }

    /**
     * Playing Music cast episode
     */
    fun playMusicCast(musicCast: ChannelOnDemandModel?, musicCastEpisode: ChannelODEpisodeModel) {
        // An episode whose currentPosition is -1 is refused before anything is stopped, so the
        // current audio keeps playing.
        if (!mCanPlay || musicCast == null || musicCastEpisode.currentPosition == CURRENT_POSITION_FINISHED_OD_EPISODE) {
            return
        }

        if (isPlaying()) {
            stop(endedReason = EndedReasonValue.SWITCH_TO_ON_DEMAND)

        }
        Timber.tag(TAG).d(" playMusicCast ${musicCast.channelId} ${musicCast.title}")
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            mMusicCastSession =
                PlayerMusicCastSession(mainActivity, musicCast, musicCastEpisode, this)
            mMusicCastSession?.playMusicCastEpisode()

            mPlayPause?.tag = PLAYING
            setPausedHandler()
            updateState()
            setMusicCastEpisode()
            mainActivity.maximizePlayer(true)

            onAudioStarted()
        }
    }

    /**
     * Playing Radio Managed Stream
     */
    fun playRadioStation(
        station: StationModel?,
        entryPoint: EntryPointValue? = null,
        entryModule: EntryModuleValue? = null
    ) {
        if (!mCanPlay || station == null) {
            return
        }

        if (isPlaying()) {
            stop(endedReason = EndedReasonValue.STATION_CHANGE)

        } else {
            playerStateManager?.resetStateDuration()
        }

        Timber.tag(TAG).d(" playRadioStation ${station.name} ${station.feedCode}")
        if (requestAudioFocus()) {
            setProgressBarVisibility(View.VISIBLE)
            initializePlaybackContext()
            initializeContent()

            mStreamPlayed = false
            // The debug fragment, when it is open, receives the coordinator's debug messages;
            // otherwise no debug listener is set.
            mRadioStationSession =
                PlayerRadioStationSession(
                    mainActivity, station, this,
                    mainActivity.getDebugFragment()
                )
            mRadioStationSession?.playRadioStation(entryPoint, entryModule)

            mPlayPause?.tag = PLAYING
            setPausedHandler()
            updateState()
            setRadioStation()
            // Radio opens the player with false, where every other content kind passes true.
            mainActivity.maximizePlayer(false)

            onAudioStarted()
        }
    }

    /**
     * Marks audio as playing for the user session and sends a "play" broadcast through
     * MainActivity; the broadcast is skipped when the host is not a MainActivity.
     */
    private fun onAudioStarted() {
        Timber.tag(TAG).d("onAudioStarted")
        UserSessionManager.setAudioPlaying()
        (activity as? MainActivity)?.broadCast("play", null)
    }

    /**
     * Counterpart of onAudioStarted, recording the stop time and sending a "stop" broadcast.
     */
    private fun onAudioStopped() {
        UserSessionManager.updateAudioStopTime()

        (activity as? MainActivity)?.broadCast("stop", null)
    }

    /**
     * Only radio playback is ducked; in any other context this and unduck do nothing.
     */
    fun duck() {
        if (hasRadioStationContext()) {
            mRadioStationSession?.duckRadioStation()
        }
    }

    fun unduck() {
        if (hasRadioStationContext()) {
            mRadioStationSession?.unduckRadioStation()
        }
    }

    // While paused, stops playback entirely after 20 minutes
    private fun setPausedHandler() {
        // Cancels any earlier countdown first, so at most one auto-stop is pending at a time.
        mPausedHandler?.removeCallbacksAndMessages(null)
        mPausedHandler = null

        if (isPaused()) {
            Handler(Looper.getMainLooper()).apply {
                // 1200000 ms is 20 minutes; checking mPausedHandler lets a later call that cleared
                // the field disarm a callback that still fires.
                postDelayed(
                    {
                        if (mPausedHandler != null) {
                            stop()
                        }
                    },
                    PAUSED_HANDLER_TIMEOUT.toLong()
                )

            }.also { mPausedHandler = it }
        }
    }

    fun isPaused(): Boolean {
        return isPausedPermanent() || isPausedTransient()
    }

    private fun isPausedPermanent(): Boolean {
        // A tag that is missing or not an Int counts as not paused, so a freshly created view
        // reads as neither pause state.
        val tag = mPlayPause?.tag as? Int
        return tag != null && tag == PAUSED_PERMANENT
    }

    private fun isPausedTransient(): Boolean {
        val tag = mPlayPause?.tag as? Int
        return tag != null && tag == PAUSED_TRANSIENT
    }

    /**
     * Tag 1 by default records a permanent pause; callers pass 2 for a transient one, and isPaused
     * treats both alike.
     */
    private fun pause(tag: Int = PAUSED_PERMANENT) {
        Log.d("AutoP01", "PlayerFragment.pause() called. Tag=$tag")
        // Tracking runs first, while the progress bar still holds the elapsed value it reports.
        trackPauseEvent()

        mCanPlay = false

        setProgressBarVisibility(View.GONE)
        mPlayPause?.tag = tag
        mCanGoBack = false
        mCanGoForward = false

        // Radio pause also stops any sample and cancels the preload countdown before the session
        // pauses and ends its session, then arms the 20-minute auto-stop.
        if (hasRadioStationContext()) {
            stopSample()

            cancelPlayingPreloadCountdown(false)
            mRadioStationSession?.let { session ->
                session.pauseRadioStation()
                session.endSessionForPause()
                setPausedHandler()
            }

        } else if (hasPodcastEpisodeContext()) {
            mPodcastSession?.pausePodcastEpisode()

            // After a podcast or music-cast pause, the controls for the current player size are
            // rebuilt, and in the maximized player the duration seek bar is hidden.
            if (isMinimized()) {
                initializeMinimizedControls()

            } else {
                initializeMaximizedControls()
                mMaximizedDurationSeekBar?.visibility = View.INVISIBLE
            }

            setPausedHandler()

        } else if (hasMusicCastEpisodeContext()) {
            mMusicCastSession?.pauseMusicCastEpisode()

            if (isMinimized()) {
                initializeMinimizedControls()

            } else {
                initializeMaximizedControls()
                mMaximizedDurationSeekBar?.visibility = View.INVISIBLE
            }

            setPausedHandler()
        }

        onAudioStopped()

        // No branch above handles a music station, and the state refresh is skipped for it as
        // well.
        if (!hasMusicStationContext()) {
            updateState()
        }

        mCanPlay = true
    }

    /**
     * Reports a pause only when the radio session's source is PRELOAD, sending the audio id
     * (default "0"), the artist id (default 0) and the progress bar value as a string to both the
     * activity tracker and EventManager.
     */
    private fun trackPauseEvent() {
        activity?.let {
            if (mRadioStationSession?.source() == "PRELOAD") {
                val content_id = General.GetText(mStationAudio, "audio_id", "0") ?: "0"
                (it as BaseActivity).fireTrackingEvent(
                    analyticsTracker.trackPauseTrack(
                        trackId = content_id,
                        artistId = mArtistDetails?.id?.toLong() ?: 0L,
                        duration = (mMaximizedDurationProgressBar?.progress
                            ?: 0).toString()
                    ), true
                )
                EventManager.eventModel.eventTrackPause(
                    content_id, mArtistDetails?.id?.toLong() ?: 0,
                    (mMaximizedDurationProgressBar?.progress ?: 0).toString()
                )
            }
        }
    }

    /**
     * Same reporting, but the source and the audio JSON are passed in instead of being read from
     * the radio session and mStationAudio.
     */
    private fun trackPauseEvent(source: String?, jObj: JSONObject?) {
        activity?.let {
            if (source == "PRELOAD") {
                val content_id = General.GetText(jObj, "audio_id", "0") ?: "0"
                (it as BaseActivity).fireTrackingEvent(
                    analyticsTracker.trackPauseTrack(
                        trackId = content_id,
                        artistId = mArtistDetails?.id?.toLong() ?: 0L,
                        duration = (mMaximizedDurationProgressBar?.progress
                            ?: 0).toString()
                    ), true
                )
                EventManager.eventModel.eventTrackPause(
                    content_id, mArtistDetails?.id?.toLong() ?: 0,
                    (mMaximizedDurationProgressBar?.progress ?: 0).toString()
                )
            }
        }

    }

    /*
     * Drives the player screen for four kinds of audio: radio stations, podcast episodes, music
     * stations and music-cast episodes. resume() and stop() check which context is active, radio
     * first, and pass the call to the matching session object, then reset or refresh the shared
     * controls. A listening-time tracker holds the current track's id, type and duration and reports
     * its start, progress, duration corrections and end to CoverContentSessionManager. Two timers
     * share the UI: a loading spinner that disables the buttons and hides itself after a timeout, and
     * a preload countdown for radio tracks. mCanPlay is cleared for the whole of stop(), so a resume()
     * that arrives during teardown is ignored.
     */

    fun resume() {
        Timber.tag(TAG).d("resume called mCanPlay " + mCanPlay)
        android.util.Log.d("AutoP01", "PlayerFragment.resume() called. mCanPlay=" + mCanPlay)
        // Because of short-circuit evaluation, audio focus is requested only when mCanPlay is
        // already true.
        if (mCanPlay && requestAudioFocus()) {

            if (mPlayPause != null) {
                mPlayPause?.setTag(PLAYING)
            }

            onAudioStarted()

            // The contexts are checked in this order. A music-station context has no branch of its
            // own, so it falls through to the final else, which only refreshes state.
            if (hasRadioStationContext()) {
                Timber.tag(TAG).d("hasRadioStationContext called mRadioStationSession " + mRadioStationSession)
                if (mRadioStationSession != null) {
                    mRadioStationSession?.resumeRadioStation()

                    unduck()

                    setPausedHandler()

                    val trackLength: Long
                    // track_length is read as seconds, and a missing or non-numeric value becomes
                    // 0.
                    val trackLengthStr = General.GetText(mStationAudio, "track_length", "0")
                    trackLength = (trackLengthStr?.toLongOrNull()) ?: 0L

                    // The countdown resumes with whatever is left of the track. For example, with
                    // track_length "180" and 30000 ms elapsed it restarts at 150000 ms. The
                    // argument is computed before startPlayingPreloadCountdown resets the elapsed
                    // counter.
                    startPlayingPreloadCountdown(
                            TimeUnit.SECONDS.toMillis(trackLength)
                                    - mPlayingPreloadMillisecondsElapsed)
                }
            } else if (hasPodcastEpisodeContext()) {
                if (mPodcastSession != null) {
                    mPodcastSession?.resumePodcastEpisode()
                }

                // Podcasts show the seek bar; music-cast episodes hide it below.
                mMaximizedDurationSeekBar?.visibility = View.VISIBLE

                setPausedHandler()

                updateState()
            } else if (hasMusicCastEpisodeContext()) {
                if (mMusicCastSession != null) {
                    mMusicCastSession?.resumeMusicCastEpisode()
                }

                mMaximizedDurationSeekBar?.visibility = View.INVISIBLE

                setPausedHandler()

                updateState()

            } else {
                Timber.tag(TAG).d("No context resume called")
                updateState()
            }
        }
    }

    private fun startTrackingListeningTime(
        audioId: String,
        type: String,
        durationSeconds: Long,
        trackName: String = ""
    ) {
        // The previous track is closed first, so its end time and final duration are reported
        // before its id is overwritten.
        stopTrackingListeningTime()

        mCurrentTrackAudioId = audioId
        mCurrentTrackType = type
        mCurrentTrackDuration = durationSeconds
        mIsTrackingListeningTime = true

        // Radio tracks pass the station audio's trace value. Other tracks pass a text built from
        // the audio id.
        val playbackCallTime =
            if (hasRadioStationContext() && mStationAudio != null) {
                General.GetText(mStationAudio, "trace") ?: ""
            } else {
                "-- Placeholder Audio ID: $audioId"
            }

        CoverContentSessionManager.trackTrackPlayed(
                audioId,
                type,
                durationSeconds,
                0L,
                trackName,
                playbackCallTime
        )

        Log.d(TAG, "Started tracking listening time for $type audio_id=$audioId duration=${durationSeconds}s title=$trackName")

    }

    /**
     * Does nothing unless a track is being tracked, so calling it twice, or before any start, is
     * harmless.
     */
    private fun stopTrackingListeningTime() {
        if (mIsTrackingListeningTime && mCurrentTrackAudioId != null) {
            val audioId = mCurrentTrackAudioId
            val type = mCurrentTrackType

            if (audioId != null && type != null) {

                CoverContentSessionManager.updateTrackEndedAt(audioId, type)

                // The station's track_length wins when it is positive and differs from the stored
                // duration. For example, a stored 0 with track_length "200" gives 200, which is
                // then reported. A stored 200 with track_length "200" keeps 200 and sends no
                // update.
                val validatedDuration =
                    if (hasRadioStationContext() && mStationAudio != null) {
                        val trackLengthSeconds =
                            General.GetText(mStationAudio, "track_length", "0")
                                ?.toLongOrNull() ?: 0L
                        if (trackLengthSeconds > 0 && trackLengthSeconds != mCurrentTrackDuration) {
                            trackLengthSeconds
                        } else {
                            mCurrentTrackDuration
                        }
                    } else {
                        mCurrentTrackDuration
                    }

                if (validatedDuration > 0 && validatedDuration != mCurrentTrackDuration) {
                    CoverContentSessionManager.updateTrackDuration(
                            audioId,
                            validatedDuration,
                            type
                    )
                }
                Log.d(TAG, "Stopped tracking listening time for $type audio_id=$audioId")

            }

            // All tracking fields are cleared together, so the next start begins from a blank
            // state.
            mCurrentTrackAudioId = null
            mCurrentTrackType = null
            mCurrentTrackStartTime = 0L
            mCurrentTrackListeningTime = 0L
            mCurrentTrackDuration = 0L
            mIsTrackingListeningTime = false
        }
    }

    private fun updateListeningTimeFromPosition(currentPositionMs: Int, totalDurationMs: Int) {
        if (mIsTrackingListeningTime && mCurrentTrackAudioId != null && mCurrentTrackType != null) {
            // Both values are truncated to whole seconds, so 4999 ms becomes 4 s.
            val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(totalDurationMs.toLong())
            val positionSeconds = TimeUnit.MILLISECONDS.toSeconds(currentPositionMs.toLong())
            // A duration change is stored at once. It is reported only when the position is at
            // second 1 or at a multiple of 5, such as 10 s.
            if (durationSeconds > 0 && durationSeconds != mCurrentTrackDuration) {
                mCurrentTrackDuration = durationSeconds

                mCurrentTrackAudioId?.let { audioId ->
                    mCurrentTrackType?.let { type ->
                                if (durationSeconds == 0L || positionSeconds % 5 == 0L || positionSeconds == 1L) {
                                    CoverContentSessionManager.updateTrackDuration(
                                            audioId,
                                            durationSeconds,
                                            type
                                    )
                                }
                            }
                }
            }

            // Listening time is sent only when playback has moved past 0 s and the player is not
            // paused.
            if (positionSeconds > 0 && !isPaused()) {
                val currentRealTime = System.currentTimeMillis()

                if ((currentRealTime - mLastListeningTimeUpdate) >= LISTENING_TIME_UPDATE_THROTTLE_MS) {
                    mCurrentTrackAudioId?.let { audioId ->
                        mCurrentTrackType?.let { type ->
                                    CoverContentSessionManager.updateListeningTimeFromPosition(
                                            audioId,
                                            positionSeconds,
                                            type
                                    )
                                    mLastListeningTimeUpdate = currentRealTime
                                }
                    }
                }
            }
        }
    }

    /**
     * With the defaults, audio focus is released and a radio stop is reported as USER_STOP through
     * stopRadioStation's fallback.
     */
    fun stop(abandonAudioFocus: Boolean = true, endedReason: EndedReasonValue? = null) {

        // Tracking ends before anything else, so the track's end is recorded while the radio
        // context and station audio are still in place.
        stopTrackingListeningTime()

        if (abandonAudioFocus) {
            abandonAudioFocus()
        }
        stopSample()
        // Blocks resume() until the teardown below is finished.
        mCanPlay = false

        if (mPlayPause != null) {
            mPlayPause?.isEnabled = false
        }

        setProgressBarVisibility(View.GONE)
        initializeContent()

        if (hasRadioStationContext()) {
            cancelPlayingPreloadCountdown()
        }

        // A max of 0 empties both duration bars until new content sets its own length.
        mMaximizedDurationProgressBar?.max = 0
        mMaximizedDurationSeekBar?.max = 0

        if (mPlayPause != null) {
            mPlayPause?.setTag(STOPPED)
        }
        isPausedByOnDemandSwitch = false
        mCanGoBack = false
        mCanGoForward = false

        setPausedHandler()
        setupSkipButton()

        // Each context first stops its session, then rebuilds its maximized controls and loads its
        // content again, leaving the player ready to play.
        if (hasRadioStationContext()) {
            stopRadioStation(endedReason)

            // Snooze the DJ
            MainActivity.Companion.snoozeDJ()

            initializeMaximizedRadioStationControls()
            setRadioStation()
        } else if (hasPodcastEpisodeContext()) {
            stopPodcastEpisode()
            initializeMaximizedPodcastControls()
            setPodcastEpisode()
        } else if (hasMusicStationContext()) {
            stopMusicStation()
            initializeMaximizedMusicStationControls()
            setMusicStation()
        } else if (hasMusicCastEpisodeContext()) {
            stopMusicCastEpisode()
            initializeMaximizedMusicCastControls()
            setMusicCastEpisode()
        }

        if (mPlayPause != null) {
            mPlayPause?.isEnabled = true
        }
        updatePlayPauseState()

        mCanPlay = true
    }

    /**
     * Each stop helper checks its own context and calls onAudioStopped only after the session has
     * stopped. Calling the wrong helper does nothing.
     */
    private fun stopRadioStation(radioEndReason: EndedReasonValue? = null) {
        if (hasRadioStationContext()) {

            mRadioStationSession?.stopRadioStation(radioEndReason ?: EndedReasonValue.USER_STOP)

            onAudioStopped()
        }
    }

    private fun stopPodcastEpisode() {
        if (hasPodcastEpisodeContext()) {
            mPodcastSession?.stopPodcastEpisode()

            onAudioStopped()
        }
    }

    private fun stopMusicStation() {
        if (hasMusicStationContext()) {
            mMusicStationSession?.stopMusicStation()

            onAudioStopped()
        }
    }

    private fun stopMusicCastEpisode() {
        if (hasMusicCastEpisodeContext()) {
            mMusicCastSession?.stopMusicCastEpisode()

            onAudioStopped()
        }
    }

    /**
     * Any pending timeout is cancelled first, so at most one auto-hide is waiting at a time.
     */
    private fun setProgressBarVisibility(visibility: Int) {
        if (mProgressBarHandler != null) {
            mProgressBarHandler?.removeCallbacksAndMessages(null)
        }
        mControlsEnableHandler.removeCallbacksAndMessages(null)

        mProgressBarHandler = null

        mProgressBar?.visibility = visibility

        // While the spinner shows, skip and play/pause are disabled and drawn at half opacity. Any
        // other visibility enables them again one second later.
        if (visibility == View.VISIBLE) {
            if (mSkip != null) {
                mSkip?.isEnabled = false
            }
            if (mSkip != null) {
                mSkip?.alpha = .5f
            }
            if (mPlayPause != null) {
                mPlayPause?.isEnabled = false
            }
            if (mPlayPause != null) {
                mPlayPause?.alpha = .5f
            }
        } else {
            mControlsEnableHandler.postDelayed({
                if (mSkip != null) {
                    mSkip?.isEnabled = true
                }
                if (mSkip != null) {
                    mSkip?.alpha = 1f
                }
                if (mPlayPause != null) {
                    mPlayPause?.isEnabled = true
                }
                if (mPlayPause != null) {
                    mPlayPause?.alpha = 1f
                }
            }, 1000)
        }

        // VISIBLE or INVISIBLE arms a 15-second timeout that calls back with GONE, and GONE arms
        // nothing. For example, VISIBLE at 0 s with no further calls hides the spinner at 15 s and
        // enables the buttons at 16 s.
        if (visibility != View.GONE) {
            mProgressBarHandler = Handler(Looper.getMainLooper())
            mProgressBarHandler?.postDelayed({
                Timber.tag(TAG).d(" setProgressBarVisibility time out called " + visibility)
                setProgressBarVisibility(View.GONE)
            }, PROGRESS_BAR_HANDLER_TIMEOUT.toLong())
        }
    }

    /**
     * Replaces any running countdown and zeroes the elapsed counter before storing the new
     * remaining time. updateState runs before the timer starts, so the UI sees the new value
     * first.
     */
    internal fun startPlayingPreloadCountdown(millisecondsRemaining: Long) {
        Timber.tag(TAG).d("startPlayingPreloadCountdown duration $millisecondsRemaining")
        cancelPlayingPreloadCountdown()

        mPlayingPreloadMillisecondsRemaining = millisecondsRemaining

        updateState()

        // The timer is given this fragment, which is its only link back to the player.
        mPlayingPreloadCountDownTimer = PreloadCountdownTimer(millisecondsRemaining, this)
        mPlayingPreloadCountDownTimer?.start()
    }

    /**
     * With initialize false, only the running timer is cancelled. The timer object and both
     * counters are kept.
     */
    internal fun cancelPlayingPreloadCountdown(initialize: Boolean = true) {
        if (mPlayingPreloadCountDownTimer != null) {
            mPlayingPreloadCountDownTimer?.cancel()
        }

        if (initialize) {
            mPlayingPreloadCountDownTimer = null

            // The duration labels are reset only in the maximized layout.
            if (!isMinimized()) {
                mMaximizedDurationProgressBar?.progress = 0
                mMaximizedDurationProgressElapsed?.setText("0:00")
                mMaximizedDurationProgressRemaining?.setText("-:--")
            }

            mPlayingPreloadMillisecondsRemaining = 0
            mPlayingPreloadMillisecondsElapsed = 0
        }
    }

    /**
     * Runs only in the maximized layout with a radio session present. The source URL is read on
     * the calling thread, and the rest of the work runs on Dispatchers.Default inside
     * lifecycleScope, so it is cancelled with the fragment's lifecycle.
     */
    private fun setStationDetails(source: String?) {
        if (!isMinimized()) {
            val radioSession = mRadioStationSession
            if (radioSession != null) {

                val sourceUrl = radioSession.source()
                lifecycleScope.launch(Dispatchers.Default) {
                    loadStationDetails(radioSession, sourceUrl, source)
                }
            }
        }
    }

    private fun setRadioStation(source: String?, url: String?) {
        // The session and views are copied into locals, so the null checks still hold inside the
        // delayed lambdas and the Glide call.
        val radioSession = mRadioStationSession
        if (radioSession != null) {

            val thumbnail = mThumbnail
            val minimizedSourceText = mMinimizedSourceText
            val minimizedDetailsText = mMinimizedDetailsText

            // Old content and any running countdown are cleared before the new station's details
            // are filled in.
            initializeContent()
            cancelPlayingPreloadCountdown()

            val audio = JSONObject()

            // The notification payload gets title and subtitle only when source is non-empty. In
            // the minimized layout, the text views get the source name and station info.
            if (!TextUtils.isEmpty(source)) {
                if (isMinimized()) {
                    minimizedSourceText?.text = source

                    // Setting isSelected after five seconds starts the TextView marquee scrolling,
                    // so the text first sits still long enough to read.
                    Handler(Looper.getMainLooper()).postDelayed({
                        minimizedSourceText?.isSelected = true
                    }, 5000)

                    minimizedDetailsText?.text =
                            StationFormatListUtil().stationInfo(radioSession.station())

                    Handler(Looper.getMainLooper()).postDelayed({
                        minimizedDetailsText?.isSelected = true
                    }, 5000)
                }

                audio.put("title", source)
                audio.put("subtitle", "")
            }

            setStationDetails(source)

            if (hasRadioStationContext()) {
                val albumArtUrl = radioSession.station().tileUrl

                // The tile image loads only while the fragment is added, with a 500 ms cross-fade
                // and a fallback image if loading fails.
                if (isAdded() && thumbnail != null) {
                    Glide.with(thumbnail.context)
                            .load(albumArtUrl)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .error(R.drawable.image_unavailable)
                            .into(thumbnail)
                }

                // An empty source leaves the payload with no keys, so no notification is shown. An
                // empty url also blocks it.
                if (!TextUtils.isEmpty(url) && audio.length() > 0) {
                    audio.put("album_art_url", albumArtUrl)

                    showStationNotification(audio)
                }
            }
        }
    }

    /*
     * Turns now-playing data from several kinds of session into the player's views: podcast episodes,
     * music stations, music-cast episodes, and raw station audio JSON for preloaded, DJ and live
     * playback. Each setter first copies the nullable view fields and its session into locals. It then
     * passes them to a helper launched on lifecycleScope, so the coroutine works with the references
     * captured at call time. setNowPlayingStation does most of its work inline on the caller's thread.
     * It restarts listening-time tracking, loads album art with Glide, picks the progress or
     * behind-live display, wires the lyrics view, fills the title texts and posts the station
     * notification.
     */

    /**
     * Falls back to placeholder titles and an empty URL when the session has no current episode or
     * podcast, so the async helper always receives non-null strings.
     */
    private fun setPodcastEpisode() {
        val podcastSession = mPodcastSession ?: return

        val thumbnail = mThumbnail
        val rawEpTitle = podcastSession.currentEpisode?.title ?: "Unknown episode"
        val epUrl      = podcastSession.currentEpisode?.url ?: ""
        val podTitle   = podcastSession.currentPodcast?.title ?: "Unkown podcast"

        // Runs on Dispatchers.Default; the helper gets this fragment and the captured thumbnail
        // instead of reading the fields again.
        lifecycleScope.launch(Dispatchers.Default) {
            loadPodcastEpisode(rawEpTitle, podTitle, podcastSession, thumbnail, epUrl)
        }
    }

    private fun setMusicStation() {
        val musicStationSession = mMusicStationSession ?: return

        val thumbnail = mThumbnail
        // The station URL is read on the calling thread before the coroutine starts.
        val imgUrl = musicStationSession.musicStation().url

        lifecycleScope.launch(Dispatchers.Default) {
            setMusicStation(musicStationSession, thumbnail, imgUrl)
        }
    }

    private fun setMusicCastEpisode() {
        val musicCastSession = mMusicCastSession ?: return

        val thumbnail = mThumbnail
        val progress = mMaximizedDurationProgressBar
        val durView = mMaximizedDuration
        val epUrl = musicCastSession.musicCastEpisode().url

        // The captured progress bar and duration view let the helper update episode progress
        // without touching fields that may have changed.
        lifecycleScope.launch(Dispatchers.Default) {
            setMusicCastEpisodeContent(musicCastSession, progress, durView, thumbnail, epUrl)
        }
    }

    private fun setNowPlayingMusicCastEpisode(audio: JSONObject) {
        // Saved before the session check, so a later call can replay the audio once the session is
        // set.
        mMusicCastAudio = audio

        val session = mMusicCastSession ?: return

        val thumbnail = mThumbnail
        val maximizedTitle = mMaximizedTitleText
        val maximizedSubtitle = mMaximizedSubtitleText
        val maximizedAlbim = mMaximizedAlbumText
        val maximizedLyricsView = mMaximizedLyrics
        val minimizedDetails = mMinimizedDetailsText
        val maximizedDurationView = mMaximizedDuration

        // Content is reset before the duration view is shown and before the IO helper fills in the
        // new episode.
        initializeContent()

        // The duration row is only made visible in the maximized layout; when minimized, its
        // visibility is left unchanged.
        if (!isMinimized()) {
            maximizedDurationView?.visibility = View.VISIBLE
        }

        lifecycleScope.launch(Dispatchers.IO) {
            setNowPlayingMusicCastEpisode(audio, thumbnail, maximizedLyricsView, session, maximizedTitle, maximizedSubtitle, maximizedAlbim, minimizedDetails)
        }
    }

    /**
     * Shows the now-playing audio of the current music station.
     */
    private fun setNowPlayingMusicStation(audio: JSONObject) {
        // Stored even when the session is null, matching the music-cast setter.
        mMusicStationAudio = audio

        val session = mMusicStationSession ?: return

        // Decorations
        val thumbnail = mThumbnail
        val maximizedLyricsView = mMaximizedLyrics

        // Display
        val maximizedTitle = mMaximizedTitleText
        val maximizedSubtitle = mMaximizedSubtitleText
        val maximizedAlbim = mMaximizedAlbumText
        val minimizedSource = mMinimizedSourceText
        val minimizedDetails = mMinimizedDetailsText

        initializeContent()

        lifecycleScope.launch(Dispatchers.IO) {
            loadNowPlayingMusicStation(audio, thumbnail, maximizedLyricsView, session, maximizedTitle, maximizedSubtitle, maximizedAlbim, minimizedSource, minimizedDetails)
        }
    }

    /**
     * The source is PRELOAD, DJ or anything else, which is handled as live. cached is false for a
     * fresh change and then cancels the preload countdown.
     */
    private fun setNowPlayingStation(source: String?, audio: JSONObject, cached: Boolean) {
        val audioId = General.GetText(audio, "audio_id")

        val title = General.GetText(audio, "title")
        val subtitle = General.GetText(audio, "subtitle")

        val albumText = General.GetText(audio, "song_detail_album_name")
        val imageUrl = General.GetText(audio, "album_art_url")
        // Defaults to "0", so a missing length tracks as 0 seconds; "215" becomes 215, while a
        // non-numeric value such as "3:35" also becomes 0 through toLongOrNull.
        val trackLength = General.GetText(audio, "track_length", "0")

        // Defaults to null rather than empty, so the discover-artist lookup below only runs when
        // the key is actually present.
        val discoverArtistId = General.GetText(audio, "discover_artist_id", null)

        // Null when the key is absent, which the lyrics check treats the same as a blank URL.
        val lyricUrl = if (audio.has("song_detail_lyric_url")) General.GetText(audio, "song_detail_lyric_url") else null
        val lyricsText = General.GetText(audio, "lyrics")

        val albumReleaseDate = General.GetText(audio, "album_release_date", "")

        val hasTitle = audio.has("title")
        val hasSubtitle = audio.has("subtitle")

        val isFromDiscovr = audio.has("is_from_discovr") && audio.getBoolean("is_from_discovr")

        Log.d(TAG, "___audio$audioId")
        Log.d("TEST1299", "setNowPlayingStation : " + source + " audioId: " + audioId + " \t lyricsText: " + lyricsText)
        Log.d("TEST1299", "audio json : " + audio)

        // stop tracking any previous listening session
        stopTrackingListeningTime()

        // cover content is tracked by its audio id, everything else as radio
        if (source == "PRELOAD") {
            // A preloaded track is tracked with its audio id and duration, as discovr_track when
            // flagged from discovr and cover_content otherwise. DJ and live audio are tracked as
            // radio with no id and zero duration.
            val refType = if (isFromDiscovr) "discovr_track" else "cover_content"
            val durationSecs = trackLength?.toLongOrNull() ?: 0L
            startTrackingListeningTime(
                audioId = audioId ?: "",
                type = refType,
                durationSeconds = durationSecs,
                trackName = title ?: ""
            )
        } else {
            // DJ break or live station — tracked as radio
            startTrackingListeningTime(
                audioId = "",
                type = "radio",
                durationSeconds = 0L,
                trackName = title ?: ""
            )
        }

        // Image
        val thumbnail = mThumbnail

        // Display
        val maximizedTitle = mMaximizedTitleText
        val maximizedSubtitle = mMaximizedSubtitleText
        val maximizedAlbim = mMaximizedAlbumText
        val minimizedSource = mMinimizedSourceText
        val minimizedDetails = mMinimizedDetailsText

        // Decorations
        val maximizedLyricsView = mMaximizedLyrics

        // Init ourselves
        initializeContent()

        // Replayed cached audio leaves any running preload countdown alone.
        if (!cached) {
            cancelPlayingPreloadCountdown()
        }

        // Glide runs only while the fragment is attached and a URL is present; an empty URL leaves
        // the previous image in place, and a failed load shows image_unavailable.
        if (isAdded) {
            if (thumbnail != null) {

                if (imageUrl != null && !imageUrl.isEmpty()) {
                    val context = thumbnail.context
                    Glide.with(context)
                            .load(imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .error(R.drawable.image_unavailable)
                            .into(thumbnail)
                }
            }
        }

        // Preloaded and DJ audio show track progress, while any other source shows how far
        // playback is behind live.
        if (source == "PRELOAD") {
            setProgress()
        } else if (source == "DJ") {
            setProgress()
        } else {
            setSecondsBehindLive()
        }

        Log.d("TEST1299", "setStationDetails : " + source)

        setStationDetails(source)

        // Once true it stays true. A live item followed by a DJ break keeps it true, while PRELOAD
        // followed by DJ leaves it false.
        if (!mStreamPlayed) {
            mStreamPlayed = source != "PRELOAD" && source != "DJ"
        }

        Log.d("TEST1299", "setNowPlayingStation isMinimized: " + isMinimized() + "  discoverArtistId: " + discoverArtistId)

        // Discover-artist info and lyrics are only set up in the maximized layout, so a minimized
        // player keeps whatever lyrics state it had.
        if (!isMinimized()) {

            if (discoverArtistId != null) {
                // The cache is parsed on IO and the result is applied on Main. If no artist id
                // matches, setDiscoverArtist receives null. Any exception skips the call entirely,
                // leaving the previous artist shown.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val json = DiscoverArtistAudio.GetCachedAudios()
                        val resp = gsonInstance.fromJson(json, com.miravo.cfr.utility.network.responses.DiscoverArtistResponse.Response::class.java)
                        val artistModel = resp?.artists?.firstOrNull { it.id == discoverArtistId }
                        kotlinx.coroutines.withContext(Dispatchers.Main) {
                            setNowPlayingStationArtist(artistModel)
                        }
                    } catch (e: Exception) { /* silent fallback */ }
                }
            }

            Log.d("TEST1299", "lyricUrl: " + lyricUrl + " \t lyricsText: " + lyricsText)
            // The lyrics entry is hidden and its click listener cleared only when both the URL is
            // blank and the inline lyrics text is empty.
            if ((lyricUrl == null || lyricUrl.trim().isEmpty()) && TextUtils.isEmpty(lyricsText)) {
                Log.d("TEST1299", "Lyrics section not visible..")

                maximizedLyricsView?.visibility = View.GONE
                maximizedLyricsView?.setOnClickListener(null)
            } else {
                Log.d("TEST1299", "Lyrics section visible..")

                maximizedLyricsView?.visibility = View.VISIBLE
                maximizedLyricsView?.setOnClickListener { v ->
                    val fragmentManager = parentFragmentManager
                    // The shared tag keeps repeated taps from stacking a second lyrics dialog of
                    // either kind.
                    if (isDialogFragmentShowing(fragmentManager, "lyrics_dialog")) return@setOnClickListener
                    // Inline lyrics take priority and open the discovr dialog. Otherwise the
                    // URL-based dialog gets all fields as arguments, with nulls turned into empty
                    // strings.
                    if (!TextUtils.isEmpty(lyricsText)) {
                        LyricsDiscovrDialogFragment.newInstance(title ?: "", subtitle
                                ?: "", albumText ?: "", lyricsText ?: "").show(fragmentManager, "lyrics_dialog")
                    } else {
                        val fragment = LyricsDialogFragment()
                        val args = Bundle()
                        args.putString("title", if (title == null) "" else title)
                        args.putString("subtitle", if (subtitle == null) "" else subtitle)
                        args.putString("album", if (albumText == null) "" else albumText)
                        args.putString("audio_id", if (audioId == null) "" else audioId)
                        args.putString("url", if (lyricUrl == null) "" else lyricUrl)
                        fragment.arguments = args
                        fragment.show(fragmentManager, "lyrics_dialog")
                    }
                }
            }
        }

        // Texts change only when the JSON has both title and subtitle keys; audio missing either
        // one leaves the previous texts on screen.
        if (hasTitle && hasSubtitle) {

            if (!isMinimized()) {
                maximizedTitle?.text = if (title == null) "" else title
                // Each delayed post captures the local view, so five seconds later it marks as
                // selected the view that was current when this method ran.
                Handler(Looper.getMainLooper()).postDelayed({ maximizedTitle?.isSelected = true }, 5000)

                maximizedSubtitle?.text = if (subtitle == null) "" else subtitle
                Handler(Looper.getMainLooper()).postDelayed({ maximizedSubtitle?.isSelected = true }, 5000)

                maximizedAlbim?.text = if (albumText == null) "" else albumText

                try {
                    // Takes the part before the first hyphen as the year. With album "Blue" and
                    // date "1997-05-12" the text becomes "Blue (1997)". An empty date splits to a
                    // single empty string, so no suffix is added.
                    val albumReleaseYear = (if (albumReleaseDate == null) "" else albumReleaseDate).split("-".toRegex()).toTypedArray().firstOrNull()
                    val albumAndDate = if (albumReleaseYear == null || albumReleaseYear.isEmpty()) null else albumReleaseYear
                    if (albumAndDate != null && !albumAndDate.isEmpty() && maximizedAlbim != null) {
                        val newAlbumText = String.format("%s (%s)", maximizedAlbim.text, albumAndDate)
                        maximizedAlbim.setText(newAlbumText)
                    }
                } catch (ignore: Exception) {
                }

                Handler(Looper.getMainLooper()).postDelayed({ maximizedAlbim?.isSelected = true }, 5000)
            } else {
                // The minimized layout shows the title in the source text and the subtitle in the
                // details text.
                minimizedSource?.text = if (title == null) "" else title
                Handler(Looper.getMainLooper()).postDelayed({ minimizedSource?.isSelected = true }, 5000)

                minimizedDetails?.text = if (subtitle == null) "" else subtitle
                Handler(Looper.getMainLooper()).postDelayed({ minimizedDetails?.isSelected = true }, 5000)
            }
        }

        // Always called with the raw audio, whether or not any view was updated above.
        showStationNotification(audio)
    }

    /*
     * Hosts the player screen and routes playback events for several session kinds, each held in its
     * own nullable session field that the notification helpers call into only when the matching
     * context check passes. Audio focus is requested with a stored request object, and
     * abandonAudioFocus needs that object to release focus. Focus changes pause, resume or restart
     * playback, with music stations handled on their own path. Seek steps move either a preload
     * countdown or a seconds-behind-live counter by 30 seconds, and the live label is rebuilt on the
     * UI thread after each change. Receivers and the state-manager listener are torn down in
     * onDestroyView, and the debug panels fill only when app logging is enabled.
     */

    /**
     * Hides the duration view first, then parses track_length as seconds off the main thread and
     * converts it to milliseconds. Missing or non-numeric text counts as 0. For example, "245"
     * gives 245000 ms and the view is shown again, while "abc" gives 0 and the view stays hidden.
     */
    private fun setProgress() {
        mMaximizedDuration?.visibility = View.GONE
        lifecycleScope.launch(Dispatchers.IO) {
            val duration = TimeUnit.SECONDS.toMillis(
                General.GetText(
                    mStationAudio,
                    "track_length",
                    "0"
                )?.toLongOrNull() ?: 0L
            )
            val skipTo =
                General.GetText(mStationAudio, "skip_to_seconds_remaining", "0")
                    ?.toLongOrNull() ?: 0L
            // View visibility is changed back on the main dispatcher, not on the IO thread used
            // for parsing.
            withContext(Dispatchers.Main) {
                // Show the duration view again once a track length is known
                if (duration > 0L) {
                    mMaximizedDuration?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Shows at most one suggestion dialog per call. The discover-track dialog takes precedence
     * over the more-explore dialog, and both require the player not to be minimized. The flag is
     * cleared before the one-second delay, so calls made in the meantime do nothing.
     */
    internal fun showOnetimePopup() {
        if (canSHowSuggestDlg) {
            if (!AppPreferences.getIsDiscoverTrackDisplayed() && !isMinimized()) {
                canSHowSuggestDlg = false
                Handler(Looper.getMainLooper()).postDelayed({
                    // The fragment may no longer be added when the delayed runnable fires, so the
                    // dialog is shown only if isAdded still holds.
                    if (isAdded) {
                        showDiscoverTrackDlg()
                        lifecycleScope.launch(Dispatchers.IO) {
                            // Records on IO that the discover-track dialog was shown, which stops
                            // this branch from firing on later calls.
                            AppPreferences.setIsDisplayTrackDisplayed(true)
                        }
                    }
                }, 1000)
            } else if (!AppPreferences.getIsMoreExploreDisplayed() && !isMinimized()) {
                canSHowSuggestDlg = false
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isAdded) {
                        showMoreExploreDlg()
                        lifecycleScope.launch(Dispatchers.IO) {
                            AppPreferences.setIsMoreExploreDisplayed(true)
                        }
                    }
                }, 1000)
            }
        }
    }

    /**
     * Splits the lag into hours, leftover minutes and leftover seconds by way of milliseconds. For
     * example, 3725 seconds gives 1 h, 2 min and 5 s, shown as "1:02:05 behind live", and 90
     * seconds shows as "1:30 behind live". Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    private fun setSecondsBehindLive() {
        getMainActivity().runOnUiThread(Runnable {
            mMaximizedPositionText?.apply {
                if (mSecondsBehindLive >= 15) {
                    val durationMillis = TimeUnit.SECONDS.toMillis(mSecondsBehindLive)
                    val hours = TimeUnit.MILLISECONDS.toHours(durationMillis)
                    val hourMillis = TimeUnit.HOURS.toMillis(hours)
                    val remainderAfterHours = durationMillis - hourMillis
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(remainderAfterHours)
                    val minuteMillis = TimeUnit.MINUTES.toMillis(minutes)
                    val remainderAfterMinutes = remainderAfterHours - minuteMillis
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(remainderAfterMinutes)
                    val newText: CharSequence = if (hours > 0) {
                        String.format(
                            Locale.US,
                            "%d:%02d:%02d behind live",
                            hours,
                            minutes,
                            seconds
                        )
                    } else {
                        String.format(
                            Locale.US,
                            "%d:%02d behind live",
                            minutes,
                            seconds
                        )
                    }
                    text = newText
                } else {
                    text = "Live"
                }
                // Only ever makes the view visible, when debug is enabled; otherwise its current
                // visibility is left as it was.
                if (AppPreferences.debugEnabled) visibility = View.VISIBLE
            }
        })
    }

    /**
     * One forward seek step, and it does nothing when there is no radio session or its source is
     * empty. A PRELOAD or DJ source adds 30 s to the preload countdown and restarts it. Any other
     * source moves the stream 30 s further from live and refreshes the label.
     */
    private fun incrementSecondsBehindLive() {
        mRadioStationSession?.let {
            val mediaSource = it.source()
            if (TextUtils.isEmpty(mediaSource)) return
            if (mediaSource == "PRELOAD" || mediaSource == "DJ") {
                mPlayingPreloadMillisecondsRemaining += 30000
                startPlayingPreloadCountdown(mPlayingPreloadMillisecondsRemaining)
            } else if (mediaSource == "DJ") {
            } else {
                mSecondsBehindLive += 30
                setSecondsBehindLive()
            }
        }
    }

    /**
     * Mirror of incrementSecondsBehindLive: the same source rules apply, but it subtracts 30 s
     * from the countdown or the live offset.
     */
    private fun decrementSecondsBehindLive() {
        mRadioStationSession?.let {
            val mediaSource = it.source()
            if (TextUtils.isEmpty(mediaSource)) return
            if (mediaSource == "PRELOAD" || mediaSource == "DJ") {
                mPlayingPreloadMillisecondsRemaining -= 30000
                startPlayingPreloadCountdown(mPlayingPreloadMillisecondsRemaining)
            } else if (mediaSource == "DJ") {
            } else {
                mSecondsBehindLive -= 30
                setSecondsBehindLive()
            }
        }
    }

    /**
     * Each notification helper forwards the audio JSON only when its context check passes and the
     * session is non-null; otherwise the call does nothing.
     */
    private fun showStationNotification(audio: JSONObject) {
        if (hasRadioStationContext()) {
            mRadioStationSession?.showRadioStationNotification(mainActivity, audio)
        }
    }

    internal fun showEpisodeNotification(audio: JSONObject) {
        if (hasPodcastEpisodeContext()) {
            mPodcastSession?.showPodcastNotification(mainActivity, audio)
        }
    }

    internal fun showMusicCastEpisodeNotification(audio: JSONObject) {
        if (hasMusicCastEpisodeContext()) {
            mMusicCastSession?.showMusicCastNotification(mainActivity, audio)
        }
    }

    internal fun showMusicStationNotification(audio: JSONObject) {
        if (hasMusicStationContext()) {
            mMusicStationSession?.showMusicStationNotification(mainActivity, audio)
        }
    }

    /**
     * A full loss pauses with code 1 unless playback is already paused, not playing, or paused by
     * the artist profile. Any gain acts only on a transient pause: a music station is restarted
     * through playMusicStation with the progress bar shown, and anything else calls resume. Every
     * other value, such as a transient loss or duck, pauses with code 2, and for a music station
     * it also calls setMusicStation.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        Log.d("AutoP01", "PlayerFragment.onAudioFocusChange: focusChange=$focusChange")
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (!isPaused() && isPlaying() && !isPausedByArtistProfile) {
                pause(PAUSED_PERMANENT)
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {
            if (isPausedTransient()) {
                if (hasMusicStationContext()) {
                    setProgressBarVisibility(View.VISIBLE)
                    playMusicStation(this.mMusicStationSession?.musicStation(), true)
                } else
                    resume()
            }
        } else {
            if (!isPaused() && isPlaying()) {
                pause(PAUSED_TRANSIENT)
                if (hasMusicStationContext()) {
                    setMusicStation()
                }
            }
        }
    }

    /**
     * Asks for long-term media focus with music attributes and accepts delayed gain. It returns
     * true only for AUDIOFOCUS_REQUEST_GRANTED, so a failed or delayed result returns false.
     */
    private fun requestAudioFocus(): Boolean {
        val audioManager =
            Preferences.GetContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setAcceptsDelayedFocusGain(true)
            .setOnAudioFocusChangeListener(this)
            .build()
        val result = audioManager.requestAudioFocus(request)
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusRequest = request
            return true
        }
        return false
    }

    /**
     * Releases only a stored request and then clears it, so calling this twice is harmless.
     */
    private fun abandonAudioFocus() {
        val audioManager =
            Preferences.GetContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audioFocusRequest?.let {
            audioManager.abandonAudioFocusRequest(it)
            audioFocusRequest = null
        }
    }

    /**
     * Registers the playing-notification receiver on the activity and the track-reaction receiver
     * with LocalBroadcastManager. Both sit in one try block, so an exception in the first
     * registration skips the second.
     */
    private fun registerBroadcastReceivers() {
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING")

            mainActivity.registerReceiver(
                broadcastReceiver,
                intentFilter,
                Context.RECEIVER_EXPORTED
            )

            val trackReactionIntentFilter =
                IntentFilter("com.miravo.cfr.TRACK_REACTION_STATUS_UPDATED")

            LocalBroadcastManager.getInstance(mainActivity)
                .registerReceiver(trackReactionStatusReceiver, trackReactionIntentFilter)
        } catch (exception: Exception) {

        }
    }

    /**
     * Separate try blocks let the local receiver be unregistered even if unregistering the
     * activity receiver throws, for example when it was never registered.
     */
    private fun unregisterBroadcastReceivers() {
        try {
            mainActivity.unregisterReceiver(broadcastReceiver)
        } catch (exception: Exception) {

        }
        try {
            LocalBroadcastManager.getInstance(mainActivity)
                .unregisterReceiver(trackReactionStatusReceiver)
        } catch (exception: Exception) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        unregisterBroadcastReceivers()
        unregisterSharedPreferenceChangeListener()

        // Disposes every subscription collected during the view's lifetime.
        disposable.dispose()

        playerStateChangeListener?.let {
            playerStateManager?.removeStateChangeListener(it)
        }

        // Dropping both references keeps the manager and listener from being held past the view.
        playerStateManager = null
        playerStateChangeListener = null
    }

    /**
     * Builds the TSL debug text from the map's last one or two entries in iteration order. Each
     * key is split at its first colon: the prefix, colon included, becomes the label and the rest
     * goes into the details. For example, "radio:station" with value 12 gives the label "radio:"
     * and the details "\tstation: 12.0 ". A key without a colon gives an empty label, because
     * indexOf returns -1, and the whole key goes into the details.
     */
    private fun debugTSL() {
        if (mMaximizedDebugUpperText == null) return
        if (!Preferences.GetAppLoggingEnabled()) return
        val tsl = TSLManager.getSpecificTSLDataForType(TSLManager.TSLSourceType.ALL_SOURCES)
        var label = ""
        var details = ""
        if (tsl.size == 1) {
            val entry = tsl.entries.iterator().next()
            val key = entry.key as String
            val valueL = (entry.value as Number).toDouble()
            label = key.substring(0, key.indexOf(":") + 1)
            details = "\t" + key.substring(key.indexOf(":") + 1) + ": " + valueL + " "
        } else if (tsl.size >= 2) {
            val entryList = tsl.entries.toList()
            val entry = entryList[entryList.size - 2]
            val key = entry.key as String
            val valueL = (entry.value as Number).toDouble()
            val entry1 = entryList[entryList.size - 1]
            val key1 = entry1.key as String
            val valueL1 = (entry1.value as Number).toDouble()
            label = key.substring(0, key.indexOf(":") + 1)
            details = "\t" + key.substring(key.indexOf(":") + 1) + ": " + valueL + " "
            details += "\t" + key1.substring(key1.indexOf(":") + 1) + ": " + valueL1 + " "
        }
        mMaximizedDebugUpperText?.text = "\t$label Time Spent Listening (TSL)\n\n$details"
    }

    /**
     * The parameter only gates the work; the numbers shown come from the session's own
     * musicCastEpisode(). The position is currentPosition divided by 1000, and the percentage is
     * that position over the parsed duration. For example, 30000 over "120" gives 30 s and 25%. An
     * unparsable or zero duration leaves the percentage at 0 instead of dividing by zero.
     */
    private fun debugMusicCastEpisode(musicCastEpisode: ChannelODEpisodeModel?) {
        if (mMaximizedDebugLowerText == null) return
        if (!Preferences.GetAppLoggingEnabled()) return
        if (musicCastEpisode == null) return
        mMusicCastSession?.let {
            val episode = it.musicCastEpisode()
            val position = episode.currentPosition / 1000
            val durationI = episode.duration?.toIntOrNull() ?: 0
            val positionBytes = episode.currentPosition
            var percentPlayed = 0.0
            if (durationI != 0) {
                percentPlayed = (position.toDouble() / durationI.toDouble()) * 100
            }
            val durationBytes = episode.currentPosition
            val value = String.format(
                Locale.US, "\tNext Track\t\t\t\t\t: %d seconds\n" + "\t                                Position\t\t\t\t\t\t\t: %d seconds\n" + "\t                                Duration\t\t\t\t\t\t\t: %d seconds\n\n" + "\t                                Percent Played\t: %f%%\n" + "\t                                Position Bytes\t\t: %d\n" + "\t                                Duration Bytes\t\t: %d",
                it.nextTrackSeconds(),
                position,
                durationI,
                percentPlayed,
                ((percentPlayed / 100) * positionBytes).toInt(),
                durationBytes
            )
            mMaximizedDebugLowerText?.text = value
        }
    }

    /**
     * Sets the music-radio first-play subscription reminder flag to true.
     */
    private fun setSubscriptionReminderMusicRadioFirstPlay() {
        AppPreferences.SetSubscriptionReminder(
            "subscription_reminder_music_radio_first_play",
            true
        )
    }

    /**
     * Copies the player metadata into the same key names used by the audio JSON elsewhere in this
     * class. If any put throws, an empty object is returned rather than a partly filled one.
     */
    private fun createAudioMetadata(audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata): JSONObject {
        return try {
            JSONObject()
                .put("audio_id", audioPlayerMetadata.audioId)
                .put("title", audioPlayerMetadata.title)
                .put("subtitle", audioPlayerMetadata.artist)
                .put("song_detail_album_name", audioPlayerMetadata.album)
                .put("song_detail_lyric_url", audioPlayerMetadata.lyricsUrl)
                .put("album_art_url", audioPlayerMetadata.imageUrl)
        } catch (exception: Exception) {
            JSONObject()
        }
    }

    /*
     * Drives the player's on-screen controls from playback state: position updates feed the progress
     * and seek bars, the elapsed and remaining labels, and the 15-second back and 30-second forward
     * buttons. The skip button is set up by setupSkipButton, which picks a per-content setup (radio
     * station, podcast or music cast) that installs a click listener calling into the matching session
     * object. The session fields, mStationAudio and the like/dislike flags are shared between these
     * setup methods and the click handlers they install. A PreferenceChangeObserver watches three
     * preference keys, and the seek bar sends user drags to the podcast session.
     * registerSharedPreferenceChangeListener calls requireContext, so it must run while the fragment
     * is attached, and unregisterSharedPreferenceChangeListener releases the observer.
     */

    // Maximized Progress

    /**
     * @param audioPlayerPosition Audio player position
     */
    private fun updateMaximizedProgress(audioPlayerPosition: AudioPlayerController.AudioPlayerPosition) {
        val currentPosition = audioPlayerPosition.position
        // Update listening time tracker
        updateListeningTimeFromPosition(audioPlayerPosition.position, audioPlayerPosition.duration)

        if (mMaximizedDurationProgressBar != null) {
            // Max is set before progress because ProgressBar clamps progress to the current max,
            // so a new position past an old, smaller max would otherwise be cut short.
            mMaximizedDurationProgressBar!!.max = audioPlayerPosition.duration
            // The position is narrowed with toInt, since ProgressBar progress is an Int.
            mMaximizedDurationProgressBar!!.progress = currentPosition.toInt()
        }

        if (mMaximizedDurationSeekBar != null) {
            mMaximizedDurationSeekBar!!.max = audioPlayerPosition.duration
            mMaximizedDurationSeekBar!!.progress = currentPosition.toInt()
        }

        // Update custom elements in the maximized player
        if (hasPodcastEpisodeContext()) {
            // The seek bar is shown only once the duration is known (max above 0). This method
            // only ever shows views and never hides them, so a zero duration leaves visibility as
            // it was.
            if ((mMaximizedDurationSeekBar?.max ?: 0) > 0) {
                mMaximizedDuration?.visibility = View.VISIBLE
                mMaximizedDurationSeekBar?.visibility = View.VISIBLE
            }
        } else if (hasMusicCastEpisodeContext()) {
            // Music cast episodes get the duration area but not the seek bar, so they cannot be
            // scrubbed here.
            if ((mMaximizedDurationProgressBar?.max ?: 0) > 0) {
                mMaximizedDuration?.visibility = View.VISIBLE
            }
        }
    }

    private fun updateMaximizedDurationElapsed(audioPlayerPosition: AudioPlayerController.AudioPlayerPosition) {
        // Position is split into hours, then minutes and seconds of the remainder. For example,
        // 3,725,000 ms gives 1 h, 2 min, 5 s and the text "1:02:05", while 125,000 ms gives
        // "2:05".
        val playerDuration = audioPlayerPosition.position.toLong()
        val hour = TimeUnit.MILLISECONDS.toHours(playerDuration)
        val minute = TimeUnit.MILLISECONDS.toMinutes(
            playerDuration - TimeUnit.HOURS.toMillis(hour),
        )
        val second = TimeUnit.MILLISECONDS.toSeconds(
            playerDuration - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(minute),
        )

        // Locale.US keeps the digits and separators the same whatever the device locale is. The
        // hour field is added only when at least one full hour has passed.
        var time = String.format(Locale.US, "%d:%02d", minute, second)
        if (hour > 0) {
            time = String.format(Locale.US, "%d:%02d:%02d", hour, minute, second)
        }

        if (mMaximizedDurationProgressElapsed != null) {
            mMaximizedDurationProgressElapsed!!.text = time
        }
    }

    private fun updateMaximizedDurationRemaining(audioPlayerPosition: AudioPlayerController.AudioPlayerPosition) {
        // Remaining time is duration minus position, shown with a leading minus. For example, a
        // 600,000 ms duration at 125,000 ms leaves 475,000 ms, shown as "-7:55".
        val playerDuration =
            (audioPlayerPosition.duration - audioPlayerPosition.position).toLong()
        val hour = TimeUnit.MILLISECONDS.toHours(playerDuration)
        val minute = TimeUnit.MILLISECONDS.toMinutes(
            playerDuration - TimeUnit.HOURS.toMillis(hour),
        )
        val second = TimeUnit.MILLISECONDS.toSeconds(
            playerDuration - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(minute),
        )

        var time = String.format(Locale.US, "-%d:%02d", minute, second)
        if (hour > 0) {
            time = String.format(Locale.US, "-%d:%02d:%02d", hour, minute, second)
        }

        if (mMaximizedDurationProgressRemaining != null) {
            mMaximizedDurationProgressRemaining!!.text = time
        }
    }

    // Maximized Skip Buttons

    /**
     * @param audioPlayerPosition Audio player position
     */
    private fun updateMaximizedBackButton(audioPlayerPosition: AudioPlayerController.AudioPlayerPosition) {
        // Going back is allowed once at least 15 whole seconds have played. toSeconds truncates,
        // so 14,999 ms gives 14 and the button is disabled.
        mCanGoBack = TimeUnit.MILLISECONDS.toSeconds(audioPlayerPosition.position.toLong()) >= 15

        // These locals are captured by the click lambda, so the listener keeps using the session
        // that was current at this update until the next update rebinds it.
        val canGoBack = mCanGoBack
        val backButton = mMaximizedBack
        val podcastSession = mPodcastSession
        if (backButton != null) {
            backButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                    mainActivity.resources,
                    if (canGoBack) R.drawable.player_back_button_15_enabled else R.drawable.player_back_button_15_disabled,
                    Preferences.GetContext().theme,
                ),
            )
        }

        if (canGoBack) {
            if (backButton != null) {
                backButton.setOnClickListener { view: View? ->
                    backButton.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                    )
                    if (podcastSession != null) podcastSession.skipBackPodcastEpisode()
                }
            }
        } else {
            if (backButton != null) {
                // When going back is not allowed, the listener is removed, so tapping the disabled
                // image does nothing.
                backButton.setOnClickListener(null)
            }
        }
    }

    /**
     * @param audioPlayerPosition Audio player position
     */
    private fun updateMaximizedForwardButton(audioPlayerPosition: AudioPlayerController.AudioPlayerPosition) {
        // Going forward needs at least 30 whole seconds left. For example, a 600,000 ms duration
        // at 575,000 ms leaves 25 s, so the button is disabled.
        mCanGoForward =
            TimeUnit.MILLISECONDS.toSeconds((audioPlayerPosition.duration - audioPlayerPosition.position).toLong()) >= 30
        val canGoForward = mCanGoForward
        val seekForwardButton = mMaximizedForward
        val podcastSession = mPodcastSession

        if (seekForwardButton != null) {
            seekForwardButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                    mainActivity.resources,
                    if (canGoForward) R.drawable.player_forward_button_30_enabled else R.drawable.player_forward_button_30_disabled,
                    Preferences.GetContext().theme,
                ),
            )
        }

        if (canGoForward) {
            if (seekForwardButton != null) {
                seekForwardButton.setOnClickListener { view: View? ->
                    seekForwardButton.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                    )
                    if (podcastSession != null) podcastSession.skipForwardPodcastEpisode()
                }
            }
        } else {
            if (seekForwardButton != null) {
                // Removes the listener so the disabled forward image ignores taps.
                seekForwardButton.setOnClickListener(null)
            }
        }
    }

    private fun setupSkipButton() {
        Timber.tag(TAG)
            .i("setupSkipButton " + isPlaying() + " " + isPaused())
        val skipButton = mSkip

        if (skipButton == null) return

        // Type-specific setup happens only while isPlaying() is true. In every other case control
        // falls through to the hide-or-disable logic below.
        if (isPlaying()) {
            if (hasRadioStationContext()) {
                setupRadioStationSkipButton(skipButton)
                return
            } else if (hasPodcastEpisodeContext()) {
                setupPodcastSkipButton(skipButton)
                return
            } else if (hasMusicCastEpisodeContext()) {
                setupMusicCastSkipButton(skipButton)
                return
            }
        }
        // For a music station the button is hidden. GONE collapses its space in the minimized
        // player, while INVISIBLE keeps the maximized layout stable.
        if (hasMusicStationContext()) {
            if (isMinimized()) {
                skipButton.setVisibility(View.GONE)
            } else {
                // In maximized player, keep in layout but invisible
                skipButton.setVisibility(View.INVISIBLE)
            }
        } else {
            Timber.tag(TAG).i("hasMusicStationContext false")
            // In every other case the button stays visible but disabled, with the disabled image
            // for the current player size.
            skipButton.setVisibility(View.VISIBLE)
            skipButton.isEnabled = false
            // Set disabled skip button image
            val disabledSkipButtonResource =
                if (isMinimized()) R.drawable.player_minimized_skip_button_disabled else R.drawable.player_maximized_skip_button_disabled
            skipButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                    mainActivity.resources,
                    disabledSkipButtonResource,
                    Preferences.GetContext().theme,
                ),
            )
        }

        // Every fall-through path ends with no click listener.
        skipButton.setOnClickListener(null)
    }

    private fun setupRadioStationSkipButton(skipButton: ImageView) {
        Timber.tag(TAG).i("setupRadioStationSkipButton")
        // Skipping needs both the station's support and the global preference. If either is false,
        // the button is disabled with the disabled image.
        val canSkipCommercials: Boolean = stationSupportsSkipCommercials() && skipCommercialsGlobally()
        skipButton.setVisibility(View.VISIBLE)
        skipButton.isEnabled = canSkipCommercials
        Timber.tag(TAG).i("setupRadioStationSkipButton canSkipCommercials $canSkipCommercials")
        // Set skip button image
        var skipButtonResource: Int
        if (canSkipCommercials) {
            skipButtonResource =
                if (isMinimized()) R.drawable.player_minimized_skip_button_enabled else R.drawable.player_maximized_skip_button_enabled
        } else {
            skipButtonResource =
                if (isMinimized()) R.drawable.player_minimized_skip_button_disabled else R.drawable.player_maximized_skip_button_disabled
        }
        skipButton.setImageDrawable(
            ResourcesCompat.getDrawable(
                mainActivity.resources,
                skipButtonResource,
                Preferences.GetContext().theme,
            ),
        )

        skipButton.setOnClickListener { view: View? ->
            if (!Network.IsNetworkAvailable()) {
                val networkNotAvailable = resources.getString(R.string.internet_not_available)
                val activity = this.activity
                if (activity != null) {
                    AppAlertDialog.show(activity, networkNotAvailable)
                }
            } else {
                val radioStationSession = mRadioStationSession

                val sessionSource = radioStationSession?.source()
                var isFromDiscovr = false

                // When canSkipCommercials is false, the click does nothing further.
                if (canSkipCommercials) {
                    val audioId: String? = General.GetText(mStationAudio, "audio_id")

                    if (mStationAudio != null) {
                        // True only when the key is present and its value is true. A missing key
                        // or a null mStationAudio leaves it false.
                        isFromDiscovr =
                            (
                                mStationAudio!!.has("is_from_discovr") && mStationAudio!!.getBoolean(
                                    "is_from_discovr",
                                )
                            )
                    }

                    // Only PRELOAD or DJ sources whose audio is from DISCOVR go through the skip
                    // API. Any other source, an empty source or a missing source skips at once.
                    if (sessionSource != null && sessionSource.isNotEmpty()) {
                        if (sessionSource == "PRELOAD" || sessionSource == "DJ") {
                            // Only show dialog for trackBased DISCOVR streams
                            if (isFromDiscovr) {
                                // Records a pause event before asking the API for this track's
                                // skip count.
                                trackPauseEvent()
                                // On success, a count below 2 skips at once if the track is liked
                                // or disliked, and otherwise shows the confirmation dialog, whose
                                // confirm action skips. A count of 2 or more first records the
                                // audio ID as a skipped track and then skips. On failure it still
                                // skips, so an API error never blocks the skip. A null audio ID is
                                // passed on as an empty string.
                                mainActivity.callApiSkippedTrack(audioId ?: "", onSuccess = { skipCount ->
                                    if (skipCount < 2) {
                                        if (isTrackLiked || isTrackDisliked || skipCount > 1) {
                                            // Directly skip
                                            skipRadioStation()
                                        } else {
                                            // 0-1 skips: show confirmation dialog
                                            showSkipDiscoverTrackDialog(audioId ?: "", isFromDiscovr, isTrackLiked, isTrackDisliked) {
                                                skipRadioStation()
                                            }
                                        }
                                    } else {
                                        // 2+ skips: record the skipped track and skip
                                        UserTrackPreferenceManager.addSkippedTrack(audioId ?: "")
                                        skipRadioStation()
                                    }
                                }, onError = {
                                    skipRadioStation()
                                })
                            } else {
                                skipRadioStation()
                            }
                        } else {
                            skipRadioStation()
                        }
                    } else {
                        skipRadioStation()
                    }
                }
            }
        }
    }

    private fun setupPodcastSkipButton(skipButton: ImageView) {
        skipButton.setVisibility(View.VISIBLE)
        // A podcast skip is always enabled while playing, and each click goes to skipPodcast.
        skipButton.isEnabled = true
        // Set skip button image
        val skipButtonResource =
            if (isMinimized()) R.drawable.player_minimized_skip_button_enabled else R.drawable.player_maximized_skip_button_enabled
        skipButton.setImageDrawable(
            ResourcesCompat.getDrawable(
                mainActivity.resources,
                skipButtonResource,
                Preferences.GetContext().theme,
            ),
        )

        skipButton.setOnClickListener { view: View? -> skipPodcast() }
    }

    private fun setupMusicCastSkipButton(skipButton: ImageView) {
        // With no music cast session, the method returns early and the button keeps its previous
        // state.
        val musicCastSession = mMusicCastSession ?: return
        val musicCastEpisode = musicCastSession.musicCastEpisode()

        // Skipping is allowed while the current position in seconds is below nextTrackSeconds. For
        // example, 90,000 ms gives 90, so with nextTrackSeconds 120 skipping is enabled.
        val canSkipEpisode =
            musicCastEpisode.currentPosition / 1000 < musicCastSession.nextTrackSeconds()

        skipButton.setVisibility(View.VISIBLE)
        skipButton.setEnabled(canSkipEpisode)

        // Set skip button image
        val skipButtonResource =
            if (canSkipEpisode) {
                if (isMinimized()) R.drawable.player_minimized_skip_button_enabled
                else R.drawable.player_maximized_skip_button_enabled
            } else {
                if (isMinimized()) R.drawable.player_minimized_skip_button_disabled
                else R.drawable.player_maximized_skip_button_disabled
            }
        skipButton.setImageDrawable(
            ResourcesCompat.getDrawable(
                mainActivity.resources,
                skipButtonResource,
                Preferences.GetContext().theme,
            ),
        )

        // The listener is attached only when skipping is allowed.
        skipButton.setOnClickListener(
            if (canSkipEpisode) View.OnClickListener { skipMusicCastEpisode() } else null,
        )
    }

    // Skip station on the Players
    private fun skipRadioStation() {
        // Gives haptic feedback, shows the progress bar, resets content and cancels the preload
        // countdown, all before asking the session for the next station.
        if (mSkip != null) mSkip!!.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        setProgressBarVisibility(View.VISIBLE)
        initializeContent()
        cancelPlayingPreloadCountdown()
        mRadioStationSession?.skipNextRadioStation()
    }

    private fun skipPodcast() {
        if (mSkip != null) mSkip!!.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // Does nothing beyond the haptic feedback when no podcast session exists.
        if (mPodcastSession != null) mPodcastSession!!.skipNextPodcastEpisode()
    }

    private fun skipMusicCastEpisode() {
        if (mSkip != null) mSkip!!.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // Does nothing beyond the haptic feedback when no music cast session exists.
        if (mMusicCastSession != null) mMusicCastSession!!.skipNextMusicCastEpisode()
    }

    // Preference Changed Interface Implementation
    private fun registerSharedPreferenceChangeListener() {
        // These three keys are the ones handled in onPreferenceChanged.
        val preferenceKeys = HashSet<String>()
        preferenceKeys.add("TSL_DATA")
        preferenceKeys.add("skip_commercials_globally")
        preferenceKeys.add("skip_talk_globally")
        mPreferenceChangeObserver = PreferenceChangeObserver(
            requireContext(),
            preferenceKeys,
            this,
        )
    }

    private fun unregisterSharedPreferenceChangeListener() {
        // Does nothing if the observer was never created.
        mPreferenceChangeObserver?.unregisterListener()
    }

    override fun onPreferenceChanged(
        key: String,
        newValue: String,
    ) {
        when (key) {
            "skip_commercials_globally", "skip_talk_globally" -> {
                // A skip preference change stops playback only when isPlaying(),
                // hasRadioStationContext() and isPaused() are all true.
                if (isPlaying() && hasRadioStationContext() && isPaused()) {
                    stop()
                }
                // A skip mode that differs from the one read at view creation is announced by its
                // voice-over sample.
                if (skipCommercialsGlobally() != mWasSkipAds || getSkipTalkGlobally() != mWasSkipTalk) {
                    mWasSkipAds = skipCommercialsGlobally()
                    mWasSkipTalk = getSkipTalkGlobally()
                    playPlaybackModeToggledSample(mWasSkipAds || mWasSkipTalk)
                }
            }
            "TSL_DATA" ->
                try {
                    // Any exception from debugTSL is caught and ignored, so a change to TSL_DATA
                    // never reaches the caller as an error.
                    debugTSL()
                } catch (e: Exception) {
                }
        }
    }

    // SeekBar.OnSeekBarChangeListener Implementation
    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean,
    ) {
        // Only user drags in podcast context seek. The setProgress calls in
        // updateMaximizedProgress report fromUser as false, so position updates do not seek again.
        if (fromUser && hasPodcastEpisodeContext()) {
            if (mMaximizedDurationSeekBar != null) {
                // Reads the seek bar's own progress, which equals the progress argument for this
                // callback.
                val seekPosition = mMaximizedDurationSeekBar!!.progress.toLong()
                if (mPodcastSession != null) mPodcastSession!!.seekToPodcastEpisode(
                    seekPosition,
                )
            }
        }
    }

    fun setDebugListener(debugListener: IAudioCoordinatorDebugListener?) {
        // The debug listener is forwarded only when a radio session exists and
        // hasRadioStationContext() is true. Otherwise it is dropped.
        if (mRadioStationSession != null && hasRadioStationContext()) {
            mRadioStationSession!!.setAudioCoordinatorDebugListener(debugListener)
        }
    }

    /*
     * Turns player session callbacks into screen updates and analytics events. Sample states toggle
     * the progress bar, sample playback and ducking. Radio station states update the back and forward
     * buttons, the seconds-behind-live value, the now-playing views, error alerts and the
     * station-offline modals. The fields keep the latest station audio JSON and navigation flags
     * between callbacks. Radio segment analytics are deduplicated under one lock: a segment key is
     * compared with the last logged key and the pending key, the earlier job is cancelled, an IO
     * coroutine posts the FAIDR event, and a completion handler releases the pending key.
     */

    override fun onSampleStateChanged(state: PlayerSampleState) {
        // Sample states are ignored unless a sample context exists, so a stray callback cannot
        // touch sample views.
        if (!this.hasSampleContext()) {
            return
        }

        try {
            when (state) {
                is PlayerSampleState.playbackReady -> {
                    this.setProgressBarVisibility(View.VISIBLE)
                }
                is PlayerSampleState.playing -> {
                    this.samplePlaying(state.imageUrl)
                }
                is PlayerSampleState.stopped -> {
                    this.stopSample()
                }
                is PlayerSampleState.duck -> {
                    this.duck()
                }
                is PlayerSampleState.unduck -> {
                    this.unduck()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Records the classification and logs it with the current audio_id, or null when no station
     * audio is held yet.
     */
    override fun onRadioStationClassification(classification: String) {
        this.currentRadioState = classification
        Log.d("DJADDETECT", "onRadioStationClassification: Classification: $classification | AudioId: ${this.mStationAudio?.optString("audio_id")}")

    }

    override fun onRadioStationStateChanged(state: PlayerRadioStationState) {
        if (!this.hasRadioStationContext()) {
            return
        }

        try {
            // When allowed, the back button shows the enabled drawable and gets a listener. When
            // not, it gets the disabled drawable and a null listener, which removes any earlier
            // listener so taps do nothing.
            if (state is PlayerRadioStationState.CanGoBack) {
                this.mCanGoBack = state.allowed
                this.mMaximizedBack?.let { button ->
                    val imageVector = ResourcesCompat.getDrawable(
                        this.getMainActivity().resources,
                        if (this.mCanGoBack) R.drawable.player_back_button_30_enabled else R.drawable.player_back_button_30_disabled,
                        Preferences.GetContext().theme
                    )
                    button.setImageDrawable(imageVector)
                    // Click order: haptic feedback, source() on the session, the skip back, then
                    // the local lag is bumped so the display follows the skip.
                    val onClick: ((View) -> Unit)? = if (this.mCanGoBack) { _ ->
                        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        this.mRadioStationSession?.source()
                        this.mRadioStationSession?.skipBackRadioStation()
                        this.incrementSecondsBehindLive();
                    } else null
                    button.setOnClickListener(onClick)
                }
                return
            } else if (state is PlayerRadioStationState.CanGoForward) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged CanGoForward")
                this.mCanGoForward = state.allowed
                // Forward mirrors back, using the forward drawables, skipForwardRadioStation and a
                // decrement of the lag.
                this.mMaximizedForward?.let { button ->
                    val imageVector = ResourcesCompat.getDrawable(
                        this.getMainActivity().resources,
                        if (this.mCanGoForward) R.drawable.player_forward_button_30_enabled else R.drawable.player_forward_button_30_disabled,
                        Preferences.GetContext().theme
                    )
                    button.setImageDrawable(imageVector)
                    val onClick: ((View) -> Unit)? = if (this.mCanGoForward) { _ ->
                        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        this.mRadioStationSession?.source()
                        this.mRadioStationSession?.skipForwardRadioStation()
                        this.decrementSecondsBehindLive();
                    } else null
                    button.setOnClickListener(onClick)
                }
                return
            } else if (state is PlayerRadioStationState.CanSkip) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged CanSkip")

                // CanSkip carries no data. It only rebuilds the skip button.
                this.setupSkipButton()
                return
            } else if (state is PlayerRadioStationState.AudioChangedSimple) {
                // The simple change updates only the lag display, leaving the now-playing views
                // and analytics untouched.
                this.mSecondsBehindLive = state.secondsBehindLive
                this.setSecondsBehindLive()
                return
            } else if (state is PlayerRadioStationState.PlayNext) {
                // PlayNext is reported as a pause event for the given source and audio.
                this.trackPauseEvent(state.source, state.audio)
                return
            } else if (state is PlayerRadioStationState.AudioChangedDetailed) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged AudioChangedDetailed    " +
                        state)
                // The lag and audio are stored before the sample check, so the fields stay current
                // even while a sample suppresses the UI update.
                this.mSecondsBehindLive = state.secondsBehindLive
                this.mStationAudio = state.audio
                // While a sample context exists, the views and segment analytics are skipped for
                // this change.
                if (this.hasSampleContext()) {
                    return
                }
                Timber.tag(this.TAG).d("onRadioStationStateChanged not hasSampleContext source: " +
                        state.source)
                Timber.tag(this.TAG).d("onRadioStationStateChanged not hasSampleContext audio:  " +
                        state.audio)
                Timber.tag(this.TAG).d("onRadioStationStateChanged not hasSampleContext station:  " +
                        "${this.mRadioStationSession?.station()}")
                // View changes and the duplicate check run on the UI thread, so segment claims
                // happen in the order the callbacks are posted.
                this.getMainActivity().runOnUiThread {
                    try {
                        Timber.tag(this.TAG).d("onRadioStationStateChanged updateUI " +
                                state.updateUI)
                        if (state.updateUI) {
                            this.mPlayPause?.tag = PLAYING
                            this.updateState()
                            // Clear stale podcast playback state
                            this.podcastPlaybackViewModel.clearPlaybackState()
                        }

                        // A null audio object means no track metadata, so the station is shown by
                        // URL. Otherwise the track details are shown with the cached flag.
                        if (this.mStationAudio == null) {
                            this.setRadioStation(state.source, state.url)
                        } else if (this.mStationAudio != null) {
                            this.setNowPlayingStation(state.source, this.mStationAudio!!, state.cached)
                        }

                        // The progress bar is hidden only for a non-empty source. A null or empty
                        // source leaves it as it was.
                        if (!state.source.isNullOrEmpty()) {
                            this.setProgressBarVisibility(View.GONE)
                        }

                        // Update artist visibility, dislike button, and BottomSheet views when song changes
                        updateArtistAndLikeDislikeVisibility()
                        handleBottomSheetOnSongChange()

                        // Track radio segment playback start
                        val audioId: String? = this.mStationAudio?.optString("audio_id")?.takeIf { it.isNotBlank() }
                        // A segment counts as DISCOVR only when it was preloaded from DISCOVR
                        val isDiscovr = if (state.source == "PRELOAD") {
                            this.mStationAudio?.optBoolean("is_from_discovr") ?: false
                        } else false
                        val station = this.mRadioStationSession?.station()
                        // With no station, the id is an empty string, so segments of unknown
                        // stations share that id in their keys.
                        val stationId = station?.id?.toString() ?: ""

                        // Build segment identity key for deduplication (canonical format)
                        this.mStationAudio?.let { audio ->
                            val segmentKey = buildRadioSegmentKey(
                                stationId = stationId,
                                source = state.source,
                                audioId = audioId,
                                title = audio.optString("title"),
                                subtitle = audio.optString("subtitle"),
                                isDiscovr = isDiscovr
                            )

                            // Check for duplicates before any async work
                            // Synchronize to safely check and compare segment keys
                            val isDuplicate = synchronized(segmentAnalyticsLock) {
                                // The segment is skipped when nothing is playing, when it was
                                // already logged, or when a post for it is in flight. Example: two
                                // callbacks for key K while the first post runs, so
                                // pendingSegmentKey == K and the second one stops here.
                                !this.isPlaying() || segmentKey == this.lastLoggedSegmentKey || segmentKey == this.pendingSegmentKey
                            }

                            if (isDuplicate) {
                                return@runOnUiThread
                            }

                            // Claim this segment and take the previous in-flight analytics job
                            val previousJob = synchronized(segmentAnalyticsLock) {
                                // Set pending key immediately to prevent race condition
                                this.pendingSegmentKey = segmentKey
                                this.segmentAnalyticsJob
                            }
                            // A newer segment replaces the older post. The cancelled job's
                            // completion handler later finds that the pending key is not its own
                            // and leaves it alone.
                            previousJob?.cancel()

                            // Launch the analytics coroutine
                            val job = this.lifecycleScope.launch(Dispatchers.IO) {
                                try {
                                    logRadioSegmentAnalytics(state, audioId ?: "", stationId, isDiscovr, segmentKey)

                                    // Only update success marker after FAIDR posts successfully
                                    // Synchronize to safely update lastLoggedSegmentKey
                                    synchronized(segmentAnalyticsLock) {
                                        // Marks the key as logged only after postFaidrEvent
                                        // returns without throwing.
                                        this@PlayerFragment.lastLoggedSegmentKey = segmentKey
                                    }
                                } catch (e: Exception) {
                                    // On failure the logged key stays unchanged and the completion
                                    // handler clears the pending key, so a later callback for the
                                    // same segment posts again.
                                    Timber.e(e, "Failed to post segment analytics")
                                    // Don't update lastLoggedSegmentKey on failure - allow retry
                                }
                            }

                            // Store job reference for cancellation (synchronized)
                            synchronized(segmentAnalyticsLock) {
                                this.segmentAnalyticsJob = job
                            }

                            // Clear pending key once the job ends so failed segments can be retried
                            job.invokeOnCompletion {
                                synchronized(segmentAnalyticsLock) {
                                    if (this.pendingSegmentKey == segmentKey) {
                                        this.pendingSegmentKey = null
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                return
            } else if (state == PlayerRadioStationState.LiveCommercialBreakDetected) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged LiveCommercialBreakDetected")
                val station: StationModel? = this.mRadioStationSession?.station()
                // The voice-over needs three things: the station opts into skipping commercials,
                // no global skip is active, and the preference still allows the approximate-break
                // voice-over.
                if (station?.skipCommercials != true) {
                    return
                }

                if (this.skipCommercialsGlobally()) {
                    return
                }
                if (!AppPreferences.ShouldPlayApproximateLiveCommercialBreakVoiceOver()) {
                    return
                }

                try {

                    // The spoken message is the app name followed by " Plus".
                    val message: String =
                        Preferences.GetContext().getString(R.string.app_name) + " Plus"
                    this.mRadioStationSession?.playDJVoiceOver(DJAudio.Event.LIVE_AD_OVERLAY, message, "")
                } finally {
                    // The play is recorded in finally, so it is marked even when playDJVoiceOver
                    // throws.
                    AppPreferences.PlayedApproximateLiveCommercialBreakVoiceOver()
                }
                return
            } else if (state is PlayerRadioStationState.Error) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged PlayerRadioStationState.Error " +
                        state.message)
                // Playback stops before the alert is shown.
                this.stop()

                // Show the station name when the station is unavailable
                val message = if (state.message.contains("Station is currently unavailable", ignoreCase = true)) {
                    val stationName = this.mRadioStationSession?.station()?.name ?: "This Station"
                    getString(R.string.cant_connect_station, stationName)
                } else {
                    state.message
                }

                this.getMainActivity().showAlert(message)

                // Post stream error event
                this.lifecycleScope.launch(Dispatchers.IO) {
                    EventManager.eventModel.postFaidrEvent(
                        FaidrEventPayload.RadioStreamError(
                            stationId = this@PlayerFragment.mRadioStationSession?.station()?.id?.toString() ?: "",
                            errorType = ErrorTypeValue.STREAM_FAIL,
                            secondsSincePlayStart = 0L
                        )
                    )
                }
                return
            } else if (state is PlayerRadioStationState.Mixer) {
                Timber.tag(this.TAG).d("onRadioStationStateChanged PlayerRadioStationState.Mixer")
                return
            } else if (state is PlayerRadioStationState.StationOutToLunch) {
                // Unlike the Error branch, this event is posted directly on the calling thread,
                // without a coroutine.
                this.showStationOutToLunchModal(state.stationName)

                // Post stream error event
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.RadioStreamError(
                        stationId = this@PlayerFragment.mRadioStationSession?.station()?.id?.toString() ?: "",
                        errorType = ErrorTypeValue.STREAM_FAIL,
                        secondsSincePlayStart = 0L
                    )
                )
                return
            } else if (state is PlayerRadioStationState.StationCoffeeBreak) {
                this.showStationCoffeeBreakModal(state.stationName)

                // Post station unresponsive event for the coffee break
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.RadioStationUnresponsive(
                        stationId = this@PlayerFragment.mRadioStationSession?.station()?.id?.toString() ?: "",
                        retryCount = 3
                    )
                )
                return
            } else if (state is PlayerRadioStationState.StationRecovered) {
                // Recovery only dismisses the offline modal. It posts no event and does not
                // restart playback.
                this.dismissStationOfflineModal()
                return
            } else {
                // States not listed above, such as Mixer, which only logs, are ignored.
                return
            }
        } catch (e: Exception) {
        }
    }

    /*
     * Hosts the player screen, reacting to state changes reported by the podcast, music station and
     * music cast sessions, and posting radio analytics events. Each session callback first checks that
     * its matching playback context is active, then branches on the state to reset or refresh the
     * maximized duration widgets, clear the play/pause tag, stop playback, or show an alert. Stop
     * paths follow the same order: end listening-time tracking, reset progress widgets, stop the
     * session, call updateState, then collapse the player through mainActivity. Podcast states are
     * also mirrored into the shared podcast playback view model before the UI branch runs. Exceptions
     * inside every callback are swallowed.
     */

    /**
     * The first argument is used as a start timestamp in epoch milliseconds, not as a length, and
     * the elapsed time is measured against the current clock.
     */
    fun callAnalyticsRadioSegmentEnd(
        lastloggedAudioDuration: Long,
        stationId: String,
        contentType: ContentTypeValue
    ) {
        Log.d("duration_________last_audio", "${lastloggedAudioDuration}")

        // Calculate duration in seconds from start time in milliseconds
        val curentTimeStamp = System.currentTimeMillis()
        // Long division truncates toward zero, for example a start of 1,000,000 and a current time
        // of 1,045,900 give 45,900 ms and report 45 seconds.
        val elapsedSeconds = (curentTimeStamp - lastloggedAudioDuration) / 1000
        Log.d("duration_________last_audio_sec", "${elapsedSeconds}")

        // The content type passed in is forwarded unchanged; only the elapsed seconds are derived
        // here.
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.RadioAudioSegmentEnd(stationId, elapsedSeconds,contentType))
    }

    fun callAnalyticsRadioSegmentStart(
        audioId: String?,
        stationId: String,
        state: PlayerRadioStationState.AudioChangedDetailed,
        isDiscovr: Boolean
    ) {
        // Order matters: isDiscovr wins even when the source is "PRELOAD", so a discovr cover is
        // still reported as DISCOVR, and only a non-discovr "PRELOAD" source gives COVER.
        val contentType = when {
            isDiscovr -> ContentTypeValue.DISCOVR
            (state.source == "PRELOAD") -> ContentTypeValue.COVER
            else -> ContentTypeValue.LIVE_STREAM
        }
        // The audio id is sent only for discovr content, so a live or cover segment always carries
        // null even when an id is supplied.
        EventManager.eventModel.postFaidrEvent(FaidrEventPayload.RadioAudioSegmentStart(stationId, contentType,if (isDiscovr) audioId else null))
    }

    /**
     * Reports the offline modal, choosing the invalid variant while playing and the valid one
     * otherwise; both variants carry the same arguments.
     */
    fun callAnalyticsOfflineModalShown() {
        val event = if (isPlaying()) {
            // The station id falls back to an empty string when there is no radio session or
            // station, and the previous state is always RADIO_ACTIVE.
            FaidrEventPayload.OfflineErrorInvalid(
                mRadioStationSession?.station()?.id?.toString() ?: "",
                (if (playerStateManager?.currentState == PlayerStateValue.MINI) SourceValue.PLAYER_MINI else SourceValue.PLAYER_FULLSCREEN),
                PreviousStateValue.RADIO_ACTIVE
            )
        } else {
            FaidrEventPayload.OfflineErrorValid(
                mRadioStationSession?.station()?.id?.toString() ?: "",
                (if (playerStateManager?.currentState == PlayerStateValue.MINI) SourceValue.PLAYER_MINI else SourceValue.PLAYER_FULLSCREEN),
                PreviousStateValue.RADIO_ACTIVE
            )
        }
        EventManager.eventModel.postFaidrEvent(event)
    }
    //region SessionListener - Podcast Session

    override fun onPodcastStateChanged(state: PlayerPodcastState) {
        // Ignores podcast callbacks that arrive while another kind of content owns the player.
        if (!this.hasPodcastEpisodeContext()) {
            return
        }

        // Emit state for shared ViewModel (filter/mini-player update)
        emitPodcastStateChanged(state)

        // Any exception thrown by a branch is discarded, so a failure partway leaves whatever
        // widgets were already updated.
        try {
            when (state) {
                is PlayerPodcastState.NextEpisode -> {
                    // Passes the current episode guid, or null when the session or episode is
                    // missing, and lets the view model pick the following episode.
                    val nextGuid = podcastPlaybackViewModel.getNextPodcastEpisodeGuid(mPodcastSession?.currentEpisode?.guid)
                    if (nextGuid != null) {
                        playPodcast(podcastPlaybackViewModel.currentPodcast, nextGuid)
                    } else {
                        // With no next episode, the stop path also clears the shared playback
                        // state.
                        doOnPodcastStopOrError(true)
                    }
                }
                is PlayerPodcastState.Playing -> {
                    // setPodcastEpisode may have drawn the texts before the session had looked the
                    // episode up; now that it plays, they are filled again from it.
                    initializeContent()

                    // region Progress
                    this.setProgressBarVisibility(View.GONE)
                    // endregion

                    // region Maximized
                    mMaximizedDurationProgressBar?.also {
                        // A max of 0 leaves the bar empty until Position updates supply real
                        // values.
                        it.progress = 0
                        it.max = 0
                    }

                    mMaximizedDurationSeekBar?.also {
                        it.progress = 0
                        it.max = 0
                        // The seek bar is shown for podcasts, while the music cast Playing branch
                        // keeps it invisible.
                        it.visibility = View.VISIBLE
                    }

                    mMaximizedDurationProgressElapsed?.text = "0:00"

                    // Placeholder shown until the first Position update fills in the remaining
                    // time.
                    mMaximizedDurationProgressRemaining?.text = "-:--"

                    mMaximizedDuration?.visibility = View.VISIBLE
                    // endregion
                }
                is PlayerPodcastState.Position -> {
                    // region Maximized
                    if (!this.isPaused()) {
                        val audioPlayerPosition: AudioPlayerController.AudioPlayerPosition = state.audioPlayerPosition

                        // Maximized widgets and the back and forward buttons are only refreshed
                        // while the player is expanded.
                        if (!(this@PlayerFragment).isMinimized()) {
                            this@PlayerFragment.updateMaximizedProgress(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedDurationElapsed(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedDurationRemaining(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedBackButton(audioPlayerPosition)
                            this@PlayerFragment.updateMaximizedForwardButton(audioPlayerPosition)
                        }
                    }
                    if (!this.isPaused()) {
                        // Runs on every unpaused tick, even when minimized, unlike the widget
                        // updates above.
                        this.setupSkipButton()
                    }
                    // endregion
                }
                is PlayerPodcastState.Stopped -> {
                    // region State
                    this.doOnPodcastStopOrError()
                    // endregion
                }
                // Paused and Resumed change nothing in the UI here; their effect is the view model
                // update made before the branch.
                PlayerPodcastState.Paused -> {
                }
                PlayerPodcastState.Resumed -> {
                }
                is PlayerPodcastState.Metadata -> {
                }
                is PlayerPodcastState.Error -> {
                    // region State
                    this.stop()
                    // endregion

                    // region Alert
                    mainActivity.showAlert(state.message)
                    // endregion
                }
            }
        } catch (exception: Exception) {
            // Nothing to do
        }
    }
    //endregion

    private fun doOnPodcastStopOrError(isUpdatePodcastList: Boolean = false) {
        // Only the no-next-episode path passes true; the Stopped path relies on
        // emitPodcastStateChanged having already cleared the state.
        if (isUpdatePodcastList) {
            podcastPlaybackViewModel.clearPlaybackState()
        }
        stopTrackingListeningTime()

        setProgressBarVisibility(View.GONE)
        // Only max is reset here; progress keeps its last value until the next Playing state sets
        // it to 0.
        mMaximizedDurationProgressBar?.also {
            it.max = 0
        }
        mMaximizedDurationSeekBar?.also {
            it.max = 0
        }
        mPlayPause?.setTag(STOPPED)
        // Playback stops only after tracking and widgets are reset, and updateState and
        // minimizePlayer run last.
        stopPodcastEpisode()
        updateState()
        mainActivity.minimizePlayer()
    }

    /**
     * Mirrors podcast playback into the shared view model, keyed by the current episode guid.
     */
    fun emitPodcastStateChanged(state: PlayerPodcastState) {
        val episode = mPodcastSession?.currentEpisode
        // With no current episode, nothing is emitted, not even the clear for Stopped or Error.
        if (episode == null) return
        when (state) {
            is PlayerPodcastState.Playing,
            is PlayerPodcastState.Resumed -> {
                podcastPlaybackViewModel.updatePlaybackState(episode.guid, true)
            }
            is PlayerPodcastState.Paused -> {
                podcastPlaybackViewModel.updatePlaybackState(episode.guid, false)
            }
            is PlayerPodcastState.Stopped,
            is PlayerPodcastState.Error -> {
                podcastPlaybackViewModel.clearPlaybackState()
            }
            else -> { /* no-op */ }
        }
    }

    //region SessionListener - Music Station Session
    override fun onMusicStationStateChanged(state: PlayerMusicStationState) {
        // Ignores music station callbacks unless a music station is the active content.
        if (!this.hasMusicStationContext()) {
            return
        }

        try {
            when (state) {
                is PlayerMusicStationState.Metadata -> {
                    // Metadata is converted by createAudioMetadata before it reaches the
                    // now-playing display.
                    this@PlayerFragment.setNowPlayingMusicStation(this@PlayerFragment.createAudioMetadata(state.audioPlayerMetadata))
                }
                is PlayerMusicStationState.Playing -> {
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)
                }
                is PlayerMusicStationState.Stopped -> {
                    // region Progress
                    this@PlayerFragment.stopTrackingListeningTime()
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)
                    // The music station path has no Position branch, so only max is reset here and
                    // the seek bar visibility is left unchanged.
                    mMaximizedDurationProgressBar?.max = 0

                    mMaximizedDurationSeekBar?.max = 0

                    mPlayPause?.setTag(STOPPED)
                    // endregion

                    // region Metadata
                    this@PlayerFragment.mMusicStationAudio = null
                    // endregion

                    // region State
                    this@PlayerFragment.stopMusicStation()
                    // endregion

                    // region Metadata
                    this@PlayerFragment.updateState()
                    // endregion

                    // region Collapse
                    this@PlayerFragment.mainActivity.minimizePlayer()
                    // endregion
                }

                is PlayerMusicStationState.Error -> {
                    // region State
                    this@PlayerFragment.stop()
                    // endregion

                    // region Alert
                    this@PlayerFragment.mainActivity.showAlert(state.message)
                    // endregion
                }
            }
        } catch (exception: Exception) {
            // Nothing to do
        }
    }
    //endregion

    //region SessionListener - Music Cast Session
    override fun onMusicCastStateChanged(state: PlayerMusicCastState) {
        // Ignores music cast callbacks unless a music cast episode is the active content.
        if (!this.hasMusicCastEpisodeContext()) {
            return
        }

        try {
            when (state) {
                is PlayerMusicCastState.Metadata -> {

                    this@PlayerFragment.setNowPlayingMusicCastEpisode(
                        this@PlayerFragment.createAudioMetadata(
                            state.audioPlayerMetadata
                        )
                    )
                }
                is PlayerMusicCastState.Playing -> {
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)

                    mMaximizedDurationProgressBar?.also {
                        it.progress = 0
                        it.max = 0
                    }

                    mMaximizedDurationSeekBar?.also {
                        it.progress = 0
                        it.max = 0
                        // INVISIBLE keeps the seek bar's layout space while hiding it, so the
                        // elapsed and remaining labels keep their positions.
                        it.visibility = View.INVISIBLE
                    }
                    mMaximizedDurationProgressElapsed?.text = "0:00"
                    mMaximizedDurationProgressRemaining?.text = "-:--"
                    mMaximizedDuration?.visibility = View.VISIBLE
                }

                is PlayerMusicCastState.Stopped -> {
                    // region Progress
                    this@PlayerFragment.stopTrackingListeningTime()
                    this@PlayerFragment.setProgressBarVisibility(View.GONE)

                    mMaximizedDurationProgressBar?.max = 0

                    mMaximizedDurationSeekBar?.max = 0
                    mPlayPause?.setTag(STOPPED)
                    // The audio reference is cleared before the episode is stopped and before
                    // updateState runs.
                    this@PlayerFragment.mMusicCastAudio = null
                    // endregion

                    // region State
                    this@PlayerFragment.stopMusicCastEpisode()
                    // endregion

                    // region Metadata
                    this@PlayerFragment.updateState()
                    // endregion

                    // region Collapse
                    this@PlayerFragment.mainActivity.minimizePlayer()
                    // endregion
                }
                is PlayerMusicCastState.Position -> {

                    if (!this.isPaused()) {
                        if (!this@PlayerFragment.isMinimized()) {
                            // When the session has no episode, debugMusicCastEpisode is skipped
                            // but the widgets are still updated.
                            val musicCastEpisode: ChannelODEpisodeModel? =
                                mMusicCastSession?.musicCastEpisode()
                            musicCastEpisode?.also { debugMusicCastEpisode(it) }
                            val audioPlayerPosition: AudioPlayerController.AudioPlayerPosition =
                                state.audioPlayerPosition

                            this@PlayerFragment.updateMaximizedProgress(audioPlayerPosition)

                            this@PlayerFragment.updateMaximizedDurationElapsed(audioPlayerPosition)
                            // Unlike the podcast branch, music cast ticks never update the back
                            // and forward buttons.
                            this@PlayerFragment.updateMaximizedDurationRemaining(
                                audioPlayerPosition
                            )
                        }
                    }
                    // Like the podcast path, the skip button is refreshed on every unpaused tick,
                    // even when minimized.
                    if (!this.isPaused()) {
                        this.setupSkipButton()
                    }
                }
                is PlayerMusicCastState.Error -> {
                    // region State
                    this@PlayerFragment.stop()
                    // endregion

                    // region Alert
                    this@PlayerFragment.mainActivity.showAlert(state.message)
                    // endregion
                }
            }
        } catch (exception: Exception) {
            // Nothing to do
        }
    }
    //endregion

    /*
     * Builds the player screen's track-feedback dialog and two informational dialogs. The like/dislike
     * dialog reports a vote through mainActivity.callApiLikeDislikeTrack, with 1 for like and 2 for
     * dislike. For discover tracks it also updates UserTrackPreferenceManager's disliked list and
     * shows a snackbar. The dialog closes one second after any button press, or by itself after sixty
     * seconds. The dialog and timer fields are shared state: the dismiss listener clears both, so the
     * next call starts from scratch.
     */

    // Shows the like/dislike dialog for a track; it closes itself after one minute
    private fun showSkipDiscoverTrackDialog(audio_id: String, isDiscovrTrack: Boolean, isTrackLiked: Boolean, isTrackDisliked: Boolean, onDismiss: () -> Unit) {
        // A call made while a dialog is still open reuses that Dialog: its content view, dismiss
        // listener and timer are replaced instead of a second dialog being stacked.
        if (skipDiscoverTrackDLg == null) {
            skipDiscoverTrackDLg = Dialog(mainActivity)
            skipDiscoverTrackDLg?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            skipDiscoverTrackDLg?.setCancelable(true)
        }

        // A fresh binding is inflated on every call, so click listeners from an earlier call never
        // stay attached to the visible views.
        val binding = DialogLikeDislikeTrackBinding.inflate(layoutInflater)
        skipDiscoverTrackDLg?.setContentView(binding.root)
        skipDiscoverTrackDLg?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        skipDiscoverTrackDLg?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        skipDiscoverTrackDLg?.window?.attributes = skipDiscoverTrackDLg?.window?.attributes?.apply {
            dimAmount = 0.6f
        }
        skipDiscoverTrackDLg?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // Runs the caller's callback first, then stops the timer and nulls both fields, so a later
        // timer tick or posted dismiss finds nothing to close.
        skipDiscoverTrackDLg?.setOnDismissListener {
            onDismiss()
            skipDiscoverTrackTimer?.cancel()
            skipDiscoverTrackTimer = null
            skipDiscoverTrackDLg = null
        }

        // Local copies captured by the click lambdas; toggled state lives only in this dialog and
        // is never written back to the caller.
        var like = isTrackLiked
        var dislike = isTrackDisliked

        if (dislike) {
            binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_active))
        } else {
            binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_inactive))
        }

        if (like) {
            binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_active))
        } else {
            binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_inactive))
        }

        binding.ivLike.setOnClickListener {
            // Only the first callback flips the state; the second one just schedules the close.
            // For example, like=false becomes true, and the active icon is shown.
            mainActivity.callApiLikeDislikeTrack(audio_id, TrackReactionStatus.LIKE, {
                like = !like
                if (like) {
                    binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_active))
                } else {
                    binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_inactive))
                }

                // Only discover tracks touch the preference store and show a snackbar. Liking
                // removes the track from the disliked list, while unliking leaves that list
                // unchanged.
                if (isDiscovrTrack) {
                    if (like) {
                        showSnackbar(getString(R.string.added_to_liked_tracks), false)
                        UserTrackPreferenceManager.removeDislikedTrack(audio_id)
                    } else {
                        showSnackbar(getString(R.string.track_removed_from_liked_list), false)
                    }
                }

                // The close is delayed 1000 ms, so the changed icon stays visible for a second.
                // The null-safe call makes this a no-op if the dialog was already dismissed.
                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            }, {
                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            })
        }

        binding.ivDislike.setOnClickListener {
            // Mirrors the like handler with code 2: a successful toggle to dislike adds the track
            // to the disliked list, and toggling back removes it.
            mainActivity.callApiLikeDislikeTrack(audio_id, TrackReactionStatus.DISLIKE, {
                dislike = !dislike
                if (dislike) {
                    binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_active))
                } else {
                    binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_inactive))
                }

                if (isDiscovrTrack) {
                    if (dislike) {
                        showSnackbar(getString(R.string.removed_from_future_play_tracks), false)
                        UserTrackPreferenceManager.addDislikedTrack(audio_id)
                    } else {
                        UserTrackPreferenceManager.removeDislikedTrack(audio_id)
                        showSnackbar(getString(R.string.dislike_removed_from_track), false)
                    }
                }

                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            }, {
                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            })
        }

        // Dismiss and close behave the same, both waiting one second before closing.
        binding.tvDismiss.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                skipDiscoverTrackDLg?.dismiss()
            }, 1000L)
        }

        binding.ivClose.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                skipDiscoverTrackDLg?.dismiss()
            }, 1000L)
        }

        // Stops any earlier timer first; otherwise a reused dialog would carry two countdowns.
        skipDiscoverTrackTimer?.cancel()
        // Runs 60000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an
        // effect.
        skipDiscoverTrackTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // The dialog may already be gone when the minute ends, because a button or the
                // dismiss listener nulls it. Then nothing is dismissed.
                if (skipDiscoverTrackDLg != null && skipDiscoverTrackDLg?.isShowing == true) {
                    skipDiscoverTrackDLg?.dismiss()
                }
            }
        }.start()

        skipDiscoverTrackDLg?.show()
    }

    /**
     * Wraps two string resources as the title and message of UtilityHelper.showCommonDialog, with
     * a single OK button label.
     */
    fun showMoreExploreDlg() {
        val title: SpannableString = SpannableString(
            getString(R.string.title_highlight_recently_played_song)
        )
        val message: SpannableString = SpannableString(
            getString(R.string.detail_highlight_recently_played_song)
        )
        val btnOk: String = getString(R.string.action_ok)
        UtilityHelper.showCommonDialog(
            activity, title, message, btnOk
        )
    }

    /**
     * Same single-button pattern as showMoreExploreDlg, using a different title and description
     * from string resources.
     */
    fun showDiscoverTrackDlg() {
        val title: SpannableString = SpannableString(
            getString(R.string.title_hightlight_discover_new_track)
        )
        val message: SpannableString = SpannableString(
            getString(R.string.desc_hightlight_discover_new_track)
        )
        val btnOk: String = getString(R.string.action_ok)
        UtilityHelper.showCommonDialog(
            activity, title, message, btnOk
        )
    }

    /*
     * Fragment that drives the audio player: it checks the playing radio audio, fetches the listener's
     * like or dislike reaction and the artist for that audio, and sends play analytics. It also pauses
     * or skips whatever radio, podcast or music cast content is active. The reaction request fills
     * isTrackLiked, isTrackDisliked and mArtistDetails. The icon and menu refreshes,
     * handleFollowArtistUI and getCurrentDiscovrArtistId all read that state later, so they reflect
     * the last successful response. The pause methods record why playback stopped in two flags that
     * only other code reads.
     */

    /**
     * JSONException can come from getBoolean on "is_from_discovr" when that key holds a
     * non-boolean value.
     */
    @Throws(JSONException::class)
    fun callApiGetReactionStatus() {
        // For example, with the flag false, a "PRELOAD" source maps to "ad_break" and "DJ" maps to
        // "dj_talk". Any other value, including a null session, maps to "other".
        val source = if (isFirstTrackPlaying) "scheduled" else {
            when (mRadioStationSession?.source()) {
                "PRELOAD" -> "ad_break"
                "DJ" -> "dj_talk"
                else -> "other"
            }
        }
        // The flag is cleared before the discovr check, so it is used up even when no request is
        // made.
        isFirstTrackPlaying = false
        Log.d("source______________", source.toString())
        val audioId = General.GetText(mStationAudio, "audio_id") ?: ""
        // The request goes out only for audio marked is_from_discovr true that plays during a
        // PRELOAD or DJ segment.
        if (mStationAudio != null && mStationAudio!!.has("is_from_discovr") &&
            mStationAudio!!.getBoolean("is_from_discovr") &&
            (mRadioStationSession?.source() == "PRELOAD" ||
                    mRadioStationSession?.source() == "DJ")) {
            // A detached fragment or a host that is not a BaseActivity stops the call here, before
            // any request.
            if (!isAdded) {
                return
            }
            val activity = activity as? BaseActivity ?: return
            // The request runs on the io scheduler and delivers on the main thread, so the
            // callbacks can update views directly.
            disposable.add(activity.getAuthNetworkClient().getAudioDetails(audioId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    val errorText: String
                    // A response code of -1 is treated as success; anything else shows the
                    // response message in a dialog.
                    if (response != null && response.code == -1) {
                        val data = response.data
                        if (data != null) {
                            if (data.userReaction != null) {
                                // For example, "1" marks the track liked, "2" marks it disliked,
                                // and any other value clears both flags.
                                when (data.userReaction) {
                                    "1" -> {
                                        isTrackLiked = true
                                        isTrackDisliked = false
                                    }
                                    "2" -> {
                                        isTrackLiked = false
                                        isTrackDisliked = true
                                    }
                                    else -> {
                                        isTrackLiked = false
                                        isTrackDisliked = false
                                    }
                                }
                                updateLikeUnlikeIconStates()
                            } else {
                                isTrackLiked = false
                                isTrackDisliked = false
                                updateLikeUnlikeIconStates()
                            }
                            // The first entry of the track's artist list becomes the current
                            // artist.
                            val track = data.track
                            if (track != null) {
                                val artistDetails = track.artistDetails
                                if (artistDetails != null && artistDetails.isNotEmpty()) {
                                    mArtistDetails = artistDetails[0]
                                }
                            }
                            // The menu is refreshed after mArtistDetails is updated, so it sees
                            // the new artist.
                            updateBottomSheetMenu()
                        } else {
                            isTrackLiked = false
                            isTrackDisliked = false
                            updateLikeUnlikeIconStates()
                            updateBottomSheetMenu()
                        }
                        (this@PlayerFragment.activity as BaseActivity?)?.let { act ->
                            analyticsTracker.trackAudioEvent(
                                playLocation = BaseActivity.PlayLocation.RADIO.value,
                                uuid = act.getAndroidId() ?: "" ,
                                trackId = audioId,
                                artistId = mArtistDetails?.id?.toString() ?: "0",
                                totalTrackDuration = (mMaximizedDurationProgressBar?.max ?: 0).toString(),
                                previousListeningState = if (isPlaying()) "radio_active" else "idle",
                                playType = BaseActivity.PlayType.AIRPLAY.value,
                                radio_station_id = mRadioStationSession?.station()?.id.toString(),
                                radio_station_name = mRadioStationSession?.station()?.name,
                                insertion_reason = source
                            ).let { act.fireTrackingEvent(it,true) }

                            // This sends the same values as the tracker event above. The artist id
                            // falls back to "0" and the duration is the progress bar maximum, or 0
                            // when there is no bar.
                            EventManager.eventModel.eventAudioPlayEvent(
                                BaseActivity.PlayLocation.RADIO.value,
                                act.getAndroidId() ?: "" ,
                                audioId,
                                mArtistDetails?.id?.toString() ?: "0",
                                (mMaximizedDurationProgressBar?.max ?: 0).toString(),
                                if (isPlaying()) "radio_active" else "idle",
                                BaseActivity.PlayType.AIRPLAY.value,
                                mRadioStationSession?.station()?.id.toString(),
                                mRadioStationSession?.station()?.name,
                                source,
                                null,
                                null,
                                false
                            )
                        }
                    } else {
                        errorText = response?.message ?: ""
                        AppAlertDialog.show(this@PlayerFragment.activity, errorText)
                    }
                }, Consumer { throwable ->
                    val error = throwable.localizedMessage ?: ""
                    // A failed request shows its message only while the fragment still has an
                    // activity.
                    this@PlayerFragment.activity?.let {
                        AppAlertDialog.show(it, error)
                    }
                })
            )
        }
    }

    /**
     * The follow flag changes only when artistId matches the stored artist.
     */
    fun handleFollowArtistUI(artistId: Int, followStatus: Boolean) {
        mArtistDetails?.let { artist ->
            if (artist.id == artistId) {
                // Copy of the artist details with the updated follow status
                mArtistDetails = artist.copy(isFollowed = followStatus)
            }
        }
    }

    /**
     * Returns the stored artist id only for discovr audio in a radio station context. It returns
     * null otherwise or when no details have loaded yet.
     */
    fun getCurrentDiscovrArtistId(): Int? {
        return if (mStationAudio != null && mStationAudio!!.has("is_from_discovr") &&
            mStationAudio!!.getBoolean("is_from_discovr") && hasRadioStationContext()) {
            mArtistDetails?.id
        } else {
            null
        }
    }

    /**
     * Pause the current audio without an ended reason.
     */
    fun pauseCurrentAudio() {
        // A null reason sets isPausedByArtistProfile and does not end the radio session.
        pauseCurrentAudio(null)
    }

    /**
     * Pause the current audio.
     *
     * @param endedReason Optional reason for why the radio session is being ended for analytics
     */
    fun pauseCurrentAudio(endedReason: EndedReasonValue?) {
        // End the radio station session with the provided reason
        if (endedReason != null && hasRadioStationContext()) {
            // The radio session is ended only when a reason is given and a radio station context
            // exists.
            mRadioStationSession?.endSessionWithReason(endedReason)
        }

        // Set flag to indicate this is an on-demand pause
        if (endedReason == EndedReasonValue.SWITCH_TO_ON_DEMAND) {
            isPausedByOnDemandSwitch = true
        }
        // Reasons other than null and SWITCH_TO_ON_DEMAND set neither flag, but playback is paused
        // in every case.
        when (endedReason) {
            null -> isPausedByArtistProfile = true
            else -> {}
        }

        // Pause the current audio
        pause(PAUSED_PERMANENT)
    }

    /**
     * Skip current track without showing "Next" confirmation popup.
     */
    fun skipCurrentTrackWithoutPopup() {
        // The checks run in the order radio, podcast, then music cast, and the first active match
        // is skipped. Nothing happens while paused or stopped.
        if (hasRadioStationContext() && isPlaying() && !isPaused()) {
            skipRadioStation()
        } else if (hasPodcastEpisodeContext() && isPlaying() && !isPaused()) {
            skipPodcast()
        } else if (hasMusicCastEpisodeContext() && isPlaying() && !isPaused()) {
            skipMusicCastEpisode()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // No action needed when user starts touching seekbar
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // No action needed when user stops touching seekbar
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
         *
         * One Gson shared by every instance, used only to parse the cached discover-artist JSON in
         * setNowPlayingStation.
         */
        @JvmField
        val gsonInstance = Gson()

        /**
         * Returns the shared gsonInstance, so callers can get it without holding a fragment.
         */
        fun getGsonInstance(): Gson {
            return gsonInstance
        }
    }
}
