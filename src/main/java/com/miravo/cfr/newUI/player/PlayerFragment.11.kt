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
package com.miravo.cfr.newUI.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The fragment is its own audio-focus listener, passed to AudioFocusRequest.Builder in
 * requestAudioFocus. It also implements the preference, seek bar and per-session listener
 * interfaces.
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
    /**
     * Both receivers must be assigned before registerBroadcastReceivers or
     * unregisterBroadcastReceivers runs. Reading an unassigned lateinit throws, and the catch
     * blocks in those methods absorb that.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var trackReactionStatusReceiver: BroadcastReceiver

    /**
     * Set only when focus was granted, so abandonAudioFocus has nothing to release after a failed
     * or delayed request.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * While true, a full focus loss leaves playback running instead of pausing it.
     */
    private var isPausedByArtistProfile = false

    private var mMaximizedDebugUpperText: TextView? = null
    private var mMaximizedDebugLowerText: TextView? = null
    private var canSHowSuggestDlg = false
    internal var mMaximizedDuration: View? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null

    /**
     * Whole seconds the radio stream lags live, changed in 30-second steps; setSecondsBehindLive
     * shows any value of 15 or more as an offset and anything lower as Live.
     */
    private var mSecondsBehindLive: Long = 0
    /**
     * Milliseconds left in a PRELOAD or DJ segment, moved by 30000 per step and passed to
     * startPlayingPreloadCountdown.
     */
    internal var mPlayingPreloadMillisecondsRemaining: Long = 0
    private var mMaximizedPositionText: TextView? = null
    private var playerStateChangeListener: PlayerStateManager.PlayerStateChangeListener? = null
    private var playerStateManager: PlayerStateManager? = null
    /**
     * Subscriptions collected here are disposed together in onDestroyView.
     */
    private val disposable = CompositeDisposable()
    /**
     * Current audio JSON; setProgress reads track_length and skip_to_seconds_remaining from it as
     * numeric strings.
     */
    internal var mStationAudio: JSONObject? = null

    private var mMusicStationSession: PlayerMusicStationSession? = null
    private var mRadioStationSession: PlayerRadioStationSession? = null
    private var mPodcastSession: PlayerPodcastSession? = null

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
                            AppPreferences.setIsDiscoverTrackDisplayed(true)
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
                if (AppPreferences.getDebugEnabled()) visibility = View.VISIBLE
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
                pause(1)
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
                pause(2)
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
}
