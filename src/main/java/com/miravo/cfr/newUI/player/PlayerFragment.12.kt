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
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.miravo.cfr.R
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.clip.audio.IAudioCoordinatorDebugListener
import com.miravo.clip.audio.UserTrackPreferenceManager
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import timber.log.Timber

/**
 * Acts as the listener for audio focus, preference changes, seek bar drags and the callbacks of
 * all five player session types.
 */
class PlayerFragment :
    BaseFragment(),
    AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener,
    SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener,
    PlayerRadioStationSession.Listener,
    PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener {
    /**
     * Tag used for every Timber log line in this class.
     */
    private val TAG = PlayerFragment::class.java.simpleName

    @JvmField
    internal var mStationAudio: JSONObject? = null
    /**
     * A null session means that content type is inactive. Every handler checks for null before
     * calling a session.
     */
    private var mRadioStationSession: PlayerRadioStationSession? = null
    private var mPodcastSession: PlayerPodcastSession? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null
    /**
     * Created in registerSharedPreferenceChangeListener and released through unregisterListener in
     * unregisterSharedPreferenceChangeListener.
     */
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null

    /**
     * The maximized-player views below are null-checked on every update, so a position update that
     * arrives before they are bound changes nothing.
     */
    internal var mMaximizedDuration: View? = null
    internal var mMaximizedDurationProgressBar: ProgressBar? = null
    internal var mMaximizedDurationSeekBar: SeekBar? = null
    internal var mMaximizedDurationProgressElapsed: TextView? = null
    internal var mMaximizedDurationProgressRemaining: TextView? = null
    /**
     * The skip button, set up by setupSkipButton. The skip actions also use it as the source of
     * haptic feedback.
     */
    private var mSkip: ImageView? = null
    private var mMaximizedBack: ImageView? = null
    private var mMaximizedForward: ImageView? = null
    /**
     * Both flags are recomputed on every position update by the back and forward button methods.
     */
    private var mCanGoBack: Boolean = false
    private var mCanGoForward: Boolean = false
    /**
     * Read when the radio skip is clicked. If either is true, a DISCOVR track is skipped without
     * the confirmation dialog.
     */
    private var isTrackLiked: Boolean = false
    private var isTrackDisliked: Boolean = false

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
                                mainActivity.callApiSkippedTrack(audioId ?: "", onApiSuccess = { skipCount ->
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
                                }, onApiFailure = {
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
            musicCastEpisode.getCurrentPosition() / 1000 < musicCastSession.nextTrackSeconds()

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
}
