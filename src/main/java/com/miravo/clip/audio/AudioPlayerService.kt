package com.miravo.clip.audio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.miravo.clip.R
import com.miravo.clip.mfcc.AudioML
import com.miravo.clip.mfcc.AudioML.Model
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.audio.TeeAudioProcessor
import com.google.android.exoplayer2.audio.WavUtil
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson

import org.json.JSONObject

import java.io.File
import java.io.RandomAccessFile
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Implements the wrapper callback so that each ExoPlayerWrapper built in startExoPlayer reports
 * state changes, metadata and errors back to this service. The service then finds the matching
 * stream through the wrapper it is handed.
 */
class AudioPlayerService : Service(), ExoPlayerWrapper.IExoPlayerWrapperCallback {

    /**
     * Holds the latest PlayAudioURLTask started from playAudioUrl. Each call overwrites it, and
     * initializePlayURLTask cancels whatever it holds.
     */
    private var mPlayAudioURLTask: AsyncTask<*, *, *>? = null
    /**
     * Created on first use by getPlayHandler on the main looper. playAudioUrl posts through it so
     * that initializePlayURLTask can discard requests that have not started yet.
     */
    private var mPlayHandler: Handler? = null
    /**
     * Holds the listening players, keyed by origionalUrl rather than resolvedUrl. Redirects and
     * playlists rewrite resolvedUrl, while later pause, seek and stop intents still carry the
     * original key.
     */
    private val mExoPlayers: MutableMap<String, ExoPlayerWrapper> = Collections.synchronizedMap(HashMap())
    /**
     * Holds the classification capture players, kept apart from mExoPlayers so that starting or
     * replacing normal playback does not tear them down. The sink's resample removes entries from
     * here.
     */
    private val mClassificationExoPlayers: MutableMap<String, ExoPlayerWrapper> = Collections.synchronizedMap(HashMap())
    private var mOutputFilename: String? = null
    /**
     * Holds the entries of the most recently parsed playlist, shared by all tasks. When an entry
     * answers with an unexpected HTTP status, the task moves on to the entry after it.
     */
    private var mAudioPlayerURLs: Array<String>? = null
    companion object {
        /**
         * This is the only rate the classification sink captures. flush restarts the player at
         * this rate whenever the decoder reports any other rate.
         */
        private const val SAMPLE_RATE_44100_KHZ = 44100
        /**
         * startExoPlayer forwards this value to SampleRateRenderersFactory. Ordinary starts and
         * the classify retry pass it, while the sink's resample asks for SAMPLE_RATE_44100_KHZ
         * instead.
         */
        internal const val SAMPLE_RATE_NO_CHANGE = -1
        /**
         * These are the broadcast actions sent back to the app. All of them except
         * NOTIFICATION_RADIO_AVAILABLE go only to runtime-registered receivers and carry
         * NOTIFICATION_ID, the hash of the stream's origionalUrl, or 0 when it is absent.
         */
        const val NOTIFICATION_RADIO_AVAILABLE = "com.miravo.clip.audio.NOTIFICATION_RADIO_AVAILABLE"
        const val NOTIFICATION_ACTION_PLAYING = "com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING"
        const val NOTIFICATION_ACTION_PAUSED = "com.miravo.clip.audio.NOTIFICATION_ACTION_PAUSED"
        const val NOTIFICATION_ACTION_RESUMED = "com.miravo.clip.audio.NOTIFICATION_ACTION_RESUMED"
        const val NOTIFICATION_ACTION_VOICE_OVER_STARTED = "com.miravo.clip.audio.NOTIFICATION_ACTION_VOICE_OVER_STARTED"
        const val NOTIFICATION_ACTION_VOICE_OVER_ENDED = "com.miravo.clip.audio.NOTIFICATION_ACTION_VOICE_OVER_ENDED"
        const val NOTIFICATION_ACTION_STOPPED = "com.miravo.clip.audio.NOTIFICATION_ACTION_STOPPED"
        const val NOTIFICATION_ACTION_POSITION = "com.miravo.clip.audio.NOTIFICATION_ACTION_POSITION"
        const val NOTIFICATION_ACTION_METADATA = "com.miravo.clip.audio.NOTIFICATION_ACTION_METADATA"
        const val NOTIFICATION_ACTION_CLASSIFICATION = "com.miravo.clip.audio.NOTIFICATION_ACTION_CLASSIFICATION"
        const val NOTIFICATION_ACTION_ERROR = "com.miravo.clip.audio.NOTIFICATION_ACTION_ERROR"
        /**
         * These are the intent actions handled in onStartCommand; most of them need a parsable
         * AUDIO_PLAYER_AUDIO_STREAM extra.
         */
        const val ACTION_NOTIFICATION = "com.miravo.clip.audio.ACTION_NOTIFICATION"
        const val ACTION_PLAY = "com.miravo.clip.audio.ACTION_PLAY"
        const val ACTION_PLAY_CLASSIFICATION_SLICES = "com.miravo.clip.audio.ACTION_PLAY_CLASSIFICATION_SLICES"
        const val ACTION_SEEK = "com.miravo.clip.audio.ACTION_SEEK"
        const val ACTION_STOP = "com.miravo.clip.audio.ACTION_STOP"
        const val ACTION_PAUSE = "com.miravo.clip.audio.ACTION_PAUSE"
        const val ACTION_RESUME = "com.miravo.clip.audio.ACTION_RESUME"
        const val ACTION_REQUEST_POSITION = "com.miravo.clip.audio.ACTION_REQUEST_POSITION"
        const val ACTION_REFRESH_PLAYING = "com.miravo.clip.audio.ACTION_REFRESH_PLAYING"
        const val ACTION_SEEK_BACK = "com.miravo.clip.audio.ACTION_SEEK_BACK"
        const val ACTION_SEEK_FORWARD = "com.miravo.clip.audio.ACTION_SEEK_FORWARD"
        const val ACTION_PLAYBACK_SPEED = "com.miravo.clip.audio.ACTION_PLAYBACK_SPEED"
        const val ACTION_CLASSIFY = "com.miravo.clip.audio.ACTION_CLASSIFY"
        const val ACTION_STOP_CLASSIFY = "com.miravo.clip.audio.ACTION_STOP_CLASSIFY"
        const val ACTION_DUCK_AUDIO = "com.miravo.clip.audio.ACTION_DUCK_AUDIO"
        const val ACTION_UNDUCK_AUDIO = "com.miravo.clip.audio.ACTION_UNDUCK_AUDIO"
        const val ACTION_APPEND_CLASSIFICATION_SLICES = "com.miravo.clip.audio.ACTION_APPEND_CLASSIFICATION_SLICES"
        /**
         * These are extra keys. AUDIO_PLAYER_PACKAGE is attached to every outgoing broadcast with
         * this app's package name.
         */
        const val AUDIO_PLAYER_PACKAGE = "com.miravo.clip.audio.AUDIO_PLAYER_PACKAGE"
        const val AUDIO_PLAYER_ACTIVITY = "com.miravo.clip.audio.AUDIO_PLAYER_ACTIVITY"
        const val AUDIO_PLAYER_AUDIO = "com.miravo.clip.audio.AUDIO_PLAYER_AUDIO"
        const val AUDIO_PLAYER_AUDIO_STREAM = "com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM"
        const val NOTIFICATION_ID = "com.miravo.clip.audio.NOTIFICATION_ID"
        const val CONTENT_LENGTH = "com.miravo.clip.audio.CONTENT_LENGTH"
        const val DURATION = "com.miravo.clip.audio.DURATION"
        const val POSITION = "com.miravo.clip.audio.POSITION"
        /**
         * Classification broadcasts pair each FloatArray sample with its model output. Pairs 1 and
         * 2 are the overlap windows built in setClassification, and pair 3 is the current window
         * alone.
         */
        const val CLASSIFICATION_SAMPLE_1 = "com.miravo.clip.audio.CLASSIFICATION_SAMPLE_1"
        const val CLASSIFICATION_SAMPLE_2 = "com.miravo.clip.audio.CLASSIFICATION_SAMPLE_2"
        const val CLASSIFICATION_SAMPLE_3 = "com.miravo.clip.audio.CLASSIFICATION_SAMPLE_3"
        const val CLASSIFICATION_VALUE_1 = "com.miravo.clip.audio.CLASSIFICATION_VALUE_1"
        const val CLASSIFICATION_VALUE_2 = "com.miravo.clip.audio.CLASSIFICATION_VALUE_2"
        const val CLASSIFICATION_VALUE_3 = "com.miravo.clip.audio.CLASSIFICATION_VALUE_3"
        const val ERROR_CODE = "com.miravo.clip.audio.ERROR_CODE"
        const val ERROR_MESSAGE = "com.miravo.clip.audio.ERROR_MESSAGE"
        const val RETRYABLE = "com.miravo.clip.audio.RETRYABLE"
        const val METADATA_AUDIO_ID = "com.miravo.clip.audio.METADATA_METADATA_AUDIO_ID"
        const val METADATA_TITLE = "com.miravo.clip.audio.METADATA_TITLE"
        const val METADATA_ARTIST = "com.miravo.clip.audio.METADATA_ARTIST"
        const val METADATA_ALBUM = "com.miravo.clip.audio.METADATA_ALBUM"
        const val METADATA_IMAGE_URL = "com.miravo.clip.audio.METADATA_IMAGE_URL"
        const val METADATA_LYRICS_URL = "com.miravo.clip.audio.METADATA_LYRICS_URL"
        const val METADATA_NEXT_TRACK = "com.miravo.clip.audio.METADATA_NEXT_TRACK"
        /**
         * Byte offset of the RIFF chunk-size field, which sits just after the 4-byte RIFF tag.
         */
        private const val FILE_SIZE_MINUS_8_OFFSET = 4
        /**
         * Size of the header that writeFileHeader produces. It is made of four 4-byte tags and
         * sizes (16 bytes), the fmt size field plus its 16-byte body (20 bytes), and the data tag
         * with its size (8 bytes).
         */
        private const val HEADER_LENGTH = 44
        /**
         * Offset 40 is the data-chunk size field, the last four bytes of the header.
         */
        private const val FILE_SIZE_MINUS_44_OFFSET = HEADER_LENGTH - 4
    }
    /**
     * Deletes every slice left under the classify cache folder, so no stale slice files remain
     * before capture begins.
     */
    override fun onCreate() {
        super.onCreate()
        mOutputFilename = String.format("%s/audioStream", Preferences.GetSharedAudioCacheDirectory())
        houseKeeping()
    }

    /**
     * Players are stopped and pending play requests dropped before the probe executor shuts down
     * and the slice cache is deleted. shutdownNow interrupts a header probe that is still running.
     */
    override fun onDestroy() {
        stopAudioPlayers()
        streamHeaderExecutor.shutdownNow()
        houseKeeping()
        super.onDestroy()
    }

    /**
     * Upper bound on waiting for the second header probe. The probe itself may take up to 15 s to
     * connect plus 30 s per read, so on a slow server this 35 s cap decides first.
     */
    private val streamHeaderProbeTimeoutSeconds = 35L
    /**
     * A single thread means at most one no-user-agent probe runs at a time; later probes queue
     * behind it.
     */
    private val streamHeaderExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Looks up an optional string resource named app_user_agent by name at run time. getIdentifier
     * returns 0 when the build has no such resource, and that case or any exception falls back to
     * Mozilla/5.0. The same value is used by the probe in PlayAudioURLTask and by the player's
     * HTTP factory.
     */
    private fun getAppUserAgentForStreams(): String {
        return try {
            val res = applicationContext
            val fromConfig = res.resources.getIdentifier("app_user_agent", "string", res.packageName)
                .takeIf { it != 0 }?.let { res.getString(it) } ?: "Mozilla/5.0"
            fromConfig
        } catch (_: Exception) {
            "Mozilla/5.0"
        }
    }

    /**
     * Repeats the header request without setting a User-Agent and returns (Content-Type,
     * Content-Length), or (null, null) on any exception. The body is never read, and the
     * connection is disconnected in every case.
     */
    private fun fetchStreamHeadersWithoutUserAgent(urlString: String): Pair<String?, String?> {
        var connection: HttpURLConnection? = null
        return try {
            connection = FirebasePerfUrlConnection.instrument(URL(urlString).openConnection()) as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.instanceFollowRedirects = true
            // Reading the status sends the request and waits for the response headers before they
            // are read below; the status value itself is not needed.
            connection.responseCode
            val contentType = connection.contentType
            val contentLength = connection.getHeaderField("Content-Length")
            Pair(contentType, contentLength)
        } catch (_: Exception) {
            Pair(null, null)
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Runs the probe on streamHeaderExecutor and blocks the calling task for up to
     * streamHeaderProbeTimeoutSeconds. A timeout, an interruption, or a rejection after
     * shutdownNow returns (null, null), which leaves the caller's first values in place.
     */
    private fun fetchStreamHeadersWithoutUserAgentOffload(urlString: String): Pair<String?, String?> {
        return try {
            streamHeaderExecutor.submit(Callable { fetchStreamHeadersWithoutUserAgent(urlString) })
                .get(streamHeaderProbeTimeoutSeconds, TimeUnit.SECONDS)
        } catch (_: Exception) {
            Pair(null, null)
        }
    }

    /**
     * All actions except playback starts are handled directly on the main thread; playback starts
     * go through playAudioUrl. A null intent, a null action or an unknown action does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // This is null when the extras are missing or the stream JSON is empty or unparsable.
            // In that case every action below except ACTION_NOTIFICATION and ACTION_CLASSIFY does
            // nothing.
            val audioStream = getAudioStream(intent.extras)
            val action = intent.action
            if (action != null) {
                if (action == ACTION_RESUME || action == ACTION_PAUSE || action == ACTION_STOP) {
                    Log.d("AutoP01", "AudioPlayerService received action: $action")
                }

                when (action) {
                    // Playback, slice playback and classification all enter the same
                    // probe-and-start path. The AudioStream flags later decide which branch
                    // startExoPlayer takes.
                    ACTION_PLAY -> if (audioStream != null) playAudioUrl(audioStream)
                    ACTION_SEEK -> if (audioStream != null) seekTo(audioStream)
                    ACTION_STOP -> if (audioStream != null) stopAudioUrl(audioStream)
                    ACTION_PAUSE -> {
                        General.Log.d("ACTION_PAUSE called")
                        if (audioStream != null) pauseAudioUrl(audioStream)
                    }
                    ACTION_RESUME -> if (audioStream != null) resumeAudioUrl(audioStream)
                    // Needs the extras and an AUDIO_PLAYER_ACTIVITY class name. A missing or
                    // unparsable AUDIO_PLAYER_AUDIO gives null, and for null showNotification only
                    // cancels the shown notification.
                    ACTION_NOTIFICATION -> {
                        val audio = getAudio(intent.extras)
                        val extras = intent.extras!!
                        var audioPlayerActivity = extras.getString(AUDIO_PLAYER_ACTIVITY)!!
                        showNotification(audio, audioPlayerActivity)
                    }
                    // With both range bounds positive, playDownloadedAudioUrl starts this playback
                    // at once, without an HTTP probe.
                    ACTION_PLAY_CLASSIFICATION_SLICES -> if (audioStream != null) playAudioUrl(audioStream)
                    ACTION_REQUEST_POSITION -> if (audioStream != null) setPosition(audioStream)
                    ACTION_REFRESH_PLAYING -> if (audioStream != null) refreshPlaying(audioStream)
                    ACTION_SEEK_FORWARD -> if (audioStream != null) seekForward(audioStream)
                    ACTION_SEEK_BACK -> if (audioStream != null) seekBack(audioStream)
                    ACTION_PLAYBACK_SPEED -> if (audioStream != null) playbackSpeed(audioStream)
                    ACTION_CLASSIFY -> playAudioUrl(audioStream)
                    ACTION_STOP_CLASSIFY -> if (audioStream != null) stopAudioClassificationPlayer(audioStream)
                    ACTION_DUCK_AUDIO -> if (audioStream != null) duckAudio(audioStream)
                    ACTION_UNDUCK_AUDIO -> if (audioStream != null) unduckAudio(audioStream)
                    ACTION_APPEND_CLASSIFICATION_SLICES -> if (audioStream != null) appendClassificationSlices(audioStream)
                }
            }
        }
        // The base Service returns START_STICKY for current targets, so the system may restart a
        // killed service with a null intent, which the check above ignores.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Binding is not supported: clients reach the service only through start intents and hear from
     * it only through broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Parses the AUDIO_PLAYER_AUDIO_STREAM extra as JSON into a fresh AudioStream, swallowing
     * parse errors and returning null. Each intent therefore gets a new object, separate from the
     * one held by the wrapper of a running player.
     */
    private fun getAudioStream(bundle: Bundle?): AudioStream? {
        if (bundle != null) {
            try {
                val audioStreamData = bundle.getString(AUDIO_PLAYER_AUDIO_STREAM)
                if (!TextUtils.isEmpty(audioStreamData)) {
                    return AudioStream(JSONObject(audioStreamData!!))
                }
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * Same extraction for the notification JSON in AUDIO_PLAYER_AUDIO, which is returned without
     * conversion.
     */
    private fun getAudio(bundle: Bundle?): JSONObject? {
        if (bundle != null) {
            try {
                val audioData = bundle.getString(AUDIO_PLAYER_AUDIO)
                if (!TextUtils.isEmpty(audioData)) {
                    return JSONObject(audioData!!)
                }
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * The post lets initializePlayURLTask drop requests that are still queued. Once run, the task
     * goes to the shared thread pool, so tasks started by redirects or playlist entries can run
     * alongside earlier ones.
     */
    private fun playAudioUrl(audioStream: AudioStream?) {
        getPlayHandler().post {
            mPlayAudioURLTask = PlayAudioURLTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioStream)
        }
    }

    /**
     * Extends a running slice-playback player, found in mExoPlayers by origionalUrl, with more
     * slice files from the classify cache; without such a player nothing happens. A file that does
     * not exist is only logged, and its name is still queued.
     */
    private fun appendClassificationSlices(audioStream: AudioStream) {
        try {
            val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl] ?: return
            var slice = audioStream.rangeFrom
            // Breaking on equality keeps slice++ from running past rangeThrough. A rangeThrough of
            // Int.MAX_VALUE therefore ends after that slice instead of wrapping to a negative
            // value and looping forever.
            while (slice <= audioStream.rangeThrough) {
                val filename = getFileName(audioStream, slice)
                if (filename == null) {
                    Log.e(
                        "SLICE_CURRENT",
                        "appendClassificationSlices getFileName null slice=" + slice +
                            " range=" + audioStream.rangeFrom + "-" + audioStream.rangeThrough +
                            " urlHash=" + (audioStream.origionalUrl?.hashCode() ?: 0)
                    )
                } else if (!File(filename).exists()) {
                    Log.e(
                        "SLICE_CURRENT",
                        "appendClassificationSlices missing file slice=" + slice + " path=" + filename
                    )
                }
                if (filename != null) {
                    exoPlayerWrapper.player.addMediaItem(getMediaItem(filename))
                }
                if (slice == audioStream.rangeThrough) break
                slice++
            }
            // When commercials are not skipped and the stream asks for trimming, slices older than
            // the classifier's minimum are deleted in the background.
            if (!audioStream.skipCommercials) {
                trimCacheBack(audioStream)
            }
        } catch (e: Exception) {
            Log.e(
                "SLICE_CURRENT",
                "appendClassificationSlices failed range=" + audioStream.rangeFrom + "-" +
                    audioStream.rangeThrough + " urlHash=" + (audioStream.origionalUrl?.hashCode() ?: 0),
                e
            )
            // Marked retryable, so the app may request the same range again.
            setError(audioStream, e, true)
        }
    }

    /**
     * Returns true when the player has been started without an HTTP probe: for local file: or res:
     * URLs, or for a slice range with both bounds positive. False sends PlayAudioURLTask on to
     * probe the URL. An exception here reports a retryable error and still returns false, so the
     * probe runs as well.
     */
    private fun playDownloadedAudioUrl(audioStream: AudioStream): Boolean {
        try {
            // && binds tighter than ||, so the range test is a single alternative. For example,
            // rangeFrom 3 with rangeThrough 0 does not qualify.
            if (audioStream.resolvedUrl!!.startsWith("file:") || audioStream.resolvedUrl!!.startsWith("res:") ||
                audioStream.rangeFrom > 0 && audioStream.rangeThrough > 0
            ) {
                startAudioPlayer(audioStream)
                return true
            }
        } catch (e: Exception) {
            setError(audioStream, e, true)
        }
        return false
    }

    private fun startAudioPlayer(audioStream: AudioStream, contentType: String = "") {
        try {
            if (contentType.startsWith("text")) {
                setError(audioStream, "The audio stream is currently unavailable", false)
            } else {
                startExoPlayer(audioStream, SAMPLE_RATE_NO_CHANGE)
            }
        } catch (e: Exception) {
            setError(audioStream, e, true)
        }
    }

    private fun getDefaultRenderersFactory(audioStream: AudioStream, sampleRate: Int): DefaultRenderersFactory {
        return SampleRateRenderersFactory(audioStream, this, sampleRate, applicationContext)
    }

    /**
     * Turns a queue entry into a MediaItem. A res: prefix names a raw resource by numeric id:
     * res:2131 becomes a raw-resource URI for id 2131, and a non-numeric id throws
     * NumberFormatException. An entry that Network.ParseURLCommand accepts is used as it is, even
     * if it starts with res:.
     */
    private fun getMediaItem(url: String): MediaItem {
        return when {
            Network.ParseURLCommand(url) != null -> {
                MediaItem.fromUri(url)
            }
            url.startsWith("res:") -> {
                val platformFilename = Regex("res:").replaceFirst(url, "")
                val rawResourceDataSourceUri = RawResourceDataSource.buildRawResourceUri(platformFilename.toInt())
                MediaItem.fromUri(rawResourceDataSourceUri)
            }
            else -> {
                MediaItem.fromUri(url)
            }
        }
    }

    /**
     * Builds a progressive source in which every HTTP request asks for bytes from rangeFrom
     * onward: rangeFrom 0 sends bytes=0-, and 524288 sends bytes=524288-. The player's position
     * therefore counts from that byte offset, not from the start of the file.
     */
    private fun getOnDemandMediaSource(url: String?, rangeFrom: Long): MediaSource {
        // The user agent here comes from Util.getUserAgent with the app name, not from
        // getAppUserAgentForStreams.
        val factory = DefaultHttpDataSource.Factory()
            .setUserAgent(Util.getUserAgent(this.applicationContext, Preferences.GetAppName() ?: ""))
        val dataSourceFactory = DataSource.Factory {
            val dataSource = factory.createDataSource()
            // Set on every data source the factory creates, so each request, including those after
            // a reconnect, carries the range. Locale.US keeps the digits ASCII.
            dataSource.setRequestProperty("Range", java.lang.String.format(Locale.US, "bytes=%d-", rangeFrom))
            // Sent as an empty value when no device id is stored.
            dataSource.setRequestProperty("X-DeviceId", Preferences.GetDeviceId() ?: "")
            dataSource
        }
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(url))
            .setMediaMetadata(MediaMetadata.Builder().build())
            .build()
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
    }

    /**
     * Chooses the media source factory for classification capture. LEGACY uses the library's
     * context-only default, and CUSTOM uses the factory built on the app's HTTP settings in
     * startExoPlayer. Non-classify playback always uses CUSTOM.
     */
    private enum class ClassifyFactoryMode {
        LEGACY,
        CUSTOM
    }

    /**
     * Factory mode and retry count per resolvedUrl, kept for the life of the service. A URL that
     * needed the other factory therefore starts with it next time and is retried at most once.
     */
    private val classifyFactoryModeByUrl = HashMap<String, ClassifyFactoryMode>()
    private val classifyRetryCountByUrl = HashMap<String, Int>()

    /**
     * Builds a player and its queue inside a main-thread post, so the caller returns before the
     * player exists. The classify retry also calls this with the same AudioStream.
     */
    internal fun startExoPlayer(audioStream: AudioStream, sampleRate: Int) {
        General.Log.d("audio " + Gson().toJson(audioStream) + " sample rate " + sampleRate)
        Handler(applicationContext.mainLooper).post {
            // Buffers between 50 s and 50 s of audio and needs 5 s to start and 5 s to resume
            // after a stall. Prioritising time lets the duration targets win over the byte-size
            // limit.
            val loadControl = DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(
                    50000,
                    50000,
                    5000,
                    5000
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()
            // Icy-MetaData: 1 asks ICY stream servers to interleave track titles into the audio,
            // which the player can report as media metadata.
            val httpFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(getAppUserAgentForStreams())
                .setConnectTimeoutMs(15000)
                .setReadTimeoutMs(30000)
                .setDefaultRequestProperties(mapOf("Icy-MetaData" to "1"))
            // DefaultDataSource serves file, raw resource, content and asset URIs itself and hands
            // http(s) to httpFactory. This lets bumpers, res: entries and remote streams share one
            // queue.
            val defaultDataSourceFactory = DefaultDataSource.Factory(applicationContext, httpFactory)
            val resolvedUrl = audioStream.resolvedUrl ?: ""
            // For example, the first classify start for a URL uses LEGACY. After
            // tryRetryClassifyWithAlternateFactory flips the mode, the restart and any later start
            // for that URL use CUSTOM.
            val factoryMode = if (audioStream.classify) {
                classifyFactoryModeByUrl[resolvedUrl] ?: ClassifyFactoryMode.LEGACY
            } else {
                ClassifyFactoryMode.CUSTOM
            }
            val dataSourceFactory = if (audioStream.classify && factoryMode != ClassifyFactoryMode.CUSTOM) {
                DefaultMediaSourceFactory(applicationContext)
            } else {
                DefaultMediaSourceFactory(defaultDataSourceFactory)
            }
            // The renderers factory is where the stream and the requested sample rate enter the
            // player.
            val exoPlayerBuilder = ExoPlayer.Builder(applicationContext, getDefaultRenderersFactory(audioStream, sampleRate))
                .setLoadControl(loadControl)
            exoPlayerBuilder.setMediaSourceFactory(dataSourceFactory)
            val exoPlayer = exoPlayerBuilder.build()
            // Reverses the stream's own list in place before queueing, so intro bumpers [A, B]
            // play B, then A, then the main content.
            Collections.reverse(audioStream.introBumperUrls)
            for (introBumperUrl in audioStream.introBumperUrls) {
                exoPlayer.addMediaItem(getMediaItem(introBumperUrl))
            }
            // Slice playback queues each cached WAV slice from rangeFrom through rangeThrough in
            // order, so 4..6 queues 000004, 000005 and 000006. Classification capture never takes
            // this branch, even with a range set.
            if (!audioStream.classify && audioStream.rangeFrom > 0 && audioStream.rangeThrough > 0) { // partial slices from generator cache (playback)
                var slice = audioStream.rangeFrom
                while (slice <= audioStream.rangeThrough) {
                    val filename = getFileName(audioStream, slice)
                    if (filename == null) {
                        Log.e(
                            "SLICE_CURRENT",
                            "getFileName null for playback slice=" + slice +
                                " range=" + audioStream.rangeFrom + "-" + audioStream.rangeThrough +
                                " urlHash=" + (audioStream.origionalUrl?.hashCode() ?: 0)
                        )
                    } else {
                        val fileExists = File(filename).exists()
                        if (!fileExists) {
                            Log.e(
                                "SLICE_CURRENT",
                                "Missing slice file for playback slice=" + slice + " path=" + filename
                            )
                        }
                        // A slice file that does not exist yet is still queued; only the log above
                        // records it.
                        exoPlayer.addMediaItem(getMediaItem(filename))
                    }
                    // Same overflow guard as in appendClassificationSlices.
                    if (slice == audioStream.rangeThrough) break
                    slice++
                }
                // Runs after queueing and deletes only slices below rangeFrom, so the files just
                // queued are kept.
                trimCache(audioStream)
            } else if (audioStream.onDemand) {
                // On-demand streams start at the byte offset held in seekTo. For that reason
                // handlePlaybackStateReady does not seek them again.
                exoPlayer.addMediaSource(getOnDemandMediaSource(audioStream.resolvedUrl, audioStream.seekTo))
            } else {
                // Any other stream is a single item for the resolved URL, which must be non-null
                // here.
                exoPlayer.addMediaItem(getMediaItem(audioStream.resolvedUrl!!))
            }
            for (outroBumperUrl in audioStream.outroBumperUrls) {
                exoPlayer.addMediaItem(getMediaItem(outroBumperUrl))
            }
            // Zero or negative speeds fall back to normal speed 1.0.
            exoPlayer.setPlaybackParameters(PlaybackParameters(if (audioStream.playbackSpeed > 0) audioStream.playbackSpeed else 1f))
            // The wrapper serves both as the listener and as the map value, so callbacks hand back
            // the same object the maps hold.
            val exoPlayerWrapper = ExoPlayerWrapper(audioStream, exoPlayer, this)
            exoPlayer.addListener(exoPlayerWrapper)
            // Registration decides what happens to existing players. Classification capture joins
            // its own map and announces availability. A transitory or ducking stream joins
            // mExoPlayers beside the current player, ducking it first when asked. Any other stream
            // replaces all current players.
            if (audioStream.classify) {
                General.Log.d("classify")
                mClassificationExoPlayers[audioStream.origionalUrl!!] = exoPlayerWrapper
                sendRadioAvailableBroadcast()
            } else if (audioStream.transitory || audioStream.duckCurrentAudio) {
                General.Log.d("transitory || duckCurrentAudio")
                if (audioStream.duckCurrentAudio) {
                    duckCurrentAudio()
                }
                mExoPlayers[audioStream.origionalUrl!!] = exoPlayerWrapper
            } else {
                General.Log.d("transitory && duckCurrentAudio && classify false")
                // With one current player and no skipFade, that player is removed and faded out in
                // 0.1 volume steps every 375 ms, about ten steps or roughly 3.5 s from full
                // volume, and then released. With more players, or with skipFade (delay 0), every
                // current player stops at once.
                stopAudioPlayers(mExoPlayers, if (audioStream.skipFade) 0 else 375)
                mExoPlayers[audioStream.origionalUrl!!] = exoPlayerWrapper
            }
            // Prepared paused so the start can be decided below. Volume is 0 for faded starts and
            // full only for skipFade with no pending seek.
            exoPlayer.playWhenReady = false
            exoPlayer.volume = if (audioStream.skipFade && audioStream.seekTo <= 0) 1f else 0f
            exoPlayer.prepare()
            // A pause recorded on the wrapper's stream before this point leaves the player
            // prepared but not playing and sends no PLAYING broadcast; resumeExoPlayer starts it
            // later.
            if (exoPlayerWrapper.audioStream!!.pause) {
                General.Log.d("Playback cancelled after prepare due to pause")
                return@post
            }
            // Classification and skipFade streams start immediately; other streams wait for
            // STATE_READY, where handlePlaybackStateReady starts them, fades them in and
            // broadcasts PLAYING. skipFade playback broadcasts PLAYING here because its READY
            // arrives with playWhenReady already true, and that branch sends none.
            exoPlayer.playWhenReady = audioStream.classify || audioStream.skipFade
            if (!audioStream.classify && audioStream.skipFade) {
                setPlaying(audioStream)
            }
        }
    }

    private fun createWavFileAudioBufferSink(): TeeAudioProcessor.WavFileAudioBufferSink {
        return TeeAudioProcessor.WavFileAudioBufferSink(mOutputFilename!!)
    }

    /**
     * Classifies one full window and broadcasts three results: two windows that straddle the
     * boundary with the previous slice, and the current window alone. The previous slice's sample
     * comes from AudioClassificationModel and is cleared once used. The copy offsets need
     * previousSample to hold at least 4096 elements and currentSample at least 2752.
     */
    @Throws(Exception::class)
    private fun setClassification(audioStream: AudioStream, sample: FloatArray?, bufferSlice: Int) {
        val previousSample: FloatArray?
        var previousSampleBuffer: FloatArray? = null
        var currentSampleBuffer: FloatArray? = null
        // A null sample is preprocessed as an empty array.
        val currentSample: FloatArray = AudioML.GetInstance().preProcess(sample ?: FloatArray(0))
        var previousSampleValue: Array<FloatArray>? = null
        var currentSampleValue: Array<FloatArray>? = null

        previousSample = AudioClassificationModel.GetSample(audioStream.origionalUrl, bufferSlice - 1)
        if (previousSample != null) {
            // Last 2752 elements of the previous sample + first 1344 elements of the current sample
            previousSampleBuffer = FloatArray(2752 + 1344)
            // previousSampleBuffer is previous[1344..4095] followed by current[0..1343], a window
            // starting 1344 elements into the previous sample.
            System.arraycopy(previousSample, 1344, previousSampleBuffer, 0, 2752)
            System.arraycopy(currentSample, 0, previousSampleBuffer, 2752, 1344)
            previousSampleValue =
                AudioML.GetInstance().classify(Model.TYPE, previousSampleBuffer)

            // Last 1344 elements of the previous sample + first 2752 elements of the current sample
            currentSampleBuffer = FloatArray(1344 + 2752)
            // currentSampleBuffer is previous[2752..4095] followed by current[0..2751], starting
            // 2752 elements into the previous sample and so closer to the current one.
            System.arraycopy(previousSample, 2752, currentSampleBuffer, 0, 1344)
            System.arraycopy(currentSample, 0, currentSampleBuffer, 1344, 2752)
            currentSampleBuffer.also {
                currentSampleValue =
                    AudioML.GetInstance().classify(Model.TYPE, currentSampleBuffer)
            }
            // Clearing after use means each stored sample feeds only the slice that follows it.
            AudioClassificationModel.ClearSample(audioStream.origionalUrl, bufferSlice - 1)
        } else {
            // Slice 1 has no predecessor, so only its own window is classified and pairs 1 and 2
            // are sent as null. A missing predecessor for any later slice is logged.
            if (bufferSlice > 1) {
                Log.w(
                    "SLICE_CURRENT",
                    "Missing previous overlap sample for ML windows (GetSample null). bufferSlice=" + bufferSlice +
                        " urlHash=" + (audioStream.origionalUrl?.hashCode() ?: 0)
                )
            }
        }
        val classificationValue = AudioML.GetInstance().classify(Model.TYPE, currentSample)
        // Hands all three sample and value pairs to the broadcasting overload.
        setClassification(
            audioStream,
            previousSampleBuffer,
            currentSampleBuffer,
            currentSample,
            previousSampleValue,
            currentSampleValue,
            classificationValue
        )
    }

    /**
     * Reads one frame of channelCount 16-bit values and averages them to a mono float; stereo 1000
     * and -200 give 400. The buffer advances by channelCount shorts.
     */
    private fun readAveragedChannel(channelCount: Int, shortBuffer: ShortBuffer): Float {
        var value = 0f
        for (i in 0 until channelCount) {
            value += shortBuffer.get().toFloat()
        }
        return value / channelCount
    }

    /**
     * Hands the classification player for this stream to PlayerRestartRunnable with the new rate.
     */
    private fun resample(
        audioStream: AudioStream,
        exoPlayers: MutableMap<String, ExoPlayerWrapper>,
        sampleRate: Int
    ) {
        // The entry is removed before PlayerRestartRunnable is posted, so later lookups no longer find
        // the old player. Only the first match is handled.
        val iterator = exoPlayers.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (key == audioStream.origionalUrl) {
                // Returning right after the removal means the key iterator is never advanced over
                // the modified map.
                val exoPlayerWrapper = exoPlayers.remove(audioStream.origionalUrl)
                if (exoPlayerWrapper != null) {
                    General.Log.d(String.format(Locale.ENGLISH, "resampling to: %d", sampleRate))
                    Handler(Looper.getMainLooper()).post(PlayerRestartRunnable(exoPlayerWrapper, this, audioStream, sampleRate))
                    return
                }
            }
        }
    }

    /**
     * Returns a TeeAudioProcessor sink for classification capture. flush reports each new format
     * and handleBuffer receives the PCM. The sink downmixes frames to mono floats for
     * classification and also writes the original frames into numbered WAV slices, one slice per
     * SAMPLE_SECONDS window.
     */
    internal fun createAudioBufferSink(audioStream: AudioStream): TeeAudioProcessor.AudioBufferSink {
        return object : TeeAudioProcessor.AudioBufferSink {
            /**
             * Window of mono samples, sized in flush to sampleRateHz * SAMPLE_SECONDS, which is
             * 44100 * 3 = 132300.
             */
            private var input: FloatArray = FloatArray(0)
            private var sampleRateHz = 0
            private var channelCount = 0
            private var encoding = 0
            private var randomAccessFile: RandomAccessFile? = null
            /**
             * Number of the slice being written. It is pre-incremented when a file opens, so the
             * first slice is 1.
             */
            private var bufferSlice = 0
            /**
             * Bytes in the open slice file, header included, used to fill in the WAV sizes when
             * the file closes.
             */
            private var bytesWritten = 0
            private var inputIndex = 0
            private val SAMPLE_SECONDS = 3

            /**
             * Called when the audio format is configured or reconfigured.
             */
            override fun flush(sampleRateHz: Int, channelCount: Int, encoding: Int) {
                General.Log.d(
                    String.format(
                        Locale.ENGLISH, "sample rate: %d channel count: %d", sampleRateHz, channelCount
                    )
                )
                // Audio at any other rate, such as 48000 Hz, is not captured: the player is
                // restarted at 44100 Hz. Returning early keeps the old fields, so on a fresh sink
                // sampleRateHz stays 0 and handleBuffer drops every buffer.
                if (sampleRateHz != SAMPLE_RATE_44100_KHZ) {
                    resample(audioStream, mClassificationExoPlayers, SAMPLE_RATE_44100_KHZ)
                    return
                }
                this.sampleRateHz = sampleRateHz
                this.channelCount = channelCount
                this.encoding = encoding
                // Starts a new empty window on each accepted flush.
                input = FloatArray(sampleRateHz * SAMPLE_SECONDS)
            }

            /**
             * Treats the data as 16-bit little-endian PCM. Each frame is read as channelCount
             * shorts through shortBuffer for the window, and the same bytes are copied from buffer
             * to the slice file.
             */
            override fun handleBuffer(buffer: ByteBuffer) {
                try {
                    if (this.sampleRateHz == SAMPLE_RATE_44100_KHZ) {
                        // order() changes the buffer itself, and asShortBuffer is a view from the
                        // buffer's current position with its own position. Reading one frame from
                        // each keeps the two in step.
                        val shortBuffer = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                        while (shortBuffer.hasRemaining()) {
                            // Fills the window until it is full or the buffer runs out. A window
                            // can span many calls, and within one call the outer loop carries on
                            // into the next window once a full one is handled.
                            while (inputIndex < input.size && shortBuffer.hasRemaining()) {
                                input[inputIndex++] = readAveragedChannel(channelCount, shortBuffer)
                                // A slice file is opened only when the first frame of a window
                                // arrives, so no empty slice is created between windows.
                                if (randomAccessFile == null) {
                                    // Start the next slice file with a WAV header
                                    randomAccessFile =
                                        createFile(audioStream, ++bufferSlice)
                                    // The count starts at the 44-byte header length, so
                                    // bytesWritten ends up as the whole file size.
                                    bytesWritten =
                                        writeFileHeader(
                                            randomAccessFile!!,
                                            sampleRateHz,
                                            channelCount,
                                            encoding
                                        )
                                }
                                // One frame in bytes for 16-bit audio: 2 bytes per channel, so 4
                                // for stereo.
                                val remaining = channelCount * 2
                                val byteArray = ByteArray(remaining)
                                buffer.get(byteArray, 0, remaining)
                                randomAccessFile!!.write(byteArray, 0, remaining)
                                bytesWritten += remaining
                            }
                            // A window is full here: for stereo that is 132300 frames and a file
                            // of 44 + 132300 * 4 = 529244 bytes. Classification runs on the full
                            // window before a fresh array replaces it.
                            if (inputIndex == input.size) {
                                setClassification(audioStream, input, bufferSlice)
                                input =
                                    FloatArray(input.size)
                                inputIndex = 0
                                // The size fields are patched before closing; without this step
                                // the file would keep its -1 placeholders.
                                updateFileHeader(randomAccessFile!!, bytesWritten)
                                val classifyDirBufferSlice = bufferSlice
                                bytesWritten = 0
                                val slicePath = getFileName(audioStream, classifyDirBufferSlice)
                                Log.d(
                                    "SLICE_GEN",
                                    "Slice wav written classifyDirSlice=" + classifyDirBufferSlice +
                                        " path=" + slicePath + " urlHash=" + (audioStream.origionalUrl?.hashCode() ?: 0)
                                )
                                randomAccessFile!!.close()
                                randomAccessFile = null
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(
                        "SLICE_CURRENT",
                        "Classification buffer sink exception bufferSlice=" + bufferSlice +
                            " urlHash=" + (audioStream.origionalUrl?.hashCode() ?: 0),
                        e
                    )
                    // Errors here are non-retryable, and the sink stays in place for the next
                    // buffer.
                    setError(audioStream, e, false)
                    General.Log.e(e.message)
                }
            }
        }
    }

    // Slices live in <shared audio cache>/classify/<url hash>/000001 …, a separate folder per stream URL.
    private fun getFileName(audioStream: AudioStream, slice: Int): String? {
        // Slice 12 of a stream whose origionalUrl hashes to 5 maps to 000012 inside the classify/5
        // cache directory, and a null origionalUrl uses hash 0. A failure building the directory
        // reports a retryable error and returns null.
        return try {
            String.format(Locale.US, "%s/%06d",
                Preferences.GetSharedAudioCacheDirectory(String.format(Locale.US, "classify/%d", audioStream.origionalUrl?.hashCode() ?: 0)), slice)
        } catch (e: Exception) {
            setError(audioStream, e, true)
            null
        }
    }

    /**
     * Opens the slice for reading and writing, creating it when needed. Mode rw does not truncate
     * an existing file; writing simply starts at offset 0. On failure a retryable error is sent
     * and null is returned.
     */
    private fun createFile(audioStream: AudioStream, slice: Int): RandomAccessFile? {
        return try {
            RandomAccessFile(getFileName(audioStream, slice), "rw")
        } catch (e: Exception) {
            Log.e(
                "SLICE_CURRENT",
                "createFile failed slice=$slice" +
                    " path=${getFileName(audioStream, slice)}" +
                    " urlHash=${audioStream.origionalUrl?.hashCode() ?: 0}",
                e
            )
            setError(audioStream, e, true)
            null
        }
    }

    /**
     * Writes a 44-byte PCM WAV header with both size fields set to -1 as placeholders for
     * updateFileHeader. writeInt is big-endian, which puts the four-character tags in text order,
     * while the numeric fields go through the little-endian ByteBuffer as WAV requires. Returns
     * HEADER_LENGTH even if a write failed.
     */
    private fun writeFileHeader(
        randomAccessFile: RandomAccessFile,
        sampleRateHz: Int,
        channelCount: Int,
        encoding: Int
    ): Int {
        try {
            // Scratch space of which only the first 20 bytes are written: the fmt size plus the
            // 16-byte fmt body.
            val outputBuffer = ByteArray(1024)
            val header = ByteBuffer.wrap(outputBuffer).order(ByteOrder.LITTLE_ENDIAN)

            // write the ChunkID
            randomAccessFile.writeInt(0x52494646) // ChunkID : 'RIFF'

            // write the ChunkSize must be 8 minus the size of the whole file after
            // writing data
            randomAccessFile.writeInt(-1)

            randomAccessFile.writeInt(0x57415645) // WAVE
            randomAccessFile.writeInt(0x666d7420) // fmt

            // write the fmt chunk size: 4 bytes
            header.clear()
            // 16 is the fmt body size for plain PCM.
            header.putInt(16)

            // Write the Format Code: 2 bytes
            header.putShort(WavUtil.getTypeForPcmEncoding(encoding).toShort())

            // Write the Number of Channel: 2 bytes
            header.putShort(channelCount.toShort())

            // write the Sample Rate: 4 bytes
            header.putInt(sampleRateHz)

            // For 16-bit stereo the frame is 4 bytes, so the byte rate is 44100 * 4 = 176400 and
            // bits per sample are 4 * 8 / 2 = 16.
            val bytesPerFrame = Util.getPcmFrameSize(encoding, channelCount)
            val byteRate = sampleRateHz * bytesPerFrame

            // write the BytePerSec: 4 bytes
            header.putInt(byteRate)

            // write the BytePerBlock: 2 bytes
            header.putShort(bytesPerFrame.toShort())

            // Write the BitsPerSample: 2 bytes
            header.putShort((bytesPerFrame * 8 / channelCount).toShort())

            // Write `fmt chunk size, Format Code, Number of Channel, Sample Rate, BytePerSec, BytePerBlock, BitsPerSample` to file header
            randomAccessFile.write(outputBuffer, 0, header.position())

            // Write `DATA` to file header
            randomAccessFile.writeInt(0x64617461) // data
            // Data size placeholder, stored in bytes 40 to 43 of the file.
            randomAccessFile.writeInt(-1)
        } catch (e: Exception) {
            Log.e("SLICE_CURRENT", "writeFileHeader failed", e)
            General.Log.e(e.message)
        }
        return HEADER_LENGTH
    }

    /**
     * Patches the RIFF size at offset 4 and the data size at offset 40 from the total file length;
     * 529244 bytes written gives 529236 and 529200. It leaves the file pointer at 44, and the
     * caller closes the file right after.
     */
    private fun updateFileHeader(randomAccessFile: RandomAccessFile, bytesWritten: Int) {
        val outputBuffer = ByteArray(1024)
        val header = ByteBuffer.wrap(outputBuffer).order(ByteOrder.LITTLE_ENDIAN)
        try {
            // write the ChunkSize must be 8 minus the size of the whole file after
            // writing data
            header.clear()
            header.putInt(bytesWritten - 8)
            randomAccessFile.seek(FILE_SIZE_MINUS_8_OFFSET.toLong())
            randomAccessFile.write(outputBuffer, 0, 4)

            // write the Data Chunk Size should be 44 bytes smaller than total size
            header.clear()
            header.putInt(bytesWritten - HEADER_LENGTH)
            randomAccessFile.seek(FILE_SIZE_MINUS_44_OFFSET.toLong())
            randomAccessFile.write(outputBuffer, 0, 4)
        } catch (e: Exception) {
            Log.e("SLICE_CURRENT", "updateFileHeader (WAV size fields) failed", e)
        }
    }

    /**
     * Seeks the listening player for this URL to seekTo milliseconds and ignores items that cannot
     * seek. A target at or past the end is pulled back to one millisecond before it, so 90000 on a
     * 60000 ms item becomes 59999, and the clamped value is stored back into the request.
     */
    private fun seekTo(audioStream: AudioStream) {
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            val exoPlayer = exoPlayerWrapper.player
            if (exoPlayer.isCurrentMediaItemSeekable) {
                if (exoPlayer.getContentDuration() <= audioStream.seekTo) {
                    audioStream.seekTo = exoPlayer.getContentDuration() - 1L
                }
                exoPlayer.seekTo(audioStream.seekTo)
                // setPosition reports through the wrapper's own stream rather than this request,
                // so that stream's pending seekTo decides the position sent.
                setPosition(audioStream)
                // seekToSilently suppresses the PLAYING broadcast; the position broadcast is sent
                // either way.
                if (!audioStream.seekToSilently) {
                    val workingAudioStream = exoPlayerWrapper.audioStream
                    if (workingAudioStream != null) {
                        setPlaying(workingAudioStream)
                    }
                }
            }
        }
    }

    /**
     * Here seekTo is an offset. On a 60000 ms item at 50000, an offset of 15000 targets 65000,
     * which is past the end, so seekTo becomes 60000 and seekTo() clamps it to 59999. From 20000
     * the player simply moves to 35000.
     */
    private fun seekForward(audioStream: AudioStream) {
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            val exoPlayer = exoPlayerWrapper.player
            if (exoPlayer.isCurrentMediaItemSeekable) {
                if (exoPlayer.getCurrentPosition() + audioStream.seekTo > exoPlayer.getContentDuration()) {
                    audioStream.seekTo = exoPlayer.getContentDuration()
                    seekTo(audioStream)
                } else {
                    exoPlayer.seekTo(exoPlayer.getCurrentPosition() + audioStream.seekTo)
                    setPosition(audioStream)
                    if (!audioStream.seekToSilently) {
                        val workingAudioStream = exoPlayerWrapper.audioStream
                        if (workingAudioStream != null) {
                            setPlaying(workingAudioStream)
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves back by seekTo milliseconds. From 10000, a 15000 step would go negative, so it seeks
     * to 0 through seekTo(); from 40000 it lands at 25000.
     */
    private fun seekBack(audioStream: AudioStream) {
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            val exoPlayer = exoPlayerWrapper.player
            if (exoPlayer.isCurrentMediaItemSeekable) {
                if (exoPlayer.getContentPosition() - audioStream.seekTo < 0L) {
                    audioStream.seekTo = 0
                    seekTo(audioStream)
                } else {
                    exoPlayer.seekTo(exoPlayer.getCurrentPosition() - audioStream.seekTo)
                    setPosition(audioStream)
                    if (!audioStream.seekToSilently) {
                        val workingAudioStream = exoPlayerWrapper.audioStream
                        if (workingAudioStream != null) {
                            setPlaying(workingAudioStream)
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only to a running listening player; zero or negative speeds mean 1.0.
     */
    private fun playbackSpeed(audioStream: AudioStream) {
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            exoPlayerWrapper.player.playbackParameters = PlaybackParameters(if (audioStream.playbackSpeed > 0) audioStream.playbackSpeed else 1f)
        }
    }

    /**
     * Fades in from the current volume in 0.01 steps every delay ms; from 0 with delay 50 that is
     * about 100 steps, roughly 5 s.
     */
    private fun fadeExoPlayerIn(exoPlayerWrapper: ExoPlayerWrapper, delay: Long) {
        fadeExoPlayerIn(exoPlayerWrapper, exoPlayerWrapper.player.volume, delay, true)
    }

    /**
     * Each step first checks that the volume still equals what the previous step set, and any
     * other change ends the fade. The last step sets exactly 1, absorbing float rounding.
     */
    private fun fadeExoPlayerIn(exoPlayerWrapper: ExoPlayerWrapper, volume: Float, delay: Long, start: Boolean) {
        if (start) {
            exoPlayerWrapper.audioStream?.let {
                General.Log.d(java.lang.String.format(
                        Locale.US, "%s - Start: %f", it.source, exoPlayerWrapper.player.volume))
            }
        }
        try {
            val exoPlayer = exoPlayerWrapper.player
            if (exoPlayer.volume == volume) {
                val incrementedVolume = exoPlayer.volume + .01F
                exoPlayer.volume = incrementedVolume
                if (incrementedVolume < 1F) {
                    Handler(applicationContext.mainLooper).postDelayed({ fadeExoPlayerIn(exoPlayerWrapper, incrementedVolume, delay, false) }, delay)
                } else {
                    exoPlayerWrapper.audioStream?.let {
                        General.Log.d(java.lang.String.format(
                                Locale.US, "%s - Finish: %f", it.source, exoPlayerWrapper.player.volume))
                    }
                    exoPlayer.volume = 1F
                }
            } else {
                exoPlayerWrapper.audioStream?.let {
                    General.Log.d(java.lang.String.format(
                            Locale.US, "%s - Aborted: %f", it.source, exoPlayerWrapper.player.volume))
                }
            }
        } catch (e: Exception) {
            General.Log.e(e.message)
        }
    }

    /**
     * When there is exactly one listening player, fades it out and releases it, removing it from
     * mExoPlayers first so a replacement can be registered under the same key at once. Otherwise
     * returns false, so the caller stops the players directly.
     */
    private fun fadeExoPlayerOut(delay: Long): Boolean {
        if (mExoPlayers.size == 1) {
            val key = mExoPlayers.keys.iterator().next()
            val exoPlayerWrapper = mExoPlayers[key]
            if (exoPlayerWrapper != null) {
                exoPlayerWrapper.audioStream?.let {
                    mExoPlayers.remove(it.origionalUrl)
                }
                fadeExoPlayerOut(exoPlayerWrapper, delay, false)
                return true
            }
        }
        return false
    }

    /**
     * Fades from the current volume in 0.1 steps every delay ms. intermittent keeps the player
     * alive at volume 0 for ducking; otherwise the player is stopped and released once silent.
     */
    private fun fadeExoPlayerOut(exoPlayerWrapper: ExoPlayerWrapper, delay: Long, intermittent: Boolean) {
        fadeExoPlayerOut(exoPlayerWrapper, exoPlayerWrapper.player.volume, delay, true, intermittent)
    }

    private fun fadeExoPlayerOut(exoPlayerWrapper: ExoPlayerWrapper, volume: Float, delay: Long, start: Boolean,
                                 intermittent: Boolean) {
        if (start) {
            exoPlayerWrapper.audioStream?.let {
                General.Log.d(java.lang.String.format(
                        Locale.US, "%s - Start: %f", it.source, exoPlayerWrapper.player.volume))
            }
        }
        try {
            val exoPlayer = exoPlayerWrapper.player
            // Unlike the fade-in, this fade does not check for outside volume changes. A fade-out
            // therefore runs to 0, and a fade-in started meanwhile aborts on its next step.
            val decrementedVolume = exoPlayer.volume - .1F
            exoPlayer.volume = decrementedVolume
            if (decrementedVolume > 0F) {
                Handler(applicationContext.mainLooper).postDelayed({ fadeExoPlayerOut(exoPlayerWrapper, decrementedVolume, delay, false, intermittent) }, delay)
            } else {
                exoPlayerWrapper.audioStream?.let {
                    General.Log.d(java.lang.String.format(
                            Locale.US, "%s - Finish: %f", it.source, exoPlayerWrapper.player.volume))
                }
                exoPlayer.volume = 0F
                // Ducked players keep playing silently, so unducking can fade them back in.
                if (!intermittent) {
                    exoPlayer.stop()
                    exoPlayer.release()
                }
            }
        } catch (e: Exception) {
            General.Log.e(e.message)
        }
    }

    /**
     * Ducks the named listening player in 50 ms steps, about 0.5 s from full volume, and leaves it
     * playing at volume 0.
     */
    private fun duckAudio(audioStream: AudioStream) {
        General.Log.d(audioStream.origionalUrl)
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            fadeExoPlayerOut(exoPlayerWrapper, 50, true)
        }
    }

    /**
     * Fades the named player back in 0.01 steps every 50 ms, about 5 s from silence.
     */
    private fun unduckAudio(audioStream: AudioStream) {
        General.Log.d(audioStream.origionalUrl)
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            fadeExoPlayerIn(exoPlayerWrapper, 50)
        }
    }

    /**
     * Ducks the current player before a voice-over joins it. startExoPlayer calls this before
     * registering the new stream, so a single entry means only the current player. It sends
     * VOICE_OVER_STARTED and fades in 125 ms steps, about 1.25 s from full volume.
     */
    private fun duckCurrentAudio() {
        General.Log.d("size" + mExoPlayers.size)
        if (mExoPlayers.size == 1) {
            for (exoPlayerWrapper in mExoPlayers.values) {
                exoPlayerWrapper.audioStream?.let {
                    setVoiceOverStarted(it)
                }
                fadeExoPlayerOut(exoPlayerWrapper, 125, true)
            }
        }
    }

    /**
     * Reverses duckCurrentAudio once the voice-over has left mExoPlayers, again only when exactly
     * one player remains; with two or more players nothing happens.
     */
    private fun unduckCurrentAudio() {
        General.Log.d("size" + mExoPlayers.size)
        if (mExoPlayers.size == 1) {
            for (exoPlayerWrapper in mExoPlayers.values) {
                exoPlayerWrapper.audioStream?.let {
                    setVoiceOverEnded(it)
                }
                fadeExoPlayerIn(exoPlayerWrapper, 50)
            }
        }
    }

    /**
     * Resends PLAYING using the running player's own stream, so the content length recorded by its
     * probe is included.
     */
    private fun refreshPlaying(audioStream: AudioStream) {
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            exoPlayerWrapper.audioStream?.let {
                setPlaying(it)
            }
        }
    }

    /**
     * Pause applies only to listening players.
     */
    private fun pauseAudioUrl(audioStream: AudioStream) {
        pauseExoPlayer(audioStream.origionalUrl, mExoPlayers)
    }

    /**
     * Sets the pause flag before stopping playback. The flag makes onPlaybackStateChanged ignore
     * every state change and keeps startExoPlayer from starting a player that is still being
     * prepared.
     */
    private fun pauseExoPlayer(url: String?, exoPlayers: Map<String, ExoPlayerWrapper>) {
        General.Log.d(" url $url")
        try {
            val exoPlayerWrapper = exoPlayers[url]
            if (exoPlayerWrapper != null) {
                exoPlayerWrapper.audioStream?.let {
                    General.Log.d(String.format("%s: Classify: %b", it.source, it.classify))
                }
                exoPlayerWrapper.audioStream?.let {
                    it.pause = true
                    exoPlayerWrapper.player.playWhenReady = false
                    setPaused(it)
                }
            }
        } catch (e: Exception) {
            General.Log.e(e.message)
        }
    }

    private fun resumeAudioUrl(audioStream: AudioStream) {
        android.util.Log.d("AudioPlayerService", "resumeAudioUrl called")
        resumeExoPlayer(audioStream.origionalUrl, mExoPlayers)
    }

    /**
     * Clears the pause flag, fades up a player below full volume unless it is a ducking stream,
     * starts playback and sends RESUMED. A stream paused before its first READY was prepared at
     * volume 0 for a faded start, so this fade-in is what makes it audible.
     */
    private fun resumeExoPlayer(url: String?, exoPlayers: Map<String, ExoPlayerWrapper>) {
        try {
            val exoPlayerWrapper = exoPlayers[url]
            android.util.Log.d("AudioPlayerService", "resumeExoPlayer called")
            if (exoPlayerWrapper != null) {
                android.util.Log.d("AudioPlayerService", " if resumeExoPlayer called")
                exoPlayerWrapper.audioStream?.let {
                    General.Log.d(String.format("%s: Classify: %b", it.source, it.classify))
                }
                exoPlayerWrapper.audioStream?.let {
                    it.pause = false
                    if (!it.duckCurrentAudio && exoPlayerWrapper.player.volume < 1F) {
                        fadeExoPlayerIn(exoPlayerWrapper, 50)
                    }
                }
                exoPlayerWrapper.player.playWhenReady = true
                exoPlayerWrapper.audioStream?.let {
                    setResumed(it)
                }
            } else {
                android.util.Log.d("AudioPlayerService", " else resumeExoPlayer called")
            }
        } catch (e: Exception) {
            General.Log.e(e.message)
        }
    }

    /**
     * Stops every player in the map at once, except when the map is mExoPlayers, the delay is
     * positive and there is exactly one entry; that player is faded out instead. The || chain
     * short-circuits, so fadeExoPlayerOut runs only in that case.
     */
    private fun stopAudioPlayers(exoPlayers: MutableMap<String, ExoPlayerWrapper>, delay: Long = 50L) {
        General.Log.d("delay $delay")
        try {
            if (exoPlayers !== mExoPlayers || delay <= 0 || !fadeExoPlayerOut(delay)) {
                // Iterates over a copy of the keys because stopExoPlayer removes entries as it
                // goes.
                for (url in ArrayList(exoPlayers.keys)) {
                    stopExoPlayer(url, exoPlayers)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Drops queued play posts and cancels the latest task first, so that probe cannot start a new
     * player after the existing ones are stopped.
     */
    private fun stopAudioPlayers() {
        initializePlayURLTask()
        stopAudioPlayers(mExoPlayers)
        stopAudioPlayers(mClassificationExoPlayers)
    }

    private fun stopAudioUrl(audioStream: AudioStream) {
        stopExoPlayer(audioStream.origionalUrl, mExoPlayers)
    }

    /**
     * Ends classification capture for one URL: it stops and releases the player, deletes that
     * URL's slice folder, clears the model's state for the URL, and releases the AudioML instance.
     */
    private fun stopAudioClassificationPlayer(audioStream: AudioStream) {
        General.Log.d(audioStream.source)
        stopExoPlayer(audioStream.origionalUrl, mClassificationExoPlayers)
        General.DeleteDirectory(Preferences.GetSharedAudioCacheDirectory(String.format(Locale.US, "classify/%d", audioStream.origionalUrl?.hashCode() ?: 0)))
        AudioClassificationModel.ClearType(audioStream.origionalUrl)
        AudioML.GetInstance().release()
    }

    /**
     * Removes the player from the map before stopping and releasing it. STOPPED is sent unless the
     * stream was a ducking stream.
     */
    private fun stopExoPlayer(url: String?, exoPlayers: MutableMap<String, ExoPlayerWrapper>) {
        try {
            val exoPlayerWrapper = exoPlayers.remove(url)
            if (exoPlayerWrapper != null) {
                exoPlayerWrapper.audioStream?.let {
                    General.Log.d(String.format("%s: Classify: %b", it.source, it.classify))
                }
                exoPlayerWrapper.player.stop()
                exoPlayerWrapper.player.release()
                exoPlayerWrapper.audioStream?.let {
                    if (!it.duckCurrentAudio) {
                        setStopped(it)
                    }
                }
            }
        } catch (e: Exception) {
            General.Log.e(e.message)
        }
    }

    private fun getPlayHandler(): Handler {
        if (mPlayHandler == null) {
            mPlayHandler = Handler(applicationContext.mainLooper)
        }
        return mPlayHandler!!
    }

    /**
     * Does nothing until getPlayHandler has created the handler. After that it drops every pending
     * post, including queued play requests, and cancels the latest task with interruption; tasks
     * check isCancelled before each side effect.
     */
    private fun initializePlayURLTask() {
        mPlayHandler?.let {
            it.removeCallbacksAndMessages(null)
            mPlayAudioURLTask?.cancel(true)
        }
    }

    /**
     * Broadcasts one classification result. A Kotlin Array<FloatArray> is a Java float[][] and
     * therefore Serializable, while each FloatArray goes as a float array extra. Entries are null
     * when no previous sample existed.
     */
    private fun setClassification(audioStream: AudioStream, sample1: FloatArray?, sample2: FloatArray?, sample3: FloatArray?,
                                  value1: Array<FloatArray>?, value2: Array<FloatArray>?, value3: Array<FloatArray>?) {
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_CLASSIFICATION)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(CLASSIFICATION_SAMPLE_1, sample1)
            .putExtra(CLASSIFICATION_SAMPLE_2, sample2)
            .putExtra(CLASSIFICATION_SAMPLE_3, sample3)
            .putExtra(CLASSIFICATION_VALUE_1, value1 as Serializable?)
            .putExtra(CLASSIFICATION_VALUE_2, value2 as Serializable?)
            .putExtra(CLASSIFICATION_VALUE_3, value3 as Serializable?)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    /**
     * PLAYING carries the Content-Length string stored by the probe, which is null when unknown.
     */
    private fun setPlaying(audioStream: AudioStream) {
        Log.d("TEST1295", "AudioPlayerService.setPlaying called -> sending NOTIFICATION_ACTION_PLAYING for ${audioStream.origionalUrl}")
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_PLAYING)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .putExtra(CONTENT_LENGTH, audioStream.contentLength)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    private fun setPaused(audioStream: AudioStream) {
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_PAUSED)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    private fun setResumed(audioStream: AudioStream) {
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_RESUMED)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    private fun setVoiceOverStarted(audioStream: AudioStream) {
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_VOICE_OVER_STARTED)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    private fun setVoiceOverEnded(audioStream: AudioStream) {
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_VOICE_OVER_ENDED)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    private fun setStopped(audioStream: AudioStream) {
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_STOPPED)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    /**
     * Forwards parsed stream metadata for listening players; classification streams store it in
     * AudioClassificationModel instead.
     */
    private fun setAudioMetadata(audioStream: AudioStream, audioMetadata: AudioMetadata) {
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_METADATA)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .putExtra(METADATA_ALBUM, audioMetadata.album)
            .putExtra(METADATA_ARTIST, audioMetadata.artist)
            .putExtra(METADATA_AUDIO_ID, audioMetadata.audioId)
            .putExtra(METADATA_IMAGE_URL, audioMetadata.imageUrl)
            .putExtra(METADATA_LYRICS_URL, audioMetadata.lyricsUrl)
            .putExtra(METADATA_NEXT_TRACK, audioMetadata.nextTrack)
            .putExtra(METADATA_TITLE, audioMetadata.title)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    /**
     * Reports position and duration for a listening player. On-demand streams add
     * onDemandStartSeconds back, so a 120 s start with 5000 ms played reports 125000. Otherwise a
     * pending seekTo above 0 is reported instead of the player's position. Duration is
     * C.TIME_UNSET while unknown.
     */
    private fun setPosition(audioStream: AudioStream) {
        val exoPlayerWrapper = mExoPlayers[audioStream.origionalUrl]
        if (exoPlayerWrapper != null) {
            val exoPlayer = exoPlayerWrapper.player
            var position = exoPlayer.getContentPosition()
            exoPlayerWrapper.audioStream?.let {
                if (it.onDemand) {
                    position += it.onDemandStartSeconds * 1000
                } else if (it.seekTo > 0L) {
                    position = it.seekTo
                }
            }
            sendBroadcast(Intent()
                .setAction(NOTIFICATION_ACTION_POSITION)
                .putExtra(NOTIFICATION_ID, exoPlayerWrapper.audioStream?.origionalUrl?.hashCode() ?: 0)
                .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
                .putExtra(DURATION, exoPlayer.getDuration())
                .putExtra(POSITION, position)
                .putExtra(CONTENT_LENGTH, exoPlayerWrapper.audioStream?.contentLength)
                .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
        }
    }

    /**
     * Sent without the registered-only flag and without NOTIFICATION_ID.
     */
    private fun sendRadioAvailableBroadcast() {
        val intent = Intent(NOTIFICATION_RADIO_AVAILABLE)
        intent.putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
        sendBroadcast(intent)
    }

    /**
     * Prints the stack trace and sends the exception message with code -1.
     */
    private fun setError(audioStream: AudioStream, exception: Exception, retryable: Boolean) {
        exception.printStackTrace()
        setError(audioStream, -1, exception.message, retryable)
    }

    private fun setError(audioStream: AudioStream, errorMessage: String, retryable: Boolean) {
        setError(audioStream, -1, errorMessage, retryable)
    }

    /**
     * errorCode is the HTTP status when one is known and -1 otherwise. Failures in classification
     * capture or slice playback are also logged under SLICE_CURRENT.
     */
    private fun setError(audioStream: AudioStream, errorCode: Int, errorMessage: String?, retryable: Boolean) {
        if (audioStream.classify || audioStream.rangeFrom > 0 && audioStream.rangeThrough >= audioStream.rangeFrom) {
            Log.e(
                "SLICE_CURRENT",
                "setError classify=" + audioStream.classify +
                    " range=" + audioStream.rangeFrom + "-" + audioStream.rangeThrough +
                    " code=" + errorCode + " retryable=" + retryable + " msg=" + errorMessage +
                    " urlHash=" + (audioStream.origionalUrl?.hashCode() ?: 0)
            )
        }
        sendBroadcast(Intent()
            .setAction(NOTIFICATION_ACTION_ERROR)
            .putExtra(NOTIFICATION_ID, audioStream.origionalUrl?.hashCode() ?: 0)
            .putExtra(AUDIO_PLAYER_PACKAGE, applicationContext.packageName)
            .putExtra(ERROR_CODE, errorCode)
            .putExtra(ERROR_MESSAGE, errorMessage)
            .putExtra(RETRYABLE, retryable)
            .setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY))
    }

    /**
     * Replaces the now-playing notification under one fixed id, so each call cancels the previous
     * notification first. Without both title and subtitle, nothing new is posted. Any exception is
     * swallowed.
     */
    private fun showNotification(audio: JSONObject?, audioPlayerActivity: String) {
        try {
            val notificationId = 123456789
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
            if (audio != null && audio.has("title") && audio.has("subtitle")) {
                val notificationChannelId = "audio_notification_channel"
                val notificationChannelName = "Now Playing"
                val notificationChannelDescription = "Displays now playing details and controls."
                //
                // Create notification channel.
                //
                val notificationChannel = NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_LOW)
                // The channel has low importance with no badge, lights or vibration.
                // createNotificationChannel with an existing id keeps the channel's other settings
                // and only updates its name and description.
                notificationChannel.description = notificationChannelDescription
                notificationChannel.setShowBadge(false)
                notificationChannel.enableLights(false)
                notificationChannel.enableVibration(false)
                notificationManager.createNotificationChannel(notificationChannel)
                //
                // Create notification.
                //
                val notificationBuilder = NotificationCompat.Builder(applicationContext, notificationChannelId)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(General.GetText(audio, "title") ?: "")
                    .setContentText(General.GetText(audio, "subtitle") ?: "")
                    .setUsesChronometer(false)
                    .setAutoCancel(false)
                    .setStyle(androidx.media.app.NotificationCompat.MediaStyle())
                //
                // Open the AudioPlayerActivity from the notification.
                //
                val notificationIntent = Intent()
                    .setClassName(applicationContext.packageName, audioPlayerActivity)
                    .setAction(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_FROM_BACKGROUND or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // A tap opens the activity class named in AUDIO_PLAYER_ACTIVITY, reusing an
                // instance already at the top.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(baseContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

                // Keep the service alive
                val notification = notificationBuilder.build()
                startForeground(notificationId, notification)

                // Album art loads asynchronously into NotificationIconTarget, which receives the
                // builder, the manager and the fixed id.
                val albumArtUrl = General.GetText(audio, "album_art_url")
                if (!TextUtils.isEmpty(albumArtUrl)) {
                    Glide.with(baseContext)
                        .asBitmap()
                        .load(albumArtUrl)
                        .into(NotificationIconTarget(notificationBuilder, notificationManager, notificationId))
                }
            }
        } catch (ignore: Exception) {
            // Do nothing
        }
    }

    /**
     * Deletes the classify folder for every URL, not just one stream.
     */
    private fun houseKeeping() {
        General.DeleteDirectory(Preferences.GetSharedAudioCacheDirectory("classify"))
    }

    /**
     * When the stream asks for trimming, deletes slices 1 through rangeFrom - 1 on a new thread;
     * rangeFrom 5 removes 000001 to 000004.
     */
    private fun trimCache(audioStream: AudioStream) {
        if (audioStream.trimCache) {
            General.Log.d(String.format(Locale.US, "%s: %d", audioStream.source, audioStream.rangeFrom))
            Thread { trimFileSlices(audioStream) }.start()
        }
    }

    private fun trimCacheBack(audioStream: AudioStream) {
        if (audioStream.trimCache) {
            // The minimum is read before the thread starts, and slices below it are deleted.
            val minimum: Int = AudioClassificationModel.GetMinimum(audioStream.origionalUrl)
            Thread { TrimFileSlicesBackFrom(audioStream, minimum) }.start()
        }
    }

    /**
     * A null path or any other failure ends the whole loop.
     */
    private fun trimFileSlices(audioStream: AudioStream) {
        try {
            for (slice in 1 until audioStream.rangeFrom) {
                val path = getFileName(audioStream, slice)
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            General.Log.e(e.message)
        }
    }

    /**
     * Deletes from backFrom - 1 downward and stops at the first missing file. With backFrom 10 and
     * slices 7 to 9 present, it deletes 9, 8 and 7 and stops at 6; a backFrom of 1 or less deletes
     * nothing.
     */
    private fun TrimFileSlicesBackFrom(audioStream: AudioStream, backFrom: Int) {
        var slice = backFrom - 1
        if (slice > 0) {
            while (slice > 0) {
                try {
                    val path = getFileName(audioStream, slice)
                    val file = File(path)
                    if (file.exists()) {
                        file.delete()
                    } else {
                        break
                    }
                } catch (e: Exception) {
                    General.Log.e(e.message)
                    break
                }
                slice--
            }
        }
    }

    /**
     * Ignores empty metadata. Classification streams hand it to AudioClassificationModel and
     * listening streams broadcast it; both are logged with the classifier's maximum.
     */
    override fun onMediaMetadataChanged(exoPlayerWrapper: ExoPlayerWrapper, mediaMetadata: MediaMetadata) {
        val audioMetadata = AudioMetadata.Parse(mediaMetadata)
        if (audioMetadata.size() > 0) {
            exoPlayerWrapper.audioStream?.let {
                if (it.classify) {
                    AudioClassificationModel.SetAudioMetadata(it.origionalUrl, audioMetadata)
                } else {
                    setAudioMetadata(it, audioMetadata)
                }
            }
            General.Log.d()
            exoPlayerWrapper.audioStream?.let {
                General.Log.d(String.format(Locale.US, "%s (sample: %d)", it.source,
                    AudioClassificationModel.GetMaximum(it.origionalUrl)))
            }
            for (metadata in audioMetadata.get().keys) {
                General.Log.d(String.format("%s: %s", metadata, audioMetadata.get()[metadata]))
            }
            General.Log.d()
        }
    }

    /**
     * A duration above 0 excludes C.TIME_UNSET, so the position is sent only once the length is
     * known.
     */
    private fun handlePlaybackStateReady(exoPlayerWrapper: ExoPlayerWrapper, playWhenReady: Boolean) {
        if (exoPlayerWrapper.player.getDuration() > 0) {
            exoPlayerWrapper.audioStream?.let {
                setPosition(it)
            }
        }
        // playWhenReady already being true means classification, skipFade, or a start handled
        // earlier. A pending seek is applied once, except for on-demand streams whose offset is
        // already in the Range request, and the volume goes to full.
        if (playWhenReady) {
            exoPlayerWrapper.audioStream?.let {
                if (it.seekTo > 0L) {
                    if (!it.onDemand) {
                        exoPlayerWrapper.player.seekTo(it.seekTo)
                    }
                    it.seekTo = 0
                    exoPlayerWrapper.player.volume = 1f
                }
            }
        } else {
            // This is the first READY of a faded start: apply any pending seek, start playback,
            // fade in from the volume 0 set in startExoPlayer, and broadcast PLAYING. Later READY
            // events take the branch above.
            exoPlayerWrapper.audioStream?.let {
                if (!it.pause) {
                    if (it.seekTo > 0L) {
                        seekTo(it)
                    }
                    exoPlayerWrapper.player.playWhenReady = true
                    fadeExoPlayerIn(exoPlayerWrapper, 50)
                    Log.d("TEST1295", "AudioPlayerService.handlePlaybackStateReady: calling setPlaying")
                    setPlaying(it)
                }
            }
        }
    }

    /**
     * Only ducking streams react here: their end brings the ducked player back.
     */
    private fun handlePlaybackStateIdle(exoPlayerWrapper: ExoPlayerWrapper) {
        exoPlayerWrapper.audioStream?.let {
            if (it.duckCurrentAudio) {
                unduckCurrentAudio()
            }
        }
    }

    /**
     * Restarts a classification capture once with the other media source factory when the first
     * attempt ended as a tiny item or hit a bad HTTP status. Returns true when it restarted, so
     * the caller skips its own end or error handling.
     */
    private fun tryRetryClassifyWithAlternateFactory(exoPlayerWrapper: ExoPlayerWrapper, reason: String): Boolean {
        val audioStream = exoPlayerWrapper.audioStream ?: return false
        if (!audioStream.classify) return false
        val resolvedUrl = audioStream.resolvedUrl ?: return false
        val currentCount = classifyRetryCountByUrl[resolvedUrl] ?: 0
        // At most one retry per resolvedUrl for the life of the service.
        if (currentCount >= 1) return false
        // A short end means an item of 1 to 5000 ms finished within 250 ms of its end, such as a
        // 3000 ms item ending at 2800.
        val isEndedShortFailure = reason == "state_ended_short" &&
            exoPlayerWrapper.player.getDuration() in 1L..5000L &&
            exoPlayerWrapper.player.currentPosition >= exoPlayerWrapper.player.getDuration() - 250
        // errorCodeName values such as ERROR_CODE_IO_BAD_HTTP_STATUS arrive with the player_error_
        // prefix added by onPlayerError.
        val isBadHttpStatus = reason.startsWith("player_error_ERROR_CODE_IO_BAD_HTTP_STATUS")
        if (!isEndedShortFailure && !isBadHttpStatus) return false
        val currentMode = classifyFactoryModeByUrl[resolvedUrl] ?: ClassifyFactoryMode.LEGACY
        // LEGACY switches to CUSTOM and CUSTOM back to LEGACY. The new mode persists for later
        // starts of the same URL.
        val nextMode = if (currentMode == ClassifyFactoryMode.LEGACY) ClassifyFactoryMode.CUSTOM else ClassifyFactoryMode.LEGACY
        classifyFactoryModeByUrl[resolvedUrl] = nextMode
        classifyRetryCountByUrl[resolvedUrl] = currentCount + 1
        // The old capture player is removed and released before the new one is built in the next
        // main-thread post.
        stopExoPlayer(audioStream.origionalUrl, mClassificationExoPlayers)
        startExoPlayer(audioStream, SAMPLE_RATE_NO_CHANGE)
        return true
    }

    /**
     * While the stream is paused, every state change is ignored, including ENDED and IDLE;
     * BUFFERING never triggers anything.
     */
    override fun onPlaybackStateChanged(exoPlayerWrapper: ExoPlayerWrapper, playbackState: Int, playWhenReady: Boolean) {
        if (exoPlayerWrapper.audioStream!!.pause) {
            General.Log.d("Ignoring playback state due to paused stream")
            return
        }
        when (playbackState) {
            ExoPlayer.STATE_READY -> {
                General.Log.d("STATE_READY")
                handlePlaybackStateReady(exoPlayerWrapper, playWhenReady)
            }
            ExoPlayer.STATE_ENDED -> {
                General.Log.d("STATE_ENDED")
                handlePlaybackStateEnded(exoPlayerWrapper)
            }
            ExoPlayer.STATE_IDLE -> {
                General.Log.d("STATE_IDLE")
                handlePlaybackStateIdle(exoPlayerWrapper)
            }
            else -> {
            }
        }
    }

    /**
     * Removing the stream from mExoPlayers before handlePlaybackStateIdle lets unduckCurrentAudio
     * see only the ducked player. stopAudioUrl searches only mExoPlayers, so an ended
     * classification player stays in mClassificationExoPlayers.
     */
    private fun handlePlaybackStateEnded(exoPlayerWrapper: ExoPlayerWrapper) {
        if (tryRetryClassifyWithAlternateFactory(exoPlayerWrapper, "state_ended_short")) return
        exoPlayerWrapper.audioStream?.let {
            stopAudioUrl(it)
        }
        handlePlaybackStateIdle(exoPlayerWrapper)
    }

    /**
     * Logs capture and slice failures, tries the alternate factory for classification, and
     * otherwise sends a retryable error while the player stays registered.
     */
    override fun onPlayerError(exoPlayerWrapper: ExoPlayerWrapper, playbackException: PlaybackException) {
        exoPlayerWrapper.audioStream?.let {
            val isSlicePlayback = !it.classify && it.rangeFrom > 0 && it.rangeThrough > 0
            if (it.classify || isSlicePlayback) {
                Log.e(
                    "SLICE_CURRENT",
                    "ExoPlayer error classifyCapture=" + it.classify +
                        " slicePlayback=" + isSlicePlayback +
                        " range=" + it.rangeFrom + "-" + it.rangeThrough +
                        " code=" + playbackException.errorCodeName +
                        " msg=" + playbackException.message +
                        " urlHash=" + (it.origionalUrl?.hashCode() ?: 0),
                    playbackException
                )
            }
        }
        if (tryRetryClassifyWithAlternateFactory(exoPlayerWrapper, "player_error_" + playbackException.errorCodeName)) return
        exoPlayerWrapper.audioStream?.let {
            setError(it, playbackException, true)
        }
    }

    /**
     * Probes the resolved URL off the main thread before handing it to the player; local, resource
     * and slice sources start directly. A 200 response starts the player, or for a playlist
     * restarts with its first entry. 301, 302 and 303 restart with the Location header, and other
     * statuses move to the next playlist entry or report an error. Each restart goes through
     * playAudioUrl as a new task.
     */
    inner class PlayAudioURLTask : AsyncTask<AudioStream?, Void?, Void?>() {
        var audioStream: AudioStream? = null

        override fun doInBackground(vararg params: AudioStream?): Void? {
            audioStream = params[0]
            var urlConnection: HttpURLConnection? = null
            // An empty resolvedUrl does nothing and sends no error.
            if (!TextUtils.isEmpty(audioStream!!.resolvedUrl) && !isCancelled) {
                try {
                    // When playDownloadedAudioUrl has already started a player, urlConnection
                    // stays null and the probe below is skipped.
                    if (!playDownloadedAudioUrl(audioStream!!)) {
                        // The rewritten URL is stored back, so the player and the error handling
                        // use it.
                        audioStream!!.resolvedUrl = Network.SubstituteURLParameters(audioStream!!.resolvedUrl)
                        urlConnection = FirebasePerfUrlConnection.instrument(URL(audioStream!!.resolvedUrl).openConnection()) as HttpURLConnection
                        urlConnection.connectTimeout = 15000
                        urlConnection.readTimeout = 30000
                        urlConnection.instanceFollowRedirects = true
                        // Sends the same user agent as the player's HTTP factory.
                        urlConnection.setRequestProperty("User-Agent", getAppUserAgentForStreams())
                    }
                } catch (e: Exception) {
                    setError(audioStream!!, "The audio stream is currently unavailable", false)
                    return null
                }
            }
            if (urlConnection != null && !isCancelled) {
                try {
                    // Reading the status performs the request. Redirects within the same protocol
                    // are already followed because of instanceFollowRedirects.
                    val status = urlConnection.responseCode
                    if (status == HttpURLConnection.HTTP_OK) {
                        var contentType = urlConnection.getContentType()
                        var contentLength = urlConnection.getHeaderField("Content-Length")
                        // A text/html answer to the app's user agent triggers a second probe
                        // without it, and any non-blank Content-Type or Content-Length from that
                        // probe replaces the first. So text/html followed by audio/mpeg starts
                        // playback, while text/html twice ends in startAudioPlayer's text error.
                        if (!contentType.isNullOrBlank() && contentType.startsWith("text/html", true)) {
                            val headers = fetchStreamHeadersWithoutUserAgentOffload(audioStream!!.resolvedUrl!!)
                            if (!headers.first.isNullOrBlank()) {
                                contentType = headers.first
                            }
                            if (!headers.second.isNullOrBlank()) {
                                contentLength = headers.second
                            }
                        }
                        if (General.IsPlaylist(contentType!!)) {
                            try {
                                // Parses entries from this connection's body into the shared list,
                                // so a failing entry can later fall through to the next one.
                                mAudioPlayerURLs = General.ParsePlaylist(urlConnection, contentType)
                                if (mAudioPlayerURLs!!.isNotEmpty()) {
                                    if (!isCancelled) {
                                        // Only the first entry is tried now; this task ends and a
                                        // new task probes that entry.
                                        audioStream!!.resolvedUrl = mAudioPlayerURLs!![0]
                                        playAudioUrl(audioStream)
                                    }
                                } else {
                                    setError(audioStream!!, "The audio stream is currently unavailable", false)
                                }
                            } catch (e: Exception) {
                                setError(audioStream!!, "The audio stream is currently unavailable", false)
                            }
                        } else if (!isCancelled) {
                            // The header string, or null when absent, is kept for the PLAYING and
                            // POSITION broadcasts.
                            audioStream!!.contentLength = contentLength
                            startAudioPlayer(audioStream!!, contentType ?: "")
                        }
                    } else {
                        when (status) {
                            // HttpURLConnection does not follow redirects that switch protocol,
                            // such as http to https. Those arrive here and are retried at Location
                            // through a new task.
                            HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_SEE_OTHER -> {
                                val location = urlConnection.getHeaderField("Location")
                                if (!isCancelled) {
                                    audioStream!!.resolvedUrl = location
                                    playAudioUrl(audioStream)
                                }
                            }

                            else -> {
                                // Falls back through the playlist: with entries [u1, u2, u3], a
                                // 404 on u1 retries u2. A failure on u3, or on a URL not in the
                                // list, reports an error carrying the status.
                                if (mAudioPlayerURLs != null) {
                                    for (i in mAudioPlayerURLs!!.indices) {
                                        if (mAudioPlayerURLs!![i] == (audioStream!!.resolvedUrl)) {
                                            if (i + 1 < mAudioPlayerURLs!!.size) {
                                                if (!isCancelled) {
                                                    audioStream!!.resolvedUrl = mAudioPlayerURLs!![i + 1]
                                                    playAudioUrl(audioStream)
                                                }
                                                // Leaves without reporting an error, whether or not
                                                // the next entry was started.
                                                return null
                                            } else {
                                                break
                                            }
                                        }
                                    }
                                }
                                if (!isCancelled) {
                                    setError(audioStream!!, status, "The audio stream is currently unavailable", false)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    if (!isCancelled) {
                        setError(audioStream!!, "The audio stream is currently unavailable", false)
                    }
                } finally {
                    // The player opens the stream on its own connection; the probe's is closed.
                    urlConnection.disconnect()
                }
            }
            return null
        }
    }
}
