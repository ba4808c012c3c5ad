/*
 * Drives the app's player panel: it holds one session per kind of content (sample, radio station,
 * podcast, music station, music cast) and treats whichever session is non-null as the current
 * playback context. The panel switches between a minimized and a maximized layout, and the Int tag
 * on the player view records which one is showing. Every UI update reads that mode to choose
 * between the minimized and maximized widgets and drawables. refreshState fills the details line
 * from the active context and then re-runs thumbnail and banner setup. updatePlayPauseState
 * rebuilds the play/pause button and its click handlers from the playing and paused state.
 */
package com.miravo.cfr.newUI.player

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.PlayerStateValue
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import org.json.JSONObject
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Registered as the listener for each session type and for audio focus, preference and seek bar
 * events, so all of these report back into this one fragment.
 */
class PlayerFragment : BaseFragment(),
    AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener,
    SeekBar.OnSeekBarChangeListener,

    PlayerSampleSession.Listener,
    PlayerRadioStationSession.Listener,
    PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener
{
    private val TAG = javaClass.simpleName

    // The tag on this view holds Int 1 while maximized and Int 0 while minimized; isMinimized
    // treats any non-Int tag as minimized.
    internal var mPlayer: View? = null
    private var mView: View? = null

    internal var mMinimizedDetailsText: TextView? = null
    internal var mMaximizedDetails: TextView? = null

    internal var mMinimizedSourceText: TextView? = null

    // Station audio metadata, passed back into the radio station state when a sample stops.
    internal var mStationAudio: JSONObject? = null
    private var mMusicStationAudio: JSONObject? = null
    private var mMusicCastAudio: JSONObject? = null

    private var playerStateManager: PlayerStateManager? = null

    private var mPlayerSampleSession: PlayerSampleSession? = null
    private var mRadioStationSession: PlayerRadioStationSession? = null
    private var mPodcastSession: PlayerPodcastSession? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null

    // Passed in AudioChangedDetailed when a sample ends; initializePlaybackContext resets it to 0.
    private var mSecondsBehindLive: Long = 0

    private var mPlayPause: ImageView? = null

    private var mThumbnail: ImageView? = null

    internal var mMaximizedTitleText: TextView? = null
    internal var mMaximizedSubtitleText: TextView? = null
    internal var mMaximizedAlbumText: TextView? = null

    private var mMaximizedSubscribeBanner: View? = null

    // Its y value becomes the player height in maximize, which does nothing while this is null.
    private var mWindowSize: Point? = null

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
        return mPlayer?.tag !is Int || mPlayer?.tag as? Int == 0
    }

    fun getPlayerState(): PlayerStateValue? {
        return playerStateManager?.currentState
    }

    fun getCurrentStateDuration(): Long {
        return playerStateManager?.currentStateDuration ?: 0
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
                player.tag = 1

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
                                maximizeOnMain()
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
                player.tag = 0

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
            // stops, and anything else calls pause(1). For example, with no sessions, a null
            // button tag (which counts as playing) and not paused, the click calls pause(1).
            if (isPlaying() || !hasContext()) {
                if (isPaused()) {
                    resume()
                }
                else if (hasMusicStationContext()) {
                    stop()
                }
                else {
                    pause(1)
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
        return tag == null || tag != 0
    }

}
