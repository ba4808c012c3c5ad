/*
 * Drives the now-playing screen: it fills the maximized title, subtitle and album views from
 * whichever playback session currently has context, wires the thumbnail to expand or collapse the
 * player, and plays short audio samples through a sample session. The class also acts as the
 * listener for audio focus, preference changes, the seek bar and all five session types, so
 * sessions call back into it. Each session is held in its own nullable field, and the context
 * checks choose which one supplies the displayed data. A capped, once-per-instance radio
 * preferences modal and a station coffee-break alert sit on top of playback and can stop it.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.miravo.cfr.R
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.RadioPreferencesModalFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Registers as the listener for every session type, so a session created with this fragment, as at
 * the sample session below, reports back here.
 */
class PlayerFragment : BaseFragment(),
    AudioManager.OnAudioFocusChangeListener ,
    PreferenceChangeObserver.OnPreferenceChangeListener,
    SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener,
    PlayerRadioStationSession.Listener,
    PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener{

    /**
     * Station payload whose optional "is_from_discovr" flag decides whether the one-time popup
     * follows the preferences modal.
     */
    var mStationAudio: JSONObject? = null

    private var mEventManager: EventManager? = null

    /**
     * Only the sample session is created in this class; the other four are read here but assigned
     * elsewhere.
     */
    private var mPlayerSampleSession: PlayerSampleSession? = null
    private var mRadioStationSession: PlayerRadioStationSession? = null
    private var mPodcastSession: PlayerPodcastSession? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null

    var mMaximizedTitleText: TextView? = null
    var mMaximizedSubtitleText: TextView? = null
    var mMaximizedAlbumText: TextView? = null
    var mMaximizedDuration: View? = null
    private var mMaximizedMixerPlaying: ImageView? = null
    private var mMaximizedPositionText: TextView? = null
    var mMaximizedDurationSeekBar: SeekBar? = null

    private var mThumbnail: ImageView? = null
    private var mMinimizedText: View? = null
    private var mMaximizedDebugUpperText: TextView? = null
    private var mMaximizedDebugLowerText: TextView? = null

    private var mMaximizedSubscribe: CardView? = null
    private var mMaximizedLyrics: View? = null

    /**
     * True from the moment the preferences modal is requested until its dismiss listener runs, so
     * the modal is not stacked twice.
     */
    var isPrefDialogShown = false
    /**
     * Per-instance guard, so the modal appears at most once for each fragment instance, in
     * addition to the persisted cap.
     */
    private var mSettingsToggleDialogShownForSession = false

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
                if (shownCount >= 2) {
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
                    headerIconResId = R.drawable.radio_preferences_dialog_header_subscribed,
                    bodyTitle = mainActivity.resources.getString(R.string.radio_preferences_dialog_body_title_subscribed)
                )
            } else {
                eventModel?.setEventAppAreaViewedNewSubscriberPreferenceModal()
                dialogFragment = RadioPreferencesModalFragment().newInstance(
                    headerIconResId = R.drawable.radio_preferences_dialog_header_free,
                    bodyTitle = mainActivity.resources.getString(R.string.radio_preferences_dialog_body_title_free)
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

        AppAlertDialog.show(mainActivity, bodyText, titleText, actionText, onActionClick = {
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


}
