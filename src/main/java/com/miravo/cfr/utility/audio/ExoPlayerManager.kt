/*
 * Plays audio streams through one shared ExoPlayer and handles audio focus, a track queue, resume
 * positions and duration reporting. getInstance builds the player the first time and asks for
 * audio focus on every call; the focus result sets playbackNowAuthorized, which play() uses as
 * playWhenReady, and the focus listener later starts delayed playback or pauses it. play() stops
 * the current media, keeps the saved position only when the URL is unchanged, and swaps in a
 * single new listener that reports states and retries on error. playNext polls the queue and, on
 * STATE_ENDED, picks a callback event and calls itself again. Durations reach durationCallback
 * from background metadata extraction and from player events.
 */
package com.miravo.cfr.utility.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.miravo.cfr.model.TrackItem
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.upstream.DefaultAllocator

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * A single object, so every caller shares one player, one queue, one saved position and one set of
 * focus flags.
 */
object ExoPlayerManager {
    internal const val TAG = "ExoPlayerManager"
    private var exoPlayer: ExoPlayer? = null
    private var playerListener: Player.Listener? = null
    private lateinit var audioManager: AudioManager
    private lateinit var focusRequest: AudioFocusRequest
    private var playCallback: OnPlayCallback? = null
    private var durationCallback: ((Long) -> Unit)? = null
    /**
     * Bound to the main looper; it receives the audio focus callbacks and runs the delayed
     * teardown after a permanent focus loss.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted after AUDIOFOCUS_LOSS; play() and resume() remove it, so a new request within that
     * second cancels the teardown.
     */
    private val delayedStopRunnable = Runnable {
        stop()
        release()
    }
    /**
     * Set when the focus request is answered with DELAYED and cleared by the later GAIN; both
     * flags are written under focusLock.
     */
    var playbackDelayed = false
    /**
     * Becomes playWhenReady in play(), so media prepared without granted focus loads but stays
     * silent until focus is gained.
     */
    var playbackNowAuthorized = false
    val focusLock: Any = Any()

    interface OnPlayCallback {
        fun onPlayingState(state: Int)
        fun onPlay() {}
        fun onPause() {}
        fun onPlayNext() {}
        fun onPlayPrevious() {}
        fun onCompletion() {}
        fun onLoadMore() {}
    }

    /**
     * Handled as FIFO: playNext polls the head, so each track leaves the queue when it starts.
     */
    private val queue = ConcurrentLinkedQueue<TrackItem>()
    /**
     * Set by playNext and cleared by release; on STATE_ENDED the listener stops the player only
     * while it is true.
     */
    internal var isPlayNext = false
    var currentUrl: String? = null
        private set
    /**
     * Saved playback position in milliseconds: pause() records it, stop() and release() set it to
     * zero, and play() reuses it only when the URL is the same.
     */
    private var lastPosition: Long = 0
    /**
     * Increased on each player error; once it reaches 3, further errors go to the caller's
     * callback as an error code.
     */
    internal var retryCount = 0
    private val listenerAdded = AtomicBoolean(false) // Track if listener is already added
    /**
     * Used only by extractDurationFromUrl, so metadata lookups run off the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    
    /**
     * Get or create the ExoPlayer instance and request audio focus.
     */
    fun getInstance(context: Context): ExoPlayer {
        // The application context is used so the shared object does not keep an Activity alive.
        val appContext = context.applicationContext
        // Only the first call after startup or after release() builds a player; later calls reuse
        // it.
        if (exoPlayer == null) {
            // Create load control with custom buffering
            val loadControl = DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, 65536))
                .setBufferDurationsMs(
                    50000, // Min buffer before playback starts
                    50000, // Max buffer size
                    5000, // Min buffer before playback resumes
                    5000 // Min buffer after rebuffer
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()
            
            exoPlayer = ExoPlayer.Builder(appContext)
                .setLoadControl(loadControl)
                .build()
        }

        // The focus request is rebuilt and resent on every call, so each play() asks for focus
        // again.
        audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            // Allows the DELAYED result that requestFocus records and that the GAIN branch acts
            // on.
            setAcceptsDelayedFocusGain(true)
            setOnAudioFocusChangeListener(afChangeListener, handler)
        }.build()
        requestFocus()
        // exoPlayer is non-null here because the branch above assigns it when it was missing.
        return exoPlayer!!
    }

    /**
     * Runs on the main-looper handler given to the focus request.
     */
    private val afChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Log.d("AutoP01", "ExoPlayerManager: onAudioFocusChange focusChange=$focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Log.d("AutoP01", "ExoPlayerManager: AUDIOFOCUS_GAIN.")
                // Only a delayed request starts playback here; otherwise just log.
                synchronized(focusLock) {
                    // A GAIN without a pending delayed request only logs, so a gain after a
                    // transient loss does not resume playback by itself.
                    if (playbackDelayed) {
                        playbackDelayed = false
                        playbackNowAuthorized = true
                        exoPlayer?.play()
                    }
                }
            }

            // Pausing first saves the position; stop and release run one second (1000 ms) later
            // unless play() or resume() removes the runnable.
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.d("AutoP01", "ExoPlayerManager: AUDIOFOCUS_LOSS. Pausing permanently.")
                pause()
                // Stop and release the player after one second
                handler.postDelayed(delayedStopRunnable, TimeUnit.SECONDS.toMillis(1))
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Log.d(
                    "AutoP01",
                    "ExoPlayerManager: AUDIOFOCUS_LOSS_TRANSIENT. Pausing."
                )
                pause()
            }

            // A duck request is handled like a transient loss: playback pauses instead of lowering
            // the volume.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.d(
                    "AutoP01",
                    "ExoPlayerManager: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK. Pausing (logic says pause, not duck?)."
                )
                pause()
            }
        }
    }

    /**
     * The callback receives Player states and, once retries are used up, a PlaybackException error
     * code, both as plain Ints.
     */
    fun play(context: Context, url: String, onCompletion: (Int) -> Unit) {
        Timber.tag(TAG).d(" play url $url, currentUrl=$currentUrl, lastPosition=$lastPosition")
        Log.d("AutoP01", "ExoPlayerManager.play() called. URL=$url")
        handler.removeCallbacks(delayedStopRunnable)
        val appContext = context.applicationContext
        val player = getInstance(appContext)
        // For example, pausing at 42000 ms and then playing the same URL starts at 42000; a
        // different URL starts at 0.
        val isSameUrl = (currentUrl == url)
        val startPos = if (isSameUrl) lastPosition else 0L

        // stop() sets lastPosition to zero, so the start position is captured before it and
        // written back after.
        stop()
        lastPosition = startPos // Set lastPosition AFTER stop() to ensure it's not overwritten
        Timber.tag(TAG).d(" play - after stop: lastPosition=$lastPosition (sameUrl=$isSameUrl)")
        
        // The caller hears BUFFERING at once, before the media item is prepared.
        onCompletion.invoke(Player.STATE_BUFFERING)
        
        // Try to extract duration from URL before loading in player
        extractDurationFromUrl(url) { durationMs ->
            // Store duration if extracted successfully (even before player starts)
            val duration = durationMs
            // currentUrl is set further down before this callback arrives on the main thread, so a
            // result for a URL that has since been replaced is dropped.
            if (duration != null && duration > 0 && currentUrl == url) {
                // Notify via callback so it can be stored with metadata
                durationCallback?.invoke(duration)
            }
        }
        
        val mediaItem = MediaItem.fromUri(url)
        player.setMediaItem(mediaItem)
        player.prepare()
        // Seek to lastPosition BEFORE playing to ensure correct starting position
        player.seekTo(lastPosition)
        // If focus was DELAYED this stays false, and the GAIN branch of the focus listener starts
        // playback later.
        player.playWhenReady = playbackNowAuthorized
        currentUrl = url

        Log.d(TAG, " listener applied")
        
        // Every state is passed to onCompletion before the local handling below.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                Log.d("AutoP01", "ExoPlayerManager.onPlaybackStateChanged: $state")
                onCompletion(state)
                when (state) {
                    Player.STATE_READY -> {
                        // When ready, try to get duration from player
                        checkAndNotifyDuration()
                    }

                    Player.STATE_ENDED -> {
                        // Only the listener currently registered stops the player, and that stop
                        // also sets lastPosition to zero.
                        if (isPlayNext && playerListener === this) {
                            stop()
                        }
                    }
                }
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                checkAndNotifyDuration()
            }

            // Errors 1 to 3 call play() again with the same URL and callback, which installs a new
            // listener in place of this one; the fourth reports the error code.
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                Timber.tag(TAG).d("onPlayerError%s", error.errorCode)
                Log.d("AutoP01", "ExoPlayerManager.onPlayerError: errorCode=${error.errorCode}")
                // Retry playback up to three times
                if (retryCount < 3) {
                    Log.d("AutoP01", "ExoPlayerManager: Retrying playback...")
                    retryCount++
                    play(appContext, url, onCompletion)
                } else {
                    onCompletion.invoke(error.errorCode)
                }
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                checkAndNotifyDuration()
            }
        }
        
        // Remove the previous listener so callbacks are not delivered twice
        playerListener?.let { player.removeListener(it) }
        
        // Update the listener reference and add it
        playerListener = listener
        player.addListener(listener)
    }

    /**
     * The callback is stored even when the queue is empty or the head track has no playUrl; in
     * those cases nothing plays.
     */
    fun playNext(context: Context, callback: OnPlayCallback) {
        val appContext = context.applicationContext
        this.isPlayNext = true
        playCallback = callback
        Timber.tag(TAG).d(" queue size ${queue.size}")
        val currentTrack = queue.poll()

        Timber.tag(TAG).d(" nextTrack $currentTrack")
        currentTrack?.let { track ->
            val streamUrl = track.playUrl
            if (streamUrl != null) {
                Timber.tag(TAG).d(" nextTrack url $streamUrl")
                play(appContext, streamUrl) { state ->
                    if (state == Player.STATE_ENDED) {
                        if (queue.isEmpty()) {
                            callback.onCompletion()
                        } else {
                            if (queue.size == 1) {
                                callback.onLoadMore()
                            } else {
                                callback.onPlayNext()
                            }
                            playNext(appContext, callback)
                        }
                    } else {
                        callback.onPlayingState(state)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no player exists; a position is kept only when it is set and not negative.
     */
    fun pause() {
        Log.d("AutoP01", "ExoPlayerManager.pause() called.")
        val player = exoPlayer
        if (player != null) {
            if (player.isPlaying) {
                // Save position before pausing
                val currentPos = player.currentPosition
                if (currentPos != C.TIME_UNSET && currentPos >= 0) {
                    lastPosition = currentPos
                    Timber.tag(TAG).d("pause - Saved position: $lastPosition")
                }
                player.pause()
            } else {
                // Even if not playing, save the current position
                val currentPos = player.currentPosition
                // While not playing, the position is recorded only in READY state, so a buffering
                // or idle player keeps the earlier lastPosition.
                if (currentPos != C.TIME_UNSET && currentPos >= 0 && player.playbackState == Player.STATE_READY) {
                    lastPosition = currentPos
                    Timber.tag(TAG).d("pause - Saved position (already paused): $lastPosition")
                }
                // A buffering player would still start once ready, so it is paused too.
                player.pause()
            }
        }
    }

    /**
     * Only a READY or BUFFERING player that is not playing is restarted, after seeking to
     * lastPosition when it is above zero.
     */
    fun resume() {
        Timber.tag(TAG).d("Resume called - current position $lastPosition")
        Log.d("AutoP01", "ExoPlayerManager.resume() called.")
        handler.removeCallbacks(delayedStopRunnable)
        val player = exoPlayer
        if (player != null) {
            val playbackState = player.playbackState
            Timber.tag(TAG).d("Resume - playbackState=$playbackState, isPlaying=${player.isPlaying}, lastPosition=$lastPosition")
            when (playbackState) {
                Player.STATE_READY -> {
                    if (!player.isPlaying) {
                        // Seek to saved position if we have one
                        if (lastPosition > 0) {
                            player.seekTo(lastPosition)
                        }
                        player.play()
                        Timber.tag(TAG).d("Resume - Resuming from position $lastPosition")
                    }
                    // If already playing, don't do anything
                }

                Player.STATE_BUFFERING -> {
                    // When buffering, seek to saved position if available
                    if (!player.isPlaying) {
                        if (lastPosition > 0) {
                            player.seekTo(lastPosition)
                        }
                        player.play()
                        Timber.tag(TAG).d("Resume - Resuming from position $lastPosition (buffering state)")
                    }
                }

                // IDLE and ENDED need a new play() call, because the media has to be prepared
                // again.
                Player.STATE_IDLE, Player.STATE_ENDED -> {
                    // If the player is in IDLE or ENDED state, we cannot simply resume.
                    Timber.tag(TAG).w("Resume - Player is in IDLE/ENDED state, cannot resume. lastPosition=$lastPosition")
                }
                
                else -> {
                    Timber.tag(TAG).w("Resume - Unknown playback state: $playbackState")
                }
            }
        }
    }

    /**
     * Keeps the player instance and its listener; only playback stops and the saved position is
     * cleared.
     */
    fun stop() {
        exoPlayer?.stop()
        lastPosition = 0 // Reset position on full stop
    }

    /**
     * The listener is removed before the player is released; afterwards getInstance builds a new
     * player and the duration callback must be set again.
     */
    fun release() {
        isPlayNext = false
        abandonAudioFocus()
        listenerAdded.set(false) // Reset when player is released
        playerListener?.let { listener ->
            exoPlayer?.removeListener(listener)
        }
        playerListener = null
        exoPlayer?.release()
        exoPlayer = null
        currentUrl = null
        lastPosition = 0
        durationCallback = null
    }

    fun isPlaying(): Boolean {
        return exoPlayer?.isPlaying == true
    }

    fun isCurrentTrack(url: String): Boolean {
        return currentUrl == url
    }

    /**
     * audioManager and focusRequest are lateinit, so calling this before getInstance throws
     * UninitializedPropertyAccessException.
     */
    fun requestFocus() {
        val result = audioManager.requestAudioFocus(focusRequest)
        synchronized(focusLock) {
            // GRANTED clears any pending delay, DELAYED marks one and withholds playback, and
            // FAILED or other results withhold it.
            playbackNowAuthorized = when (result) {
                AudioManager.AUDIOFOCUS_REQUEST_FAILED -> false
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                    playbackDelayed = false
                    true
                }
                AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                    playbackDelayed = true
                    false
                }

                else -> false
            }
        }
    }

    fun clearQueue() {
        queue.clear()
    }

    fun addTracks(tracks: List<TrackItem>) {
        queue.addAll(tracks)
    }

    /**
     * After the removal the next queued track starts at once, but only if playNext stored a
     * callback earlier.
     */
    fun removeTrackFromQueue(context: Context, trackItem: TrackItem) {
        queue.remove(trackItem)
        playCallback?.let {
            playNext(context.applicationContext, it)
        }
    }

    fun queueSize() = queue.size

    /**
     * The isInitialized checks let release() run even when getInstance was never called; failures
     * are only logged.
     */
    private fun abandonAudioFocus() {
        try {
            if (this::audioManager.isInitialized && this::focusRequest.isInitialized) {
                audioManager.abandonAudioFocusRequest(focusRequest)
            }
        } catch (e: Throwable) {
            Log.w(TAG, "abandonAudioFocus failed: ${e.message}")
        }
    }
    
    /**
     * Get the current playback position in milliseconds
     */
    fun getCurrentPosition(): Long {
        // With no player the position is 0, and an unset or negative position is also reported as
        // 0.
        val player = exoPlayer
        val position = if (player != null) {
            player.currentPosition
        } else {
            0L
        }
        // Return 0 if position is invalid (C.TIME_UNSET means unset/invalid)
        return if (position == C.TIME_UNSET || position < 0) 0L else position
    }
    
    /**
     * Get the total duration of the current track in milliseconds
     */
    fun getDuration(): Long? {
        // Returns null when there is no player or the length is not yet known.
        val player = exoPlayer
        val duration = if (player != null) {
            player.duration
        } else {
            C.TIME_UNSET
        }
        return if (duration == C.TIME_UNSET || duration <= 0) null else duration
    }
    
    /**
     * Set callback to be notified when duration becomes available
     */
    fun setDurationCallback(callback: ((Long) -> Unit)?) {
        durationCallback = callback
    }
    
    /**
     * Extract duration from URL using MediaMetadataRetriever.
     * Runs on the IO dispatcher and reports the result on the main thread.
     */
    fun extractDurationFromUrl(url: String, callback: (Long?) -> Unit) {
        // For example, a duration string "245000" gives 245000 ms, while a missing or non-numeric
        // value or a thrown exception gives null; the callback always runs on the main thread.
        coroutineScope.launch {
            var retriever: MediaMetadataRetriever? = null
            try {
                retriever = MediaMetadataRetriever()
                // The headers map is empty, so the request carries no extra headers.
                retriever.setDataSource(url, HashMap<String, String>())
                val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val durationMs = durationStr?.toLongOrNull()
                withContext(Dispatchers.Main) {
                    if (durationMs != null && durationMs > 0) {
                        Timber.tag(TAG).d("Extracted duration from URL: $durationMs ms")
                        callback(durationMs)
                    } else {
                        Timber.tag(TAG).w("Could not extract duration from URL: $url")
                        callback(null)
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error extracting duration from URL: $url")
                withContext(Dispatchers.Main) {
                    callback(null)
                }
            } finally {
                // The retriever is released in every case, and an error during release is only
                // logged.
                try {
                    retriever?.release()
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Error releasing MediaMetadataRetriever")
                }
            }
        }
    }
    
    /**
     * Check and notify duration if available (called from the player listener)
     */
    private fun checkAndNotifyDuration() {
        // READY, timeline changes and media item transitions all call this, so the same duration
        // can reach the callback several times for one track.
        val durationMs = getDuration()
        if (durationMs != null && durationMs > 0) {
            durationCallback?.invoke(durationMs)
        }
    }
}
