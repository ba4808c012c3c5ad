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
package com.miravo.cfr.newUI.player

import android.app.Activity
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.miravo.cfr.R
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.CoverContentSessionDialogFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements the listener interface of every session type, so whichever session is active reports
 * to the same fragment; the maximized seek bar is also given this instance as its listener.
 */
class PlayerFragment : BaseFragment(),
    AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener,
    SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener,
    PlayerRadioStationSession.Listener,
    PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener {

    companion object {
        /**
         * Returns the shared gsonInstance, so callers can get it without holding a fragment.
         */
        fun getGsonInstance(): Gson {
            return gsonInstance
        }
    }

    private var mBtnAnalytics: View? = null
    /**
     * The last known back and forward availability, replayed as CanGoBack and CanGoForward states
     * each time the maximized layout binds its back and forward buttons.
     */
    private var mCanGoBack = false
    private var mCanGoForward = false
    private var mCanPlay = false
    private var mConsArtist: View? = null
    private var mIcLikeTrack: ImageView? = null
    private var mIcOverflowMenu: ImageView? = null
    private var mIcUnlikeTrack: ImageView? = null

    var mMaximizedAlbumText: TextView? = null
    private var mMaximizedBack: ImageView? = null
    private var mMaximizedDebugLowerText: TextView? = null
    private var mMaximizedDebugUpperText: TextView? = null

    var mMaximizedDetails: TextView? = null

    var mMaximizedDuration: View? = null

    var mMaximizedDurationProgressBar: ProgressBar? = null

    var mMaximizedDurationProgressElapsed: TextView? = null

    var mMaximizedDurationProgressRemaining: TextView? = null

    var mMaximizedDurationSeekBar: SeekBar? = null
    private var mMaximizedForward: ImageView? = null
    private var mMaximizedLyrics: View? = null
    private var mMaximizedMixerPlaying: ImageView? = null

    private var mMaximizedPositionText: TextView? = null
    private var mMaximizedSubscribe: CardView? = null
    private var mMaximizedSubscribeBanner: View? = null

    var mMaximizedSubtitleText: TextView? = null

    var mMaximizedTitle: TextView? = null

    var mMaximizedTitleText: TextView? = null

    var mMinimizedDetailsText: TextView? = null

    var mMinimizedSourceText: TextView? = null
    private var mMinimizedText: View? = null
    /**
     * Cached now-playing data, shown again when the minimized layout is rebuilt while playback is
     * running, instead of reloading the session's content.
     */
    private var mMusicCastAudio: JSONObject? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null
    private var mMusicStationAudio: JSONObject? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    private var mPlayPause: ImageView? = null

    var mPlayer: View? = null
    private var mPlayerDiscovrTrackLikeDislike: View? = null
    private var mPlayerMaximized: View? = null
    private var mPlayerMinimized: View? = null
    private var mPodcastSession: PlayerPodcastSession? = null
    private var mProgressBar: ProgressBar? = null
    private var mRadioStationSession: PlayerRadioStationSession? = null
    /**
     * Passed into the AudioChangedDetailed state rebuilt for the radio station when the minimized
     * layout is initialized.
     */
    private var mSecondsBehindLive: Long = 0
    private var mSkip: ImageView? = null

    var mStationAudio: JSONObject? = null
    private var mThumbnail: ImageView? = null
    private var mView: View? = null
    private var progressLikeTrack: ProgressBar? = null
    private var progressUnlikeTrack: ProgressBar? = null
    private val TAG = javaClass.simpleName

    /**
     * Returns silently when mView is null. It finds the player container and its two child
     * layouts, allows playback, sets the container's tag to 1 and asks the activity to minimize
     * the player.
     */
    private fun initializeControls() {
        val mView2 = mView ?: return
        val view = mView2.findViewById<View>(R.id.player)
        mPlayer = view
        mPlayerMinimized = view.findViewById(R.id.player_minimized)
        mPlayerMaximized = view.findViewById(R.id.player_maximized)
        mCanPlay = true
        view.tag = 1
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
        var playPauseUserInteracted = 0
        if (mPlayPause != null && mPlayPause!!.tag != null) {
            playPauseUserInteracted = mPlayPause!!.tag as? Int ?: 0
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

        var playPauseUserInteracted = 0
        if (mPlayPause != null && mPlayPause!!.tag != null) {
            playPauseUserInteracted = mPlayPause!!.tag as? Int ?: 0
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

}
