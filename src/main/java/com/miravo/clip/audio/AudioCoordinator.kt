package com.miravo.clip.audio

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.miravo.clip.mfcc.TypeClassifier
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Plays a live station through its StreamAnalyzer and AudioPlayerService. With commercial (and
 * talk) skipping on, the analyzer hands back only buffered songs, and the gaps between them are
 * covered with cover content: discover-artist audio, shortcasts and the secure pre-loads for the
 * active genres. A cover track runs on a StreamSwitchingCountdownTimer; once the stream has a song
 * buffered, the cover track ends 5 s early and the song plays. A station that is not available
 * after LOAD_TIMEOUT_MS falls back to cover content.
 */
class AudioCoordinator(
    listener: IAudioCoordinatorListener?,
    private var mDebugListener: IAudioCoordinatorDebugListener?,
    private val mKey: String,
    private var mActiveGenres: Array<String>,
    private var mAudioSources: MutableList<String>,
    internal val mStationBumpers: List<JSONObject>,
    subscribed: Boolean,
    internal val mCar: Boolean,
    private val mPlayDJ: Boolean
) : IAudioCoordinator, IStreamAnalyzerListener, ISecureAudioCallback, IDiscoverArtistAudioCallback,
    IShortcastAudioCallback {

    /** One loaded stream with its analyzer. */
    class StreamAnalyzerWrapper(val streamAnalyzer: StreamAnalyzer, val audioStream: AudioStream) {
        internal var hasBufferedContent = false
        internal var retries = 0
    }

    companion object {
        private const val COVER_DEFAULT_MS = 30000L
        private const val SEEK_MS = 30000L
        private const val MAX_RETRIES = 3
        private const val RETRY_DELAY_MS = 5000L
        private const val OFFLINE_RETRY_DELAY_MS = 60000L
        private const val MAX_COVER_ATTEMPTS = 3
    }

    internal val LOAD_TIMEOUT_MS = 20000L
    internal var mListener: IAudioCoordinatorListener? = listener
    internal var mSubscribed = subscribed
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal val mStreamAnalyzerWrappers: MutableList<StreamAnalyzerWrapper> = mutableListOf()
    internal var mIsRadioAvailable = false
    internal var mStationOffline = false
    internal var mLoadTimeoutRunnable: Runnable? = null
    internal var mPendingAudioStream: AudioStream? = null
    internal var mPendingStreamWrapper: StreamAnalyzerWrapper? = null
    internal var mPendingPlayFullSong = false

    // Cover content countdown (StreamSwitchingCountdownTimer)
    internal var mPlayingStreamSwitching = false
    internal var mPlayingStreamSwitchingMillisecondsPlayed = 0L
    internal var mCoverContentStartedByUserSkip = false
    private var mPlayingStreamSwitchingCountDownTimer: StreamSwitchingCountdownTimer? = null
    private var mPlayingStreamSwitchingMillisecondsRemaining = 0L
    private var mPausedStreamSwitchingMillisecondsRemaining = 0L

    private val mSecureAudio = SecureAudio()
    private val mDiscoverArtistAudio = DiscoverArtistAudio()
    private val mShortcastAudio = ShortcastAudio()
    private val mExecutor = Executors.newSingleThreadExecutor()

    private var mPlayingWrapper: StreamAnalyzerWrapper? = null
    private var mCover: TopicUpdate? = null
    private var mCoverStream: AudioStream? = null
    private var mRequestingCover = false
    private var mCoverAttempts = 0
    private var mStationInterrupted = false
    private var mAdBreakAnnounced = true
    private var mSecondsBehindLive = 0L
    private var mCanGoBack = false
    private var mCanGoForward = false
    private var mPaused = false
    private var mClosed = false

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(AudioPlayerService.AUDIO_PLAYER_PACKAGE) != context.packageName) return
            if (intent.action == AudioPlayerService.NOTIFICATION_RADIO_AVAILABLE) {
                mIsRadioAvailable = true
                return
            }
            val cover = mCoverStream ?: return
            if (intent.getIntExtra(AudioPlayerService.NOTIFICATION_ID, 0) != (cover.origionalUrl?.hashCode() ?: 0)) return
            when (intent.action) {
                AudioPlayerService.NOTIFICATION_ACTION_PLAYING -> onCoverPlaying()
                AudioPlayerService.NOTIFICATION_ACTION_POSITION -> {
                    val duration = intent.getLongExtra(AudioPlayerService.DURATION, 0)
                    if (mPlayingStreamSwitchingCountDownTimer == null && duration > 0)
                        startPlayingStreamSwitchingCountdown(duration - intent.getLongExtra(AudioPlayerService.POSITION, 0))
                }
                AudioPlayerService.NOTIFICATION_ACTION_ERROR -> {
                    General.Log.w("AudioCoordinator: cover content failed: " + intent.getStringExtra(AudioPlayerService.ERROR_MESSAGE))
                    playNext()
                }
            }
        }
    }

    init {
        mSecureAudio.initialize(mKey, this)
        mDiscoverArtistAudio.initialize(this)
        mShortcastAudio.initialize(this)
        val filter = IntentFilter()
        filter.addAction(AudioPlayerService.NOTIFICATION_RADIO_AVAILABLE)
        filter.addAction(AudioPlayerService.NOTIFICATION_ACTION_PLAYING)
        filter.addAction(AudioPlayerService.NOTIFICATION_ACTION_POSITION)
        filter.addAction(AudioPlayerService.NOTIFICATION_ACTION_ERROR)
        Preferences.GetContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    //region IAudioCoordinator

    override fun loadStream(audioStream: AudioStream?, playFullSong: Boolean): AudioCoordinator? {
        if (audioStream == null) return null
        onMain { loadStreamBody(audioStream, playFullSong) }
        return this
    }

    override fun loadStreams(audioStreams: Array<AudioStream>?, playFullSong: Boolean): AudioCoordinator? {
        if (audioStreams.isNullOrEmpty()) return null
        audioStreams.forEach { loadStream(it, playFullSong) }
        return this
    }

    override fun unloadStream(audioStream: AudioStream?) {
        onMain {
            mStreamAnalyzerWrappers.filter { it.audioStream.origionalUrl == audioStream?.origionalUrl }.forEach { wrapper ->
                if (mPlayingWrapper == wrapper) {
                    wrapper.streamAnalyzer.stopPlayingStream()
                    mPlayingWrapper = null
                }
                wrapper.streamAnalyzer.unload()
                mStreamAnalyzerWrappers.remove(wrapper)
            }
        }
    }

    override fun close() {
        onMain {
            if (mClosed) return@onMain
            mClosed = true
            mLoadTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
            mainHandler.removeCallbacksAndMessages(null)
            cancelPlayingStreamSwitchingCountdown()
            stopCover()
            mStreamAnalyzerWrappers.forEach { wrapper ->
                if (mPlayingWrapper == wrapper) wrapper.streamAnalyzer.stopPlayingStream()
                wrapper.streamAnalyzer.unload()
            }
            mStreamAnalyzerWrappers.clear()
            mPlayingWrapper = null
            mDiscoverArtistAudio.close()
            mShortcastAudio.close()
            mExecutor.shutdown()
            try {
                Preferences.GetContext().unregisterReceiver(mReceiver)
            } catch (e: Exception) {
            }
            mListener = null
        }
    }

    override val contentContext: AudioPlaybackContext?
        get() {
            val cover = mCover?.mAudio ?: return AudioPlaybackContext("live", hasDiscovrInventory(), "not_applicable")
            val discovr = cover.optBoolean(AudioConstant.IS_FROM_DISCOVR)
            return AudioPlaybackContext(
                if (discovr) "discovr" else "cover",
                hasDiscovrInventory(),
                if (discovr) "not_applicable" else mSecureAudio.getLastFallbackReason()
            )
        }

    override fun duckAudio() {
        mPlayingWrapper?.streamAnalyzer?.duckAudio() ?: mCoverStream?.let { startService(AudioPlayerService.ACTION_DUCK_AUDIO, it) }
    }

    override fun unduckAudio() {
        mPlayingWrapper?.streamAnalyzer?.unduckAudio() ?: mCoverStream?.let { startService(AudioPlayerService.ACTION_UNDUCK_AUDIO, it) }
    }

    /** Voice-overs play over the current audio, which is ducked meanwhile. */
    override fun playDJVoiceOver(event: DJAudio.Event, title: String, subtitle: String) {
        if (mClosed) return
        val commercialFree = mPlayingWrapper?.audioStream?.skipCommercials ?: (mCover != null)
        val feedCode = mPendingAudioStream?.feedCode
        mExecutor.execute {
            val audio = DJAudio.GetNext(event, commercialFree, title, subtitle, false)?.mAudio ?: return@execute
            val url = getUrl(audio) ?: return@execute
            val stream = AudioStream(feedCode, "DJ", url, false)
            stream.duckCurrentAudio = true
            startService(AudioPlayerService.ACTION_PLAY, stream)
        }
    }

    override fun back() {
        onMain {
            val playing = mPlayingWrapper
            if (playing != null) {
                playing.streamAnalyzer.back()
            } else if (mCoverStream != null && mCanGoBack) {
                seekCover(AudioPlayerService.ACTION_SEEK_BACK, -SEEK_MS)
            }
        }
    }

    override fun forward() {
        onMain {
            val playing = mPlayingWrapper
            if (playing != null) {
                playing.streamAnalyzer.forward()
            } else if (mCoverStream != null && mCanGoForward) {
                seekCover(AudioPlayerService.ACTION_SEEK_FORWARD, SEEK_MS)
            }
        }
    }

    override fun pause() {
        onMain {
            mPaused = true
            val playing = mPlayingWrapper
            if (playing != null) {
                playing.streamAnalyzer.pause()
            } else mCoverStream?.let {
                if (mPlayingStreamSwitchingCountDownTimer != null) {
                    val remaining = mPlayingStreamSwitchingMillisecondsRemaining
                    cancelPlayingStreamSwitchingCountdown()
                    mPausedStreamSwitchingMillisecondsRemaining = remaining
                }
                startService(AudioPlayerService.ACTION_PAUSE, it)
            }
        }
    }

    override fun resume() {
        onMain {
            mPaused = false
            val playing = mPlayingWrapper
            if (playing != null) {
                playing.streamAnalyzer.resume()
            } else mCoverStream?.let {
                startService(AudioPlayerService.ACTION_RESUME, it)
                if (mPausedStreamSwitchingMillisecondsRemaining > 0) {
                    startPlayingStreamSwitchingCountdown(mPausedStreamSwitchingMillisecondsRemaining)
                    mPausedStreamSwitchingMillisecondsRemaining = 0
                }
            } ?: playNext()
        }
    }

    override fun setGenres(activeGenres: Array<String>, audioSources: MutableList<String>) {
        mActiveGenres = activeGenres
        mAudioSources = audioSources
    }

    /** A song skips to cover content; a cover track skips to what comes next. */
    override fun skip() {
        onMain {
            mPaused = false
            val playing = mPlayingWrapper
            if (playing != null) {
                mCoverContentStartedByUserSkip = true
                playing.streamAnalyzer.skip()
            } else if (mCoverStream != null) {
                cancelPlayingStreamSwitchingCountdown()
                mListener?.audioCoordinatorPlayNext(this)
                playNext()
            }
        }
    }

    override fun setDebugListener(debugListener: IAudioCoordinatorDebugListener?) {
        mDebugListener = debugListener
    }

    override fun hasDiscovrInventory(): Boolean = mSecureAudio.hasDiscovrInventoryForActiveBuckets()

    override fun showNotification(activity: Activity, audio: JSONObject) {
        val intent = Intent(Preferences.GetContext(), AudioPlayerService::class.java)
        intent.action = AudioPlayerService.ACTION_NOTIFICATION
        intent.putExtra(AudioPlayerService.AUDIO_PLAYER_AUDIO, audio.toString())
        intent.putExtra(AudioPlayerService.AUDIO_PLAYER_ACTIVITY, activity.javaClass.name)
        Preferences.GetContext().startService(intent)
    }

    override fun setSubscribed(subscribed: Boolean) {
        mSubscribed = subscribed
        mStreamAnalyzerWrappers.forEach { it.streamAnalyzer.setSubscribed(subscribed) }
    }

    //endregion

    //region Playback

    /** Plays the first stream with a song ready, else cover content. */
    internal fun playNext() {
        if (mClosed) return
        cancelPlayingStreamSwitchingCountdown()
        mPlayingStreamSwitching = false
        val ready = mStreamAnalyzerWrappers.firstOrNull { it.streamAnalyzer.canPlay() }
        if (ready != null) {
            playStream(ready)
        } else {
            playCoverContent()
        }
    }

    private fun playStream(wrapper: StreamAnalyzerWrapper) {
        val position = StreamAnalyzer.Position()
        if (!wrapper.streamAnalyzer.play(position)) return
        stopCover()
        mPlayingWrapper = wrapper
        mCoverAttempts = 0
        mAdBreakAnnounced = false
        mSecondsBehindLive = position.secondsBehindLive
        if (wrapper == mPendingStreamWrapper) {
            if (mPendingPlayFullSong) wrapper.streamAnalyzer.setPlayFullSong()
            mPendingStreamWrapper = null
        }
        mListener?.audioCoordinatorAudioChanged(this, wrapper.audioStream.source, wrapper.audioStream.origionalUrl, mSecondsBehindLive)
        mListener?.audioCoordinatorCanSkip(this, wrapper.audioStream.skipCommercials)
    }

    private fun playCoverContent() {
        if (mRequestingCover) return
        mPlayingWrapper = null
        val sources = mActiveGenres.toList() + mAudioSources
        val choices = mutableListOf<() -> Unit>()
        if (DiscoverArtistAudio.AUDIO_SOURCE_DISCOVER_ARTIST in sources && mDiscoverArtistAudio.hasNext())
            choices.add { mDiscoverArtistAudio.getNext() }
        if (ShortcastAudio.AUDIO_SOURCE_SHORTCASTS in sources && mShortcastAudio.hasNext())
            choices.add { mExecutor.execute { onMain { playCover(mShortcastAudio.getNext()) } } }
        val buckets: Array<String?> = mActiveGenres.filter { it != DiscoverArtistAudio.AUDIO_SOURCE_DISCOVER_ARTIST && it != ShortcastAudio.AUDIO_SOURCE_SHORTCASTS }.toTypedArray()
        if (buckets.isNotEmpty() && mSecureAudio.hasNext(buckets))
            choices.add { mSecureAudio.getNext(buckets) }
        if (choices.isEmpty()) {
            onCoverUnavailable()
            return
        }
        mRequestingCover = true
        choices[General.Random(0, choices.size - 1)]()
    }

    /** Without cover content the coordinator waits for the stream; before the station ever played, that is an error. */
    private fun onCoverUnavailable() {
        mRequestingCover = false
        stopCover()
        if (!mIsRadioAvailable && mLoadTimeoutRunnable == null && mStreamAnalyzerWrappers.none { it.hasBufferedContent }) {
            mListener?.audioCoordinatorError(this, mPendingAudioStream?.origionalUrl, -1, "The audio stream is currently unavailable")
        }
    }

    private fun playCover(update: TopicUpdate?) {
        mRequestingCover = false
        if (mClosed || mPlayingWrapper != null) return
        val audio = update?.mAudio
        val url = audio?.let { getUrl(it) }
        if (audio == null || url == null) {
            if (++mCoverAttempts < MAX_COVER_ATTEMPTS) playNext() else onCoverUnavailable()
            return
        }
        mCoverAttempts = 0
        val stream = AudioStream(mPendingAudioStream?.feedCode, update.mStationCode, url, false)
        stream.pause = mPaused
        mCover = update
        mCoverStream = stream
        mPlayingStreamSwitchingMillisecondsPlayed = 0
        mPlayingStreamSwitching = mStreamAnalyzerWrappers.any { it.hasBufferedContent }
        mSecureAudio.audioChanged(audio)
        mDiscoverArtistAudio.audioChanged(audio)
        startService(AudioPlayerService.ACTION_PLAY, stream)
        mListener?.audioCoordinatorAudioChanged(this, update.mStationCode, url, 0, audio)
        mListener?.audioCoordinatorCanSkip(this, true)
        setCanGoBack(0)
        setCanGoForward(0)
    }

    /** The countdown starts once the cover track plays, from its track_length or else the player's duration. */
    private fun onCoverPlaying() {
        if (mPlayingStreamSwitchingCountDownTimer != null || mPaused) return
        val seconds = General.GetText(mCover?.mAudio, AudioConstant.TRACK_LENGTH)?.toLongOrNull() ?: 0
        if (seconds > 0) {
            startPlayingStreamSwitchingCountdown(seconds * 1000)
        } else mCoverStream?.let {
            startService(AudioPlayerService.ACTION_REQUEST_POSITION, it)
            // Some streams never report a duration: they end after COVER_DEFAULT_MS.
            mainHandler.postDelayed({
                if (mCoverStream == it && mPlayingStreamSwitchingCountDownTimer == null && !mPaused)
                    startPlayingStreamSwitchingCountdown(COVER_DEFAULT_MS)
            }, 2000)
        }
        if (mPlayDJ && !mAdBreakAnnounced && !mCoverContentStartedByUserSkip) {
            mAdBreakAnnounced = true
            playDJVoiceOver(DJAudio.Event.AD_BREAK, General.GetText(mCover?.mAudio, "title") ?: "", General.GetText(mCover?.mAudio, "subtitle") ?: "")
        }
    }

    private fun stopCover() {
        mCoverStream?.let { startService(AudioPlayerService.ACTION_STOP, it) }
        mCover = null
        mCoverStream = null
    }

    private fun seekCover(action: String, millis: Long) {
        val cover = mCoverStream ?: return
        val stream = AudioStream(cover.feedCode, cover.source, cover.origionalUrl, false)
        stream.seekTo = Math.abs(millis)
        stream.seekToSilently = true
        stream.skipFade = true
        startService(action, stream)
        val remaining = mPlayingStreamSwitchingMillisecondsRemaining - millis
        if (mPlayingStreamSwitchingCountDownTimer != null && remaining > 0) {
            mPlayingStreamSwitchingMillisecondsPlayed = Math.max(0, mPlayingStreamSwitchingMillisecondsPlayed + millis)
            startPlayingStreamSwitchingCountdown(remaining)
        }
    }

    private fun startPlayingStreamSwitchingCountdown(millis: Long) {
        cancelPlayingStreamSwitchingCountdown()
        calculatePlayingStreamSwitchingTimeRemaining(millis)
        mPlayingStreamSwitchingCountDownTimer = StreamSwitchingCountdownTimer(millis, this)
        mPlayingStreamSwitchingCountDownTimer!!.start()
    }

    internal fun cancelPlayingStreamSwitchingCountdown() {
        mPlayingStreamSwitchingCountDownTimer?.cancel()
        mPlayingStreamSwitchingCountDownTimer = null
        mPlayingStreamSwitchingMillisecondsRemaining = 0
    }

    internal fun calculatePlayingStreamSwitchingTimeRemaining(millisUntilFinished: Long) {
        mPlayingStreamSwitchingMillisecondsRemaining = millisUntilFinished
    }

    /** Cover tracks can go back once 30 s have played. */
    internal fun setCanGoBack(millisPlayed: Long) {
        val canGoBack = millisPlayed > SEEK_MS
        if (canGoBack != mCanGoBack) mListener?.audioCoordinatorCanGoBack(this, canGoBack.also { mCanGoBack = it })
    }

    /** Cover tracks can go forward while more than 30 s remain. */
    internal fun setCanGoForward(millisUntilFinished: Long) {
        val canGoForward = millisUntilFinished > SEEK_MS
        if (canGoForward != mCanGoForward) mListener?.audioCoordinatorCanGoForward(this, canGoForward.also { mCanGoForward = it })
    }

    internal fun loadDiscoverArtistAudio(key: String) {
        mDiscoverArtistAudio.load(key)
    }

    internal fun loadShortCastAudio(key: String) {
        mShortcastAudio.load(key)
    }

    /** Network call: run it off the main thread. */
    internal fun checkStreamUrlReachable(streamUrl: String): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(streamUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.responseCode in 200..399
        } catch (e: Exception) {
            false
        } finally {
            connection?.disconnect()
        }
    }

    private fun getUrl(audio: JSONObject): String? {
        val feed = audio.optJSONObject("feed") ?: return null
        return feed.optString(AudioConstant.STREAM_URL).ifEmpty { feed.optString("file_url") }.ifEmpty { null }
    }

    private fun startService(action: String, stream: AudioStream) {
        val intent = Intent(Preferences.GetContext(), AudioPlayerService::class.java)
        intent.action = action
        intent.putExtra(AudioPlayerService.AUDIO_PLAYER_AUDIO_STREAM, stream.toJSONString())
        Preferences.GetContext().startService(intent)
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** Unloads an analyzer before its reload; what it was playing is left to cover content. */
    private fun release(wrapper: StreamAnalyzerWrapper) {
        wrapper.streamAnalyzer.unload()
        wrapper.hasBufferedContent = false
        if (mPlayingWrapper == wrapper) mPlayingWrapper = null
    }

    private fun wrapperOf(analyzer: StreamAnalyzer?) = mStreamAnalyzerWrappers.firstOrNull { it.streamAnalyzer === analyzer }

    private fun isPlaying(analyzer: StreamAnalyzer?) = analyzer != null && mPlayingWrapper?.streamAnalyzer === analyzer

    //endregion

    //region IStreamAnalyzerListener

    override fun streamAnalyzerHasFinishedPlaying(analyzer: StreamAnalyzer) {
        if (!isPlaying(analyzer)) return
        mPlayingWrapper = null
        mListener?.audioCoordinatorPlayNext(this)
        playNext()
    }

    override fun streamAnalyzerMessage(analyzer: StreamAnalyzer, message: String?) {
        mDebugListener?.audioCoordinatorDebugMessage(this, message)
    }

    /** Retryable errors reload the analyzer while its URL answers; an unreachable station is out to lunch. */
    override fun streamAnalyzerError(analyzer: StreamAnalyzer?, errorCode: Int, message: String?, streamStartedSuccessfully: Boolean) {
        val wrapper = wrapperOf(analyzer) ?: return
        if (!streamStartedSuccessfully || wrapper.retries >= MAX_RETRIES) {
            mListener?.audioCoordinatorError(this, wrapper.audioStream.origionalUrl, errorCode, message)
            return
        }
        wrapper.retries++
        release(wrapper)
        if (mPlayingWrapper == null && mCoverStream == null) playNext()
        val url = wrapper.audioStream.origionalUrl ?: ""
        mExecutor.execute {
            val reachable = checkStreamUrlReachable(url)
            onMain {
                if (mClosed) return@onMain
                if (reachable) {
                    mainHandler.postDelayed(StreamAnalyzerErrorRetry1(wrapper, wrapper.audioStream, this, this), RETRY_DELAY_MS)
                } else {
                    mStationOffline = true
                    mStationInterrupted = true
                    mListener?.audioCoordinatorStationOutToLunch(this, wrapper.audioStream.source ?: "")
                    mainHandler.postDelayed(StreamAnalyzerErrorRetry5(wrapper, wrapper.audioStream, this, this), OFFLINE_RETRY_DELAY_MS)
                }
            }
        }
    }

    /** No slice was classified for a while: a coffee break, covered while the analyzer reloads. */
    override fun streamAnalyzerLoadingError(analyzer: StreamAnalyzer?) {
        val wrapper = wrapperOf(analyzer) ?: return
        if (!mStationInterrupted) {
            mStationInterrupted = true
            mListener?.audioCoordinatorStationCoffeeBreak(this, wrapper.audioStream.source ?: "")
        }
        release(wrapper)
        if (mPlayingWrapper == null && mCoverStream == null) playNext()
        mainHandler.postDelayed(StreamAnalyzerErrorRetry4(wrapper, wrapper.audioStream, this, this), RETRY_DELAY_MS)
    }

    override fun streamAnalyzerAudioChanged(analyzer: StreamAnalyzer?, secondsBehindLive: Long) {
        if (!isPlaying(analyzer)) return
        mSecondsBehindLive = secondsBehindLive
        mListener?.audioCoordinatorAudioChanged(this, secondsBehindLive)
    }

    override fun streamAnalyzerAudioChanged(analyzer: StreamAnalyzer?, audio: JSONObject?) {
        val wrapper = mPlayingWrapper
        if (!isPlaying(analyzer) || wrapper == null) return
        mListener?.audioCoordinatorAudioChanged(this, wrapper.audioStream.source, wrapper.audioStream.origionalUrl, mSecondsBehindLive, audio)
    }

    /** Classification means the station is back; with skipping on, silence before the first song is covered. */
    override fun streamAnalyzerClassification(analyzer: StreamAnalyzer?, classifications: List<TypeClassifier.Recognition?>?) {
        val wrapper = wrapperOf(analyzer) ?: return
        wrapper.retries = 0
        if (mStationInterrupted) {
            mStationInterrupted = false
            mStationOffline = false
            mListener?.audioCoordinatorStationRecovered(this, wrapper.audioStream.source ?: "")
        }
        val recognitions = classifications?.filterNotNull() ?: emptyList()
        recognitions.firstOrNull()?.title?.let { CoverContentSessionManager.addStreamClassificationLog(it) }
        mListener?.audioCoordinatorClassification(this, wrapper.audioStream.source, recognitions)
        if (wrapper.audioStream.skipCommercials && mPlayingWrapper == null && mCoverStream == null && !wrapper.streamAnalyzer.canPlay()) {
            playNext()
        }
    }

    override fun streamAnalyzerApproximateLiveCommercialBreakDetected(analyzer: StreamAnalyzer?) {
        if (isPlaying(analyzer)) mListener?.audioCoordinatorApproximateLiveCommercialBreakDetected(this)
    }

    override fun streamAnalyzerHasBufferedContent(analyzer: StreamAnalyzer?) {
        val wrapper = wrapperOf(analyzer) ?: return
        wrapper.hasBufferedContent = true
        if (mPlayingWrapper == null && mCoverStream == null && !mRequestingCover) {
            playNext()
        } else if (mCoverStream != null) {
            mPlayingStreamSwitching = true
        }
    }

    override fun streamAnalyzerLostBufferedContent(analyzer: StreamAnalyzer?) {
        wrapperOf(analyzer)?.hasBufferedContent = false
        mPlayingStreamSwitching = mStreamAnalyzerWrappers.any { it.hasBufferedContent }
    }

    override fun streamAnalyzerCanGoBack(analyzer: StreamAnalyzer?, canGoBack: Boolean) {
        if (isPlaying(analyzer)) mListener?.audioCoordinatorCanGoBack(this, canGoBack.also { mCanGoBack = it })
    }

    override fun streamAnalyzerCanGoForward(analyzer: StreamAnalyzer?, canGoForward: Boolean) {
        if (isPlaying(analyzer)) mListener?.audioCoordinatorCanGoForward(this, canGoForward.also { mCanGoForward = it })
    }

    //endregion

    //region Cover content callbacks

    override fun onSecureAudioNext(topicUpdate: TopicUpdate?) {
        onMain { playCover(topicUpdate) }
    }

    override fun onSecureAudioHasContent() {
        mListener?.audioCoordinatorMixerAvailable(this, true)
    }

    override fun onSecureAudioLostContent() {
        mListener?.audioCoordinatorMixerAvailable(this, false)
    }

    override fun onDiscoverArtistAudioNext(audioData: TopicUpdate?) {
        onMain { playCover(audioData) }
    }

    override fun onShortcastLostContent() {
        General.Log.d("AudioCoordinator: shortcasts lost their content")
    }

    //endregion
}
