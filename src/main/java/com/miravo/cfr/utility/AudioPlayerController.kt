/*
 * Drives a separate audio playback service by sending it action intents that carry a
 * JSON-serialized AudioStream, and turns the service's broadcast replies back into callbacks. Each
 * public play method records a content code, then the shared play routine builds the stream,
 * registers the broadcast receiver and starts the service. Replies are matched to the current URL
 * by comparing their notification id with the URL's hash code. The code, source, URL and several
 * flags are mutable state shared between the outgoing commands and the incoming broadcast
 * handlers. Samples can pause or duck a host player through IPlayerCallback, which is resumed or
 * unducked when the sample stops or fails, and a music cast seek is done as a stop followed by a
 * replay from the stored position.
 */
package com.miravo.cfr.utility

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.miravo.clip.audio.AudioPlayerService
import com.miravo.clip.audio.AudioStream
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import java.util.concurrent.TimeUnit

/**
 * The optional IPlayerCallback is the host's own player, which samples interrupt; with none, a
 * sample just starts playing. register must be called before any playback events reach a caller.
 */
class AudioPlayerController @JvmOverloads constructor(private val mPlayerCallback: IPlayerCallback? = null) {
    /**
     * Chooses how a sample treats the host player: pause it until the sample ends, or lower its
     * volume (duck) and restore it afterwards.
     */
    enum class AudioSampleInterruptType {
        SAMPLE_PAUSE_AUDIO, SAMPLE_DUCK_AUDIO
    }

    /**
     * Receives playback events for the URL currently held; each event passes that URL rather than
     * the id carried by the broadcast.
     */
    interface IAudioPlayerControllerCallback {
        fun onPaused(url: String?)
        fun onResumed(url: String?)
        fun onStopped(url: String?)
        fun onPlaying(url: String?, contentLength: String?)
        fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerMetadata)
        fun onPosition(position: AudioPlayerPosition?, contentLength: String?)
        fun onError(url: String?)
    }

    /**
     * Built from metadata broadcast extras; a key absent from the bundle gives null, not the empty
     * default.
     */
    class AudioPlayerMetadata(
        val album: String? = "",
        val artist: String? = "",
        val audioId: String? = "",
        val imageUrl: String? = "",
        val lyricsUrl: String? = "",
        val nextTrack: String? = "",
        val title: String? = ""
    )

    /**
     * Duration and position are milliseconds taken from the service broadcast;
     * minutesSecondsRemaining is the remaining time formatted as mm:ss.
     */
    class AudioPlayerPosition(val duration: Int, val position: Int, val minutesSecondsRemaining: String)
    /**
     * The host-side player that samples interrupt; isPlaying and isPaused decide whether play
     * interrupts it at all.
     */
    interface IPlayerCallback {
        fun isPlaying(): Boolean
        fun isPaused(): Boolean
        fun pause()
        fun resume()
        fun duck()
        fun unduck()
    }

    /**
     * Registered on every play and unregistered by unregister and when a sample's interruption
     * ends; onReceive is synchronized on the receiver object, so broadcasts are handled one at a
     * time.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @Synchronized
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val bundle = intent.extras
            // A broadcast with no extras yields a null package and is ignored.
            val audioPlayerPackage = if (bundle != null) bundle.getString("com.miravo.clip.audio.AUDIO_PLAYER_PACKAGE") else null
            // Only handle broadcasts sent for this app's own player
            if (audioPlayerPackage != null) {
                if (audioPlayerPackage == Preferences.GetContext().packageName) {
                    // Handlers compare this id with the hash code of mUrl, so replies for an
                    // earlier URL are dropped there; the paused and resumed handlers take no id.
                    val id = intent.extras!!.getInt("com.miravo.clip.audio.NOTIFICATION_ID")
                    if (action != null) {
                        when (action) {
                            "com.miravo.clip.audio.NOTIFICATION_ACTION_METADATA" -> onMetadata(id, intent.extras)
                            "com.miravo.clip.audio.NOTIFICATION_ACTION_PAUSED" -> onPaused()
                            "com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING" -> onPlaying(id, intent.extras)
                            "com.miravo.clip.audio.NOTIFICATION_ACTION_POSITION" -> onPosition(id, intent.extras)
                            "com.miravo.clip.audio.NOTIFICATION_ACTION_RESUMED" -> onResumed()
                            "com.miravo.clip.audio.NOTIFICATION_ACTION_STOPPED" -> onStopped(id)
                            "com.miravo.clip.audio.NOTIFICATION_ACTION_ERROR" -> onError(id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Content kind set by each public play method; it is sent with every stream and selects
     * branches in the handlers.
     */
    private var mCode: String? = null
    /**
     * Last non-empty source given to play, reused by the commands that only take a URL.
     */
    private var mSource: String? = null
    /**
     * URL of the current stream; set by every two-argument getAudioStream call and cleared when a
     * sample's interruption ends.
     */
    private var mUrl: String? = null
    /**
     * Set during a music cast seek so the resulting stop triggers a replay and the replay's
     * playing event is not reported.
     */
    private var mAudibleTransient = false
    private var mAudioPlayerControllerCallback: IAudioPlayerControllerCallback? = null
    /**
     * Set by pause(url) and cleared by play and resume(url); while set, position polling stops.
     */
    private var mInterrupted = false
    /**
     * Together with mWasAudible, records whether a sample has interrupted the host player so it is
     * restored once.
     */
    private var mInterruptedTransient = false
    private var mWasAudible = false
    /**
     * Music cast duration in milliseconds from the caller, used instead of the service's duration.
     */
    private var mDuration = 0
    /**
     * Sent as onDemandStartSeconds for music casts.
     */
    private var mPositionSeconds = 0
    /**
     * Millisecond position at which a music cast restarts after a seek.
     */
    private var mPosition = 0
    /**
     * Set only by the three-argument playSample; isInitialized checks guard reads for instances
     * that never played a sample.
     */
    private lateinit var mAudioSampleInterruptType: AudioSampleInterruptType
    fun register(audioPlayerControllerCallback: IAudioPlayerControllerCallback?) {
        mAudioPlayerControllerCallback = audioPlayerControllerCallback
    }

    fun unregister() {
        unregister(false)
    }

    /**
     * With finalize true the service is also stopped for the non-sample codes; a sample never
     * stops the service here.
     */
    fun unregister(finalize: Boolean) {
        mAudioPlayerControllerCallback = null
        unregisterBroadcastReceivers()
        if (finalize) {
            if (isMusicStation || isMusicCast || isEpisode || isProgram) {
                stopService()
            }
        }
    }

    /**
     * duration and positionSeconds are stored before play because play reads mPositionSeconds and
     * onPosition reads mDuration.
     */
    fun playMusicCast(source: String?, url: String, duration: Int, positionSeconds: Int, position: Int) {
        mCode = MUSIC_CAST
        mDuration = duration
        mPositionSeconds = positionSeconds
        play(source, url, position)
    }

    fun playMusicStation(source: String?, url: String) {
        mCode = MUSIC_STATION
        play(source, url)
    }

    fun playEpisode(source: String?, url: String, playbackSpeed: Float, position: Int) {
        mCode = EPISODE
        play(source, url, position, playbackSpeed)
    }

    fun playProgram(source: String?, url: String) {
        mCode = PROGRAM
        play(source, url)
    }

    /**
     * Defaults to pausing the host player for the sample.
     */
    fun playSample(source: String?, url: String) {
        mCode = SAMPLE
        playSample(source, url, AudioSampleInterruptType.SAMPLE_PAUSE_AUDIO)
    }

    fun playSample(source: String?, url: String, audioSampleInterruptType: AudioSampleInterruptType) {
        mCode = SAMPLE
        mAudioSampleInterruptType = audioSampleInterruptType
        play(source, url)
    }

    private fun play(source: String?, url: String) {
        play(source, url, 0, 1f)
    }

    private fun play(source: String?, url: String, positionMillis: Int) {
        play(source, url, positionMillis, 1f)
    }

    /**
     * Resets mInterrupted so position polling can run again. A speed of 1 and a position of 0 are
     * left off the stream.
     */
    private fun play(source: String?, url: String, positionMillis: Int, playbackSpeed: Float) {
        mInterrupted = false
        val intent = getServiceIntent("com.miravo.clip.audio.ACTION_PLAY")
        val audioStream = getAudioStream(source, url)
        if (playbackSpeed != 1f) {
            audioStream.playbackSpeed = playbackSpeed
        }
        if (positionMillis > 0) {
            audioStream.seekTo = positionMillis.toLong()
        }
        // Every play request is marked transitory and skips the fade.
        audioStream.transitory = true
        audioStream.skipFade = true
        if (isMusicCast) {
            audioStream.onDemand = true
            audioStream.onDemandStartSeconds = mPositionSeconds.toLong()
        }
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
        // The receiver is registered before the service starts so the first broadcasts are caught.
        registerBroadcastReceivers()
        // The host is interrupted only for a sample when no interruption or music cast restart is
        // in progress, the host is playing and not paused, and an interrupt type was set;
        // otherwise the service is simply started below. With SAMPLE_PAUSE_AUDIO the service
        // starts only when pause() returns true; with SAMPLE_DUCK_AUDIO it always starts after
        // ducking.
        if (!mInterruptedTransient) {
            if (!mAudibleTransient) {
                if (mPlayerCallback != null) {
                    if (mPlayerCallback.isPlaying()) {
                        if (mPlayerCallback != null) {
                            if (!mPlayerCallback.isPaused()) {
                                if (isSample) {
                                    if (this::mAudioSampleInterruptType.isInitialized) {
                                        if (mAudioSampleInterruptType == AudioSampleInterruptType.SAMPLE_PAUSE_AUDIO) {
                                            if (pause()) {
                                                Preferences.GetContext().startService(intent)
                                            }
                                        } else if (mAudioSampleInterruptType == AudioSampleInterruptType.SAMPLE_DUCK_AUDIO) {
                                            duck()
                                            Preferences.GetContext().startService(intent)
                                        }
                                        // Returns in both interrupt cases, so the start at the end
                                        // is skipped; when pause() returns false nothing is
                                        // started.
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Preferences.GetContext().startService(intent)
    }

    fun stopSample(url: String?) {
        stop(url)
    }

    /**
     * Uses the stored source and current code; only the URL is taken from the argument.
     */
    fun stop(url: String?) {
        val intent = getServiceIntent("com.miravo.clip.audio.ACTION_STOP")
        val audioStream = getAudioStream(url)
        audioStream.transitory = true
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
        Preferences.GetContext().startService(intent)
    }

    fun seekTo(positionSeconds: Int, position: Int, url: String) {
        mPositionSeconds = positionSeconds
        seekTo(position, url)
    }

    /**
     * A music cast cannot seek in place: the target is stored, mAudibleTransient set and the
     * stream stopped, then onStopped replays from mPosition. Other kinds send a silent seek;
     * exceptions while building or sending are swallowed.
     */
    fun seekTo(position: Int, url: String) {
        try {
            if (isMusicCast) {
                mAudibleTransient = true
                mPosition = position
                stop(url)
                return
            } else {
                mPosition = 0
            }
            val intent = getServiceIntent("com.miravo.clip.audio.ACTION_SEEK")
            val audioStream = getAudioStream(url)
            audioStream.seekTo = position.toLong()
            audioStream.seekToSilently = true
            audioStream.skipFade = true
            intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
            Preferences.GetContext().startService(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * duration is passed as the stream's seekTo value; the ACTION_SEEK_FORWARD action tells the
     * service which direction applies.
     */
    fun seekForward(duration: Long, url: String) {
        try {
            val intent = getServiceIntent("com.miravo.clip.audio.ACTION_SEEK_FORWARD")
            val audioStream = getAudioStream(url)
            audioStream.seekTo = duration
            audioStream.seekToSilently = true
            audioStream.skipFade = true
            intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
            Preferences.GetContext().startService(intent)
        } catch (ignored: Exception) {
        }
    }

    fun seekBack(duration: Long, url: String) {
        try {
            val intent = getServiceIntent("com.miravo.clip.audio.ACTION_SEEK_BACK")
            val audioStream = getAudioStream(url)
            audioStream.seekTo = duration
            audioStream.seekToSilently = true
            audioStream.skipFade = true
            intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
            Preferences.GetContext().startService(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Marks the host as interrupted and audible so unduck restores it later; always returns true.
     */
    private fun duck(): Boolean {
        mInterruptedTransient = true
        mWasAudible = true
        if (mPlayerCallback != null) {
            mPlayerCallback.duck()
        }
        return mInterruptedTransient
    }

    /**
     * Restores the host only when this controller ducked it; otherwise the receiver is dropped.
     * Either way the URL and flags reset, so later broadcasts are ignored until the next play.
     */
    private fun unduck() {
        if (mWasAudible && mInterruptedTransient) {
            if (mPlayerCallback != null) {
                mPlayerCallback.unduck()
            }
        } else {
            unregisterBroadcastReceivers()
        }
        mUrl = null
        mWasAudible = false
        mInterruptedTransient = false
    }

    /**
     * Setting mInterrupted stops the next scheduled position request.
     */
    fun pause(url: String) {
        mInterrupted = true
        val intent = getServiceIntent("com.miravo.clip.audio.ACTION_PAUSE")
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", getAudioStream(url).toJSONString())
        Preferences.GetContext().startService(intent)
    }

    /**
     * Returns the previous mWasAudible, which is also stored as mInterruptedTransient; mWasAudible
     * is then set true.
     */
    private fun pause(): Boolean {
        mInterruptedTransient = mWasAudible
        mWasAudible = true
        if (mPlayerCallback != null) {
            mPlayerCallback.pause()
        }
        return mInterruptedTransient
    }

    /**
     * Position polling restarts for the kinds that report a position; this requires mUrl to have
     * been set by an earlier play.
     */
    fun resume(url: String) {
        mInterrupted = false
        val intent = getServiceIntent("com.miravo.clip.audio.ACTION_RESUME")
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", getAudioStream(url).toJSONString())
        Preferences.GetContext().startService(intent)
        if (isMusicCast || isEpisode || isSample) {
            requestPosition(mUrl!!)
        }
    }

    /**
     * Same restore and reset as unduck, but resuming a host that a pausing sample interrupted.
     */
    private fun resume() {
        if (mWasAudible && mInterruptedTransient) {
            if (mPlayerCallback != null) {
                mPlayerCallback.resume()
            }
        } else {
            unregisterBroadcastReceivers()
        }
        mUrl = null
        mWasAudible = false
        mInterruptedTransient = false
    }

    /**
     * Passes the audio string and the activity's class name so the service can build its
     * notification.
     */
    fun showNotification(activity: Activity, audio: String) {
        val intent = getServiceIntent("com.miravo.clip.audio.ACTION_NOTIFICATION")
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO", audio)
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_ACTIVITY", activity.javaClass.name)
        Preferences.GetContext().startService(intent)
    }

    /**
     * Asks the service to broadcast the current position; onPosition schedules this again each
     * second, forming the polling loop.
     */
    private fun requestPosition(url: String) {
        try {
            val intent = getServiceIntent("com.miravo.clip.audio.ACTION_REQUEST_POSITION")
            val audioStream = getAudioStream(url)
            audioStream.transitory = true
            intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
            Preferences.GetContext().startService(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * With the default empty action no action is set, which is how stopService uses it.
     */
    private fun getServiceIntent(action: String? = ""): Intent {
        val intent = Intent(Preferences.GetContext(), AudioPlayerService::class.java)
        if (!TextUtils.isEmpty(action)) {
            intent.action = action
        }
        return intent
    }

    /**
     * An empty or null source becomes "" and does not replace mSource; the URL is always stored as
     * mUrl, so this call also changes which broadcasts are matched.
     */
    private fun getAudioStream(source: String?, url: String?): AudioStream {
        val s = if (TextUtils.isEmpty(source)) "" else {
            mSource = source
            source
        }
        mUrl = url
        return AudioStream(mCode, s, url, false)
    }

    /**
     * Unlike the two-argument form, leaves mUrl untouched.
     */
    private fun getAudioStream(url: String?): AudioStream {
        return AudioStream(mCode, if (TextUtils.isEmpty(mSource)) "" else mSource, url, false)
    }

    private val isMusicCast: Boolean
        private get() = mCode == MUSIC_CAST
    private val isMusicStation: Boolean
        private get() = mCode == MUSIC_STATION
    private val isEpisode: Boolean
        private get() = mCode == EPISODE
    private val isProgram: Boolean
        private get() = mCode == PROGRAM
    private val isSample: Boolean
        private get() = mCode == SAMPLE

    /**
     * A matching id reports playing unless it is the replay after a music cast seek, then starts
     * polling for the kinds with a position. A different id while the host was interrupted, but
     * not transiently, replays the current URL.
     */
    private fun onPlaying(id: Int, bundle: Bundle?) {
        if (mUrl != null) {
            if (id == mUrl.hashCode()) {
                if (mAudibleTransient) {
                    mAudibleTransient = false
                } else {
                    if (mAudioPlayerControllerCallback != null) {
                        mAudioPlayerControllerCallback!!.onPlaying(mUrl, bundle?.getString("com.miravo.clip.audio.CONTENT_LENGTH"))
                    }
                }
                if (isMusicCast || isEpisode || isSample) {
                    requestPosition(mUrl!!)
                }
            } else if (mWasAudible && !mInterruptedTransient) {
                play(mSource, mUrl!!)
            }
        }
    }

    /**
     * Metadata is forwarded only for the current URL; the bundle keys map in order onto the
     * metadata fields.
     */
    private fun onMetadata(id: Int, bundle: Bundle?) {
        if (mUrl != null) {
            if (id == mUrl.hashCode()) {
                if (mAudioPlayerControllerCallback != null) {
                    mAudioPlayerControllerCallback!!.onMetadata(
                        mUrl, AudioPlayerMetadata(
                            bundle?.getString("com.miravo.clip.audio.METADATA_ALBUM"),
                            bundle?.getString("com.miravo.clip.audio.METADATA_ARTIST"),
                            bundle?.getString("com.miravo.clip.audio.METADATA_METADATA_AUDIO_ID"),
                            bundle?.getString("com.miravo.clip.audio.METADATA_IMAGE_URL"),
                            bundle?.getString("com.miravo.clip.audio.METADATA_LYRICS_URL"),
                            bundle?.getString("com.miravo.clip.audio.METADATA_NEXT_TRACK"),
                            bundle?.getString("com.miravo.clip.audio.METADATA_TITLE")
                        )
                    )
                }
            }
        }
    }

    /**
     * When mUrl is null only id 0 matches. Example: duration 125000 and position 29500 leave 95500
     * ms, giving 1 minute and 95 - 60 = 35 seconds, so "01:35". A duration of 0 or 1 reports
     * nothing, but polling still continues.
     */
    private fun onPosition(id: Int, bundle: Bundle?) {
        if (id == if (mUrl == null) 0 else mUrl.hashCode()) {
            if (mAudioPlayerControllerCallback != null && bundle != null) {
                // Music cast uses the caller's duration; other kinds take the service's value,
                // narrowed from Long to Int.
                val duration: Int = if (isMusicCast) {
                    mDuration
                } else {
                    bundle.getLong("com.miravo.clip.audio.DURATION").toInt()
                }
                val position = bundle.getLong("com.miravo.clip.audio.POSITION").toInt()
                if (duration > 1) {
                    val minutes =
                        String.format("%02d", TimeUnit.MILLISECONDS.toMinutes((duration - position).toLong()))
                    val seconds = String.format(
                        "%02d",
                        TimeUnit.MILLISECONDS.toSeconds((duration - position).toLong()) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes((duration - position).toLong())
                        )
                    )
                    mAudioPlayerControllerCallback!!.onPosition(
                        AudioPlayerPosition(duration, position, "$minutes:$seconds"),
                        bundle.getString("com.miravo.clip.audio.CONTENT_LENGTH")
                    )
                }
                // Keep polling the position every second while playback is not interrupted
                if (!mInterrupted) {
                    Handler(Looper.getMainLooper()).postDelayed({ if (mUrl != null) requestPosition(mUrl!!) }, 1000)
                }
            }
        }
    }

    /**
     * Paused events carry no id check. For a sample the first pause replays the sample once, with
     * mInterruptedTransient set so it does not repeat.
     */
    private fun onPaused() {
        if (mUrl != null) {
            if (isMusicStation || isMusicCast || isEpisode || isProgram) {
                if (mAudioPlayerControllerCallback != null) {
                    mAudioPlayerControllerCallback!!.onPaused(mUrl)
                }
            } else if (isSample) {
                if (!mInterruptedTransient) {
                    mInterruptedTransient = true
                    play(mSource, mUrl!!)
                }
            }
        }
    }

    /**
     * For a sample, a resume event only drops the receiver.
     */
    private fun onResumed() {
        if (mUrl != null) {
            if (isMusicStation || isMusicCast || isEpisode || isProgram) {
                if (mAudioPlayerControllerCallback != null) {
                    mAudioPlayerControllerCallback!!.onResumed(mUrl)
                }
            } else if (isSample) {
                unregisterBroadcastReceivers()
            }
        }
    }

    /**
     * During a music cast seek the stop is part of the restart: play is called again from
     * mPosition and the stop is not reported. Otherwise the stop is reported and a sample restores
     * the host player according to its interrupt type.
     */
    private fun onStopped(id: Int) {
        if (mUrl != null) {
            if (id == mUrl.hashCode()) {
                if (isMusicCast) {
                    if (mAudibleTransient) {
                        play(mSource, mUrl!!, mPosition)
                        return
                    }
                }
                if (mAudioPlayerControllerCallback != null) {
                    mAudioPlayerControllerCallback!!.onStopped(mUrl)
                }
                if (isSample) {
                    if (this::mAudioSampleInterruptType.isInitialized) {
                        if (mAudioSampleInterruptType == AudioSampleInterruptType.SAMPLE_PAUSE_AUDIO) {
                            resume()
                        } else if (mAudioSampleInterruptType == AudioSampleInterruptType.SAMPLE_DUCK_AUDIO) {
                            unduck()
                        }
                    }
                }
            }
        }
    }

    /**
     * Same host restore as onStopped, so a failing sample also ends the host's pause or duck.
     */
    private fun onError(id: Int) {
        if (mUrl != null) {
            if (id == mUrl.hashCode()) {
                if (mAudioPlayerControllerCallback != null) {
                    mAudioPlayerControllerCallback!!.onError(mUrl)
                }
                if (isSample) {
                    if (this::mAudioSampleInterruptType.isInitialized) {
                        if (mAudioSampleInterruptType == AudioSampleInterruptType.SAMPLE_PAUSE_AUDIO) {
                            resume()
                        } else if (mAudioSampleInterruptType == AudioSampleInterruptType.SAMPLE_DUCK_AUDIO) {
                            unduck()
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the service through an intent that has no action.
     */
    private fun stopService() {
        Preferences.GetContext().stopService(getServiceIntent())
    }

    /**
     * The receiver is registered as not exported, so only broadcasts from this app reach it.
     */
    private fun registerBroadcastReceivers() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_METADATA")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_POSITION")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_PAUSED")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_RESUMED")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_STOPPED")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_ERROR")
        Preferences.GetContext().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Unregistering a receiver that is not registered throws; the exception is logged and ignored,
     * so repeated calls have no effect beyond the log.
     */
    private fun unregisterBroadcastReceivers() {
        try {
            Preferences.GetContext().unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
            General.Log.d()
        }
    }

    /**
     * These code strings are sent in each AudioStream and compared by the is* properties.
     */
    companion object {
        private const val MUSIC_CAST = "Music_Cast"
        private const val MUSIC_STATION = "Music_Station"
        private const val EPISODE = "Episode"
        private const val PROGRAM = "Program"
        private const val SAMPLE = "Sample"
    }
}
