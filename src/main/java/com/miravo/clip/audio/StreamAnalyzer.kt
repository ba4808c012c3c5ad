/*
 * Runs playback of a live audio stream from per-slice classification results sent back by a
 * background player service. Commands go out as intents to AudioPlayerService: start or stop
 * classifying, play or append ranges of classified slices, and pause, resume or duck. The service
 * broadcasts classification, playing, voice-over and error notifications, which the registered
 * receiver routes to classificationAction and the other handlers. Each classification adds one
 * slice to mTotalSlices and either extends the current run of playable slices (processSongSlice)
 * or ends it (processOtherSlice), which can cache the run as a segment or start a countdown that
 * drains delayed playback. Countdown timers on the main looper track the remaining delayed or
 * cached playback and drive the back and forward state reported to the listener. load must come
 * before any other call, since nearly every method dereferences mAudioStream with !!.
 */
package com.miravo.clip.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.miravo.clip.analytics.utility.remote.model.adapter.EventModelAdapter
import com.miravo.clip.analytics.utility.remote.model.adapter.IEventModel
import com.miravo.clip.mfcc.AudioML
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.mfcc.network.ModelType
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.TextFileLogger
import com.miravo.clip.utility.remote.model.adapter.IAudioModelCallback

import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Holds one stream's classification and playback state. It is driven by public calls from its
 * owner and by service broadcasts and timer callbacks, and it reports progress through the
 * IStreamAnalyzerListener passed to load.
 */
class StreamAnalyzer

    : IAudioModelCallback, PreferenceChangeObserver.OnPreferenceChangeListener {

    // Out-parameter for play: it is filled with how many seconds behind live the chosen playback
    // starts, or already is.
    class Position {

        var secondsBehindLive:Long = 0

    }

    companion object {

        /**
         * getObservations returns only the newest 20 observations for the status message.
         */
        private const val TOTAL_OBSERVATIONS = 20
        /**
         * 60 * 1000 * 3 = 180000 ms, so a snooze turns itself off three minutes after it starts.
         */
        private const val SNOOZE_DELAY = (60 * 1000 * 3).toLong()
        /**
         * Tick period of both countdown timers. Every 250 ms the remaining time is refreshed and
         * forward availability is re-checked.
         */
        private const val COUNTDOWN_INTERVAL = 250
        private const val COMMERCIAL_MINIMUM_BUFFERED_SONG_SLICES = 2 // * 3 seconds per slice = 6 seconds
        private const val MUSIC_MINIMUM_BUFFERED_SONG_SLICES = 5 // * 3 seconds per slice = 15 seconds
        /**
         * When a song run of at least this many buffered slices is interrupted by other content,
         * processOtherSlice keeps it as a cached segment instead of dropping it.
         */
        private const val MINIMUM_CACHEABLE_SONG_SLICES = 20 // * 3 seconds per slice = 60 seconds
        /**
         * Both the back and forward checks use this threshold: back needs the current slice at
         * least 10 beyond the model's minimum, and forward needs more than 10 slices left. Seeks
         * themselves also move by 10 slices.
         */
        private const val MINIMUM_SKIPPABLE_SONG_SLICES = 10 // * 3 seconds per slice = 30 seconds

    }


    // Set by initialize and dereferenced with !! almost everywhere, so no method other than load
    // may be called before load.
    internal var mAudioStream: AudioStream? = null
    private var mStationBumpers: List<JSONObject>? = null
    private var mCar = false
    private var mSubscribed = false
    private var mListener: IStreamAnalyzerListener? = null
    private var mMonitorClassificationLoadingHandler: Handler? = null
    // Set when streamAnalyzerHasBufferedContent has been sent for the current run, so the listener
    // hears it once. It is cleared when playback starts or the run ends.
    private var mNewBufferedContentAvailable = false
    // Latest playable verdict from AudioClassificationModel.IsPlayable. initialize starts it as
    // true when commercials are not skipped.
    private var mIsPlayable = false
    private var mIsBeginning = false
    // Starts true only when commercials are skipped. It is cleared by the first playStream, by
    // forwardStreamToLive, or when a new beginning is detected during first play.
    private var mFirstPlay = false
    // While set, processSongSlice ignores song slices, and IsPlayable receives false as its
    // previous-playable flag. processOtherSlice clears it at the next non-song slice.
    private var mPlayFullSong = false
    private var mVoiceOverPlaying = false
    // Index of the slice playback is at. 0 means nothing is positioned, which the back and forward
    // checks treat as "cannot seek".
    internal var mCurrentSlice = 0
    // 1-based index of the newest classified slice. classificationAction pre-increments it for
    // each broadcast.
    internal var mTotalSlices = 0
    // Snapshot of mCurrentBufferedSongSlices taken just before onFinishPlayingStream, which uses
    // it for the stop event when no countdown is running.
    internal var mEventCurrentBufferedSongSlices = 0
    // Slice at which an approximate live commercial break is expected. 0 means none is pending.
    private var mNextApproximateCommercialBreakSlice = 0
    // Number of playable slices buffered ahead of live. While a delayed stream plays, it is the
    // lag behind live in slices (3 seconds each).
    internal var mCurrentBufferedSongSlices = 0
    // Buffered song slices needed before play may start from the live buffer. Set by
    // initializeMinimumBufferedSongSlices.
    private var mMinimumBufferedSongSlices = 0
    // True while a live-buffer (delayed) playback was started by playStream. A delayed stream
    // draining on its countdown still counts as playing through playingStream().
    private var mPlayingStream = false
    private var mPlayingCached = false
    // Set only when the service broadcasts NOTIFICATION_ACTION_PLAYING, and cleared on every
    // resetCurrentSlice. Back and forward stay off until the service confirms playback.
    private var mCanSeek = false
    private var mSong: String? = null
    private var mArtist: String? = null
    private var mPlayingStreamCountDownTimer: CountDownTimer? = null
    // Remaining delayed-stream countdown saved by pause, so resume can restart the countdown with
    // the same duration.
    private var mPausedStreamMillisecondsRemaining = 0L
    private var mPlayingStreamMillisecondsRemaining = 0L
    private var mPlayingStreamMinutesRemaining = 0L
    private var mPlayingStreamSecondsRemaining = 0L
    private var mPlayingCachedCountDownTimer: CountDownTimer? = null
    // Remaining cached-playback countdown saved by pause for resume.
    private var mPausedCachedMillisecondsRemaining = 0L
    private var mPlayingCachedMillisecondsRemaining = 0L
    private var mPlayingCachedMinutesRemaining = 0L
    private var mPlayingCachedSecondsRemaining = 0L
    private var mCanGoForward = false
    private var mCanGoBack = false
    private var mEventModel: IEventModel? = null
    private var mCurrentSegment: StreamSegment? = null
    // Queue of song segments cached for later play, oldest first. cacheCurrentSongSegment caps it
    // at 10.
    private val mCachedSongSegments: MutableList<StreamSegment> = mutableListOf()
    private var mSnoozeHandler: Handler? = null
    private var mSnoozing = false
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null
    private var preferenceHandler: Handler? = null
    private var preferenceUpdateRunnable: Runnable? = null
    // Mirrors the pause and resume calls. It changes how processSongSlice and processOtherSlice
    // treat a delayed stream, and playStream passes it on to the service.
    private var mPaused = false
    private var mInputSampleLogger: TextFileLogger? = null
    private var mAudioClassificationLogger: TextFileLogger? = null
    private var mViterbiLogger: TextFileLogger? = null


    // Accepts only broadcasts whose player package is this app's and whose notification id equals
    // the hash of this stream's origionalUrl (0 when null). Each analyzer therefore reacts only to
    // its own stream. @Synchronized on the receiver serializes handling.
    private val broadcastReceiver = object : BroadcastReceiver() {

        @Synchronized
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Dereferences extras with !!, so a matching action broadcast without extras throws
            // here.
            val packageName = intent.extras!!.getString("com.miravo.clip.audio.AUDIO_PLAYER_PACKAGE")
            if (packageName != null) {

                if (packageName == Preferences.GetContext().packageName) {
                    val notificationId = intent.extras!!.getInt("com.miravo.clip.audio.NOTIFICATION_ID")

                    if (notificationId == (mAudioStream!!.origionalUrl?.hashCode() ?: 0)) {
                        onReceiveAudioPlayer(action, intent)
                    }
                }
            }

        }

    }


    // Source of the loaded stream. It throws if read before load.
    val source: String?
        get() {
            return mAudioStream!!.source
        }

    // Builds a multi-line status text for the listener, only when app logging is enabled. The
    // prefix is picked in this order: delayed playback with time left, cached playback, no
    // probabilities yet (connecting), no buffered slices (analyzing), otherwise loading.
    private fun streamAnalyzerMessage(probs: Array<FloatArray>?) {
        if (!Preferences.GetAppLoggingEnabled())
            return

        val buffered = String.format(
            Locale.US,
            "\t\t%s%s%s\n\t\t\t%s\"%s\" (%s)\n%s\t\t\t[ Ads: %s | Talk: %s | First: %b | Snooze: %b ]\n\t\t\t[ %d - %d < %d | Buff: %d | VO: %d | Cache: %d ]\n\t\t\t%s\n\t\t\t%s %s",
            if (playingStream() || getPlayingStreamMinutesRemaining() > 0 || getPlayingStreamSecondsRemaining() > 0) "\uD83D\uDD0A Playing Delayed " else "",
            if (playingCachedStream()) "\uD83D\uDD0A Playing Cached " else "",
            if (playingStream()) {

                if(getPlayingStreamMinutesRemaining() > 0 || getPlayingStreamSecondsRemaining() > 0) {
                    String.format(
                        Locale.US,
                        "[ -%d:%02d ]:",
                        getPlayingStreamMinutesRemaining(),
                        getPlayingStreamSecondsRemaining()
                    )
                } else {
                    // A delayed stream with no countdown shows its lag from the buffered slice
                    // count. For example, 25 slices is 75000 ms, which shows as "[ -1:15 ]".
                    String.format(
                        Locale.US,
                        "[ -%d:%02d ]:",
                        TimeUnit.MILLISECONDS.toMinutes((mCurrentBufferedSongSlices * 3000).toLong()),
                        TimeUnit.MILLISECONDS.toSeconds((mCurrentBufferedSongSlices * 3000).toLong()) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes((mCurrentBufferedSongSlices * 3000).toLong())
                        )
                    )
                }

            } else if (playingCachedStream()) {
                String.format(Locale.US, "[ -%d:%02d ]:", getPlayingCachedStreamMinutesRemaining(), getPlayingCachedStreamSecondsRemaining())
            } else if (probs == null) {
                "\uD83D\uDD0C Connecting:"
            } else if (mCurrentBufferedSongSlices == 0) {
                "\uD83D\uDD0D Analyzing:"
            } else {
                "\u2699\uFE0F Loading:"
            },
            if (mNewBufferedContentAvailable) "\u2714\uFE0F " else "",
            mAudioStream!!.source,
            mAudioStream!!.feedCode,
            if (mSong == null || mArtist == null) "" else String.format("\t\t\t\"%s | %s\"\n", mSong, mArtist),
            if (!getSkipAds()) "on" else "off",
            if (!getSkipTalk()) "on" else "off",
            mFirstPlay,
            mSnoozing,
            AudioClassificationModel.GetMinimum(mAudioStream!!.origionalUrl),
            mCurrentSlice,
            mTotalSlices,
            mCurrentBufferedSongSlices,
            mNextApproximateCommercialBreakSlice,
            cachedSongSegments(),
            AudioML.GetInstance().getSortedTypeResult(probs).toString(),
            getObservations(true),
            if (mIsPlayable && mAudioStream!!.skipCommercials) "\uD83D\uDFE2" else if (mAudioStream!!.skipCommercials || mSnoozing) "\uD83D\uDD34" else "\uD83D\uDFE2"
        )
        // The listener is required here; streamAnalyzerMessage is only reached after load has set
        // it.
        mListener!!.streamAnalyzerMessage(this, buffered)
    }

    // Prefers the running countdown and falls back to the value saved by pause. A paused delayed
    // stream therefore still reports its remaining minutes; it returns 0 when neither is set.
    private fun getPlayingStreamMinutesRemaining(): Long {

        if (mPlayingStreamMillisecondsRemaining > 0) {
            return getMinutesRemaining(mPlayingStreamMillisecondsRemaining)
        }

        if (mPausedStreamMillisecondsRemaining > 0) {
            return getMinutesRemaining(mPausedStreamMillisecondsRemaining)
        }

        return 0

    }

    // Same fallback as the minutes variant, giving the seconds part of the delayed-stream
    // countdown.
    private fun getPlayingStreamSecondsRemaining(): Long {

        if (mPlayingStreamMillisecondsRemaining > 0) {
            return getSecondsRemaining(mPlayingStreamMillisecondsRemaining)
        }

        if (mPausedStreamMillisecondsRemaining > 0) {
            return getSecondsRemaining(mPausedStreamMillisecondsRemaining)
        }

        return 0

    }

    // Minutes left of cached playback, running countdown first, then the paused value, else 0.
    private fun getPlayingCachedStreamMinutesRemaining(): Long {

        if (mPlayingCachedMillisecondsRemaining > 0) {
            return getMinutesRemaining(mPlayingCachedMillisecondsRemaining)
        }

        if (mPausedCachedMillisecondsRemaining > 0) {
            return getMinutesRemaining(mPausedCachedMillisecondsRemaining)
        }

        return 0

    }

    // Seconds part of cached playback time left, with the same running-then-paused fallback.
    private fun getPlayingCachedStreamSecondsRemaining(): Long {

        if (mPlayingCachedMillisecondsRemaining > 0) {
            return getSecondsRemaining(mPlayingCachedMillisecondsRemaining)
        }

        if (mPausedCachedMillisecondsRemaining > 0) {
            return getSecondsRemaining(mPausedCachedMillisecondsRemaining)
        }

        return 0

    }

    private fun getMinutesRemaining(millisUntilFinished: Long): Long {
        return TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
    }

    // Seconds within the current minute. For example, 75500 ms is 75 s minus 60 s, which gives 15.
    private fun getSecondsRemaining(millisUntilFinished: Long): Long {
        return TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
    }

    // Reads the observations from GetViterbiObservations (which also takes the stream's talk flag)
    // or from GetObservations. It keeps only the newest 20: with 35 entries it copies from index
    // 15 onward.
    private fun getObservations(viterbi: Boolean): String {
        val observed: IntArray

        if (viterbi) {
            observed = AudioClassificationModel.GetViterbiObservations(mAudioStream!!.origionalUrl, mAudioStream!!.talk)
        } else {
            observed = AudioClassificationModel.GetObservations(mAudioStream!!.origionalUrl)
        }

        if (observed.size > TOTAL_OBSERVATIONS) {
            val trimmed = IntArray(TOTAL_OBSERVATIONS)
            System.arraycopy(observed, observed.size - TOTAL_OBSERVATIONS, trimmed, 0, TOTAL_OBSERVATIONS)
            return Arrays.toString(trimmed)
        }

        return Arrays.toString(observed)

    }

    // Logs the error against the stream source, then forwards it unchanged to the listener.
    private fun streamAnalyzerError(code: Int, error: String?, retryable: Boolean) {
        General.Log.d(String.format("%s: %s", mAudioStream!!.source, error))
        mListener!!.streamAnalyzerError(this, code, error, retryable)
    }

    // A countdown timer counts as playing too. processOtherSlice clears mPlayingStream when it
    // starts draining the buffer, yet the stream is still audible.
    private fun playingStream(): Boolean {
        return mPlayingStream || mPlayingStreamCountDownTimer != null
    }

    private fun playingCachedStream(): Boolean {
        return mPlayingCached
    }

    private fun playing(): Boolean {
        return playingStream() || playingCachedStream()
    }

    // Seeking needs both the service's PLAYING confirmation and an active delayed or cached
    // playback.
    private fun canSeek(): Boolean {

        if (mCanSeek)
            if (playing())
                return true

        return false

    }

    // Turns the model's minimum playable seconds into 3-second slices by integer division; for
    // example, 20 s gives 6 slices. Talk mode uses the NTS minimum. Results below one slice fall
    // back to the constants. When commercials are not skipped, 2 slices are always used.
    private fun initializeMinimumBufferedSongSlices() {

        if (mAudioStream!!.skipCommercials) {

            if (mAudioStream!!.talk) {

                val clipDivisor = AudioClassificationModel.GetMinimumPlayableNTSSegmentSeconds() / 3

                if (clipDivisor > 0) {
                    mMinimumBufferedSongSlices = clipDivisor
                } else {
                    mMinimumBufferedSongSlices = COMMERCIAL_MINIMUM_BUFFERED_SONG_SLICES
                }

            } else {

                val clipDivisor = AudioClassificationModel.GetMinimumPlayableMusicSegmentSeconds() / 3

                if (clipDivisor > 0) {
                    mMinimumBufferedSongSlices = clipDivisor
                } else {
                    mMinimumBufferedSongSlices = MUSIC_MINIMUM_BUFFERED_SONG_SLICES
                }

            }

        } else {
            mMinimumBufferedSongSlices = COMMERCIAL_MINIMUM_BUFFERED_SONG_SLICES
        }

    }

    // Puts a freshly loaded stream into a clean state. Commercial skipping survives only for a
    // subscribed user whose global skip-ads preference is true. With skipping off, every slice is
    // treated as playable and first-play handling is off.
    private fun initialize(audioStream: AudioStream, stationBumpers: List<JSONObject>, subscribed: Boolean, car: Boolean, listener: IStreamAnalyzerListener) {

        mAudioStream = audioStream

        if (mAudioStream!!.skipCommercials)
            mAudioStream!!.skipCommercials = if (subscribed) getSkipAds() else false

        mStationBumpers = stationBumpers

        // Per-stream input, raw classification and Viterbi log files are reopened, closing any
        // left from a previous load so file handles are not leaked.
        if (mAudioStream!!.log) {

            if (mInputSampleLogger != null)
                mInputSampleLogger!!.close()

            mInputSampleLogger = TextFileLogger()
            mInputSampleLogger!!.open(mAudioStream!!.source, String.format("INPUT-%s", mAudioStream!!.feedCode))

            if (mAudioClassificationLogger != null)
                mAudioClassificationLogger!!.close()

            mAudioClassificationLogger = TextFileLogger()
            mAudioClassificationLogger!!.open(mAudioStream!!.source, String.format("RAW-%s", mAudioStream!!.feedCode))

            if (mViterbiLogger != null)
                mViterbiLogger!!.close()

            mViterbiLogger = TextFileLogger()
            mViterbiLogger!!.open(mAudioStream!!.source, String.format("VIT-%s", mAudioStream!!.feedCode))

        }

        mSubscribed = subscribed
        mCar = car
        mListener = listener

        mNewBufferedContentAvailable = false
        mIsPlayable = !mAudioStream!!.skipCommercials
        mIsBeginning = false
        mFirstPlay = mAudioStream!!.skipCommercials
        mVoiceOverPlaying = false
        resetCurrentSlice()
        mTotalSlices = 0
        mNextApproximateCommercialBreakSlice = 0
        mCurrentBufferedSongSlices = 0

        initializeMinimumBufferedSongSlices()

        mPlayingStream = false
        mPlayingCached = false
        setSongArtist(null, null)

        mPlayingStreamCountDownTimer = null
        mPausedStreamMillisecondsRemaining = 0
        mPlayingStreamMillisecondsRemaining = 0
        mPlayingStreamMinutesRemaining = 0
        mPlayingStreamSecondsRemaining = 0

        mPlayingCachedCountDownTimer = null
        mPausedCachedMillisecondsRemaining = 0
        mPlayingCachedMillisecondsRemaining = 0
        mPlayingCachedMinutesRemaining = 0
        mPlayingCachedSecondsRemaining = 0

    }

    // Sets up the stream state, the broadcast receiver and the preference observer before the
    // service is asked to classify, so the first results have a receiver waiting. A new event
    // model is created on each load.
    fun load(audioStream: AudioStream, stationBumpers: List<JSONObject>, subscribed: Boolean, car: Boolean, listener: IStreamAnalyzerListener) {

        General.Log.d(String.format("%s: %s", audioStream.source, audioStream.origionalUrl))

        mEventModel = EventModelAdapter(null)
        initialize(audioStream, stationBumpers, subscribed, car, listener)
        registerBroadcastReceivers()
        registerSharedPreferenceChangeListener()
        startClassifying()

    }

    // Reports a stop event for whatever is playing. isFinishing is true, so the listener is not
    // told playback finished. It then tears down the receivers and the preference observer,
    // cancels any pending loading check, clears buffers and the cache, stops classification and
    // closes the log files.
    fun unload() {
        General.Log.d(mAudioStream!!.source)

        if (playingStream()) {
            mEventCurrentBufferedSongSlices = mCurrentBufferedSongSlices
            onFinishPlayingStream(true)
        } else if (playingCachedStream()) {
            onFinishPlayingCached(true)
        }

        unregisterBroadcastReceivers()
        unregisterSharedPreferenceChangeListener()
        initializeMonitorClassificationLoadingHandler()

        mFirstPlay = false
        mVoiceOverPlaying = false
        mTotalSlices = 0
        mNextApproximateCommercialBreakSlice = 0
        mCurrentBufferedSongSlices = 0
        clearCachedSongSegments()
        stopClassifying()

        if (mInputSampleLogger != null)
            mInputSampleLogger!!.close()

        if (mAudioClassificationLogger != null)
            mAudioClassificationLogger!!.close()

        if (mViterbiLogger != null)
            mViterbiLogger!!.close()

    }

    // Among the station bumpers flagged at_stream_start, picks one at index General.Random(0, size
    // - 1) and inserts it at the front of the stream's intro bumper URLs. Flagged bumpers without
    // a url are skipped by continue, and nothing is added when none qualify.
    private fun setStationIntroBumper(audioStream: AudioStream?) {
        if (mStationBumpers!!.size > 0) {
            val atStreamStart: MutableList<String> = mutableListOf()
            for (stationBumper in mStationBumpers!!) {
                if ((General.GetText(stationBumper, "at_stream_start", "false") ?: "false").toBoolean()) {
                    atStreamStart.add(General.GetText(stationBumper, "url") ?: continue)
                }
            }
            if (atStreamStart.size > 0) {
                val r = General.Random(0, atStreamStart.size - 1)
                audioStream!!.introBumperUrls!!.add(0, atStreamStart[r])
            }
        }
    }

    // Peek mode: it reports whether play would start, without starting anything.
    fun canPlay(): Boolean {
        return play(true, null)
    }

    fun play(position: Position): Boolean {
        return play(false, position)
    }

    // When already playing, it only fills the position. Otherwise the oldest cached segment wins
    // over the live buffer, and the live buffer needs at least mMinimumBufferedSongSlices. For
    // example, 8 buffered slices gives 24 seconds behind live. In non-peek mode, a stream-start
    // event is sent.
    private fun play(peek: Boolean, position: Position?): Boolean {
        if (playing()) {
            if (position != null)
                // Delayed playback is behind live by its buffered slices. Cached playback is
                // behind live by the distance from the current slice to the newest one.
                if (playingStream())
                    position.secondsBehindLive =
                        TimeUnit.MILLISECONDS.toSeconds((mCurrentBufferedSongSlices * 3000).toLong())
                else
                    position.secondsBehindLive =
                        TimeUnit.MILLISECONDS.toSeconds(((mTotalSlices - mCurrentSlice) * 3000).toLong())

            return true
        }

        if (!playing()) {

            if (cachedSongSegments() > 0) {

                if (!peek) {
                    // Takes the oldest cached segment off the queue, so each segment is played
                    // once.
                    mCurrentSegment = mCachedSongSegments.removeAt(0)
                    val skipBumpers = false
                    val skipFade = false
                    val trimCache = true
                    val playingCached = true
                    playStream(mCurrentSegment!!, skipBumpers, skipFade, trimCache, playingCached)
                    setCurrentSlice(mCurrentSegment!!)
                    // The countdown covers the segment length minus one slice. For example, a
                    // segment from 40 through 60 gives 20 * 3000 - 3000 = 57000 ms, after which
                    // onFinishPlayingCached runs.
                    startPlayingCachedCountdown(((mCurrentSegment!!.rangeThrough - mCurrentSegment!!.rangeFrom) * 3000 - 3000).toLong())
                    position!!.secondsBehindLive = TimeUnit.MILLISECONDS.toSeconds(((mTotalSlices - mCurrentSlice) * 3000).toLong())
                    mEventModel!!.eventStreamStart(mCar, position.secondsBehindLive.toString(), mAudioStream!!.feedCode!!)
                }

                return true
            }


            if (mCurrentBufferedSongSlices >= mMinimumBufferedSongSlices) {

                if (!peek) {
                    // The range runs from mCurrentBufferedSongSlices before live up to the newest
                    // slice.
                    mCurrentSegment = getBufferedRange(mCurrentBufferedSongSlices)
                    val skipBumpers = false
                    val skipFade = false
                    val trimCache = true
                    val playingCached = false
                    playStream(mCurrentSegment!!, skipBumpers, skipFade, trimCache, playingCached)
                    setCurrentSlice(mCurrentSegment!!)
                    position!!.secondsBehindLive =
                        TimeUnit.MILLISECONDS.toSeconds((mCurrentBufferedSongSlices * 3000).toLong())
                    mEventModel!!.eventStreamStart(mCar, position.secondsBehindLive.toString(), mAudioStream!!.feedCode!!)
                }

                return true
            }
        }

        return false
    }

    // In skip mode only, and not during cached playback, it drops the buffered count and ignores
    // song slices until the next non-song slice. The rest of the current song is therefore not
    // buffered for play again.
    fun setPlayFullSong() {
        General.Log.d(mAudioStream!!.source)
        if (!playingCachedStream())
            if (mAudioStream!!.skipCommercials) {
                mPlayFullSong = true
                mCurrentBufferedSongSlices = 0
            }
    }

    // Snoozing lasts until cancelled or until SNOOZE_DELAY elapses. While it lasts and commercials
    // are not skipped, classificationAction treats slices as non-song.
    fun setSnooze(snooze: Boolean) {
        if (snooze) {
            scheduleSnoozeHandler()
        } else {
            cancelSnoozeHandler()
        }
    }

    fun setSubscribed(subscribed: Boolean) {
        mSubscribed = subscribed
    }

    // During a countdown, it replays from 10 slices earlier through the newest slice and lengthens
    // the countdown by 33000 ms. Otherwise it adds 10 to the buffered lag. For example, with 100
    // total and 5 buffered, it becomes 15, and getBufferedRange gives 84 through 100.
    private fun backStream() {
        General.Log.d(mAudioStream!!.source)

        if (mPlayingStreamMillisecondsRemaining > 0) {
            mCurrentSegment = StreamSegment(mCurrentSlice - 10, mTotalSlices)
            startPlayingStreamCountdown(mPlayingStreamMillisecondsRemaining + 33000)
        } else {
            mCurrentBufferedSongSlices += 10
            mCurrentSegment = getBufferedRange(mCurrentBufferedSongSlices)
        }

        val skipBumpers = true
        val skipFade = true
        val trimCache = false
        val playingCached = false

        playStream(mCurrentSegment!!, skipBumpers, skipFade, trimCache, playingCached)
        setCurrentSlice(mCurrentSegment!!.rangeFrom)
    }

    // Only acts while the cached countdown runs. It restarts 10 slices earlier, keeps the
    // segment's end, and adds 33000 ms to the countdown.
    private fun backCachedStream() {
        General.Log.d(mAudioStream!!.source)

        if (mPlayingCachedMillisecondsRemaining > 0) {
            mCurrentSegment = StreamSegment(mCurrentSlice - 10, mCurrentSegment!!.rangeThrough)
            startPlayingCachedCountdown(mPlayingCachedMillisecondsRemaining + 33000)
            val skipBumpers = true
            val skipFade = true
            val trimCache = false
            val playingCached = true
            playStream(mCurrentSegment!!, skipBumpers, skipFade, trimCache, playingCached)
            setCurrentSlice(mCurrentSegment!!.rangeFrom)
        }

    }

    // Acts only when back was allowed. The flags are re-evaluated 500 ms later on the main looper,
    // after the restarted playback has had time to settle. Exceptions are logged, not thrown.
    fun back() {
        General.Log.d(mAudioStream!!.source)

        try {

            if (mCanGoBack) {

                if (playingStream())
                    backStream()
                else if (playingCachedStream())
                    backCachedStream()

                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        setCanGoBack()
                        setCanGoForward()
                    }
                }, 500)
            }

        } catch (e: Exception) {
            General.Log.w(e.message)
        }

    }

    // Voice-over always disables back. An enabled back is only turned off when the current slice
    // is 0. A disabled back is turned on when seeking is possible and the current slice is at
    // least 10 past the model minimum; for example, minimum 40 and slice 52 gives 12. The listener
    // hears only these changes.
    internal fun setCanGoBack() {

        try {

            if (mVoiceOverPlaying) {
                mListener!!.streamAnalyzerCanGoBack(this, false.also { mCanGoBack = it })
                return
            }

            if (mCanGoBack) {

                if (mCurrentSlice == 0) {
                    mListener!!.streamAnalyzerCanGoBack(this, false.also { mCanGoBack = it })
                    return
                }

            } else if (canSeek()) {

                if (mCurrentSlice - AudioClassificationModel.GetMinimum(mAudioStream!!.origionalUrl) >= MINIMUM_SKIPPABLE_SONG_SLICES) {
                    mListener!!.streamAnalyzerCanGoBack(this, true.also { mCanGoBack = it })
                    return
                }

            }

        } catch (e: Exception) {
            General.Log.w(e.message)
        }

    }

    fun duckAudio() {
        duckStream()
    }

    fun unduckAudio() {
        unduckStream()
    }

    // Saves whichever countdown is running so resume can restart it. It clears back and forward
    // directly, without notifying the listener. Resume re-checks them through the restarted
    // countdown's ticks or explicitly.
    fun pause() {

        mPaused = true

        if (mPlayingStreamMillisecondsRemaining > 0) {
            mPausedStreamMillisecondsRemaining = mPlayingStreamMillisecondsRemaining
            cancelPlayingStreamCountdown()
        } else if (mPlayingCachedMillisecondsRemaining > 0) {
            mPausedCachedMillisecondsRemaining = mPlayingCachedMillisecondsRemaining
            cancelPlayingCachedCountdown()
        }

        mCanGoForward = false
        mCanGoBack = false
        pauseStream()
    }

    // The service is told to resume before the new lag is reported. A saved delayed-stream
    // countdown takes precedence over a saved cached one.
    fun resume() {

        resumeStream()
        updateSecondsBehindLive()

        if (mPausedStreamMillisecondsRemaining > 0) {
            startPlayingStreamCountdown(mPausedStreamMillisecondsRemaining)
            mPausedStreamMillisecondsRemaining = 0
        } else if (mPausedCachedMillisecondsRemaining > 0) {
            startPlayingCachedCountdown(mPausedCachedMillisecondsRemaining)
            mPausedCachedMillisecondsRemaining = 0
        } else {
            setCanGoBack()
            setCanGoForward()
        }

        mPaused = false

    }

    // Jumps delayed playback to the minimum lag behind live. Any running countdown is cancelled
    // first, and the service is only told to play if a delayed stream is playing. The stream is
    // then marked playable and out of first play, and the new lag is reported.
    private fun forwardStreamToLive() {
        General.Log.d(mAudioStream!!.source)

        if (playingStream())
            if (mPlayingStreamMillisecondsRemaining > 0) {
                cancelPlayingStreamCountdown()
            }

        mCurrentBufferedSongSlices = mMinimumBufferedSongSlices
        mCurrentSegment = getBufferedRange(mCurrentBufferedSongSlices)

        if (playingStream()) {
            val skipBumpers = true
            val skipFade = true
            val trimCache = false
            val playingCached = false
            playStream(mCurrentSegment!!, skipBumpers, skipFade, trimCache, playingCached)
        }

        setCurrentSlice(mCurrentSegment!!.rangeFrom)
        mIsPlayable = true
        mFirstPlay = false
        updateSecondsBehindLive()
    }

    // During a countdown, it jumps 10 slices ahead and shortens the countdown by 30000 ms.
    // Otherwise it reduces the buffered lag by 10 and replays from the new range.
    private fun forwardStream() {
        General.Log.d(mAudioStream!!.source)

        if (mPlayingStreamMillisecondsRemaining > 0) {
            mCurrentSegment = StreamSegment(mCurrentSlice + 10, mTotalSlices)
            startPlayingStreamCountdown(mPlayingStreamMillisecondsRemaining - 30000)
        } else {
            mCurrentBufferedSongSlices -= 10
            mCurrentSegment = getBufferedRange(mCurrentBufferedSongSlices)
        }

        val skipBumpers = true
        val skipFade = true
        val trimCache = false
        val playingCached = false

        playStream(mCurrentSegment!!, skipBumpers, skipFade, trimCache, playingCached)
        setCurrentSlice(mCurrentSegment!!.rangeFrom)
    }

    // Only acts while the cached countdown runs. It jumps 10 slices ahead within the segment and
    // cuts 30000 ms from the countdown.
    private fun forwardCachedStream() {
        General.Log.d(mAudioStream!!.source)

        if (mPlayingCachedMillisecondsRemaining > 0) {
            mCurrentSegment = StreamSegment(mCurrentSlice + 10, mCurrentSegment!!.rangeThrough)
            startPlayingCachedCountdown(mPlayingCachedMillisecondsRemaining - 30000)
            val skipBumpers = true
            val skipFade = true
            val trimCache = false
            val playingCached = true
            playStream(mCurrentSegment!!, skipBumpers, skipFade, trimCache, playingCached)
            setCurrentSlice(mCurrentSegment!!.rangeFrom)
        }

    }

    // Acts only when forward was allowed. Like back, it re-evaluates both flags 500 ms later on
    // the main looper and logs exceptions.
    fun forward() {
        General.Log.d(mAudioStream!!.source)

        try {

            if (mCanGoForward) {

                if (playingStream())
                    forwardStream()
                else if (playingCachedStream())
                    forwardCachedStream()

                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        setCanGoBack()
                        setCanGoForward()
                    }
                }, 500)
            }

        } catch (e: Exception) {
            General.Log.w(e.message)
        }

    }

    // Voice-over always disables forward, and an enabled forward is only turned off at slice 0.
    // Enabling needs seeking plus more than 10 slices ahead. For a delayed stream this means up to
    // the newest slice, for example 80 - 65 = 15. For cached playback it means up to the segment
    // end.
    private fun setCanGoForward() {

        try {

            if (mVoiceOverPlaying) {
                mListener!!.streamAnalyzerCanGoForward(this, false.also { mCanGoForward = it })
                return
            }

            if (mCanGoForward) {

                if (mCurrentSlice == 0) {
                    mListener!!.streamAnalyzerCanGoForward(this, false.also { mCanGoForward = it })
                    return
                }

            } else if (canSeek()) {
                if (playingStream() && mTotalSlices - mCurrentSlice > MINIMUM_SKIPPABLE_SONG_SLICES) {
                    mListener!!.streamAnalyzerCanGoForward(this, true.also { mCanGoForward = it })
                    return
                }
                if (playingCachedStream()) {
                    if ((mCurrentSegment!!.rangeThrough - mCurrentSlice) > MINIMUM_SKIPPABLE_SONG_SLICES) {
                        mListener!!.streamAnalyzerCanGoForward(this, true.also { mCanGoForward = it })
                        return
                    }
                }

            }

        } catch (e: Exception) {
            General.Log.w(e.message)
        }

    }

    // Called on each countdown tick. Forward stays allowed only while more than 30000 ms remain
    // and seeking is possible, which keeps the 30000 ms cut made by forward positive. The listener
    // is notified only when the value changes.
    internal fun setCanGoForward(millisUntilFinished: Long) {

        try {

            if (mVoiceOverPlaying) {
                mListener!!.streamAnalyzerCanGoForward(this, false.also { mCanGoForward = it })
                return
            }

            if (30000L < millisUntilFinished && canSeek()) {

                if (!mCanGoForward) {
                    mListener!!.streamAnalyzerCanGoForward(this, true.also { mCanGoForward = it })
                }

            } else {

                if (mCanGoForward) {
                    mListener!!.streamAnalyzerCanGoForward(this, false.also { mCanGoForward = it })
                }

            }

        } catch (e: Exception) {
            General.Log.w(e.message)
        }

    }

    // Ends the current playback with isFinishing false, so the listener hears
    // streamAnalyzerHasFinishedPlaying through the finish handler. When nothing plays, it tells
    // the listener directly. For a delayed stream, full-song mode is set before finishing so the
    // rest of the song is not buffered again.
    fun skip() {
        General.Log.d(mAudioStream!!.source)

        try {

            mPaused = false

            if (playingStream()) {
                mEventCurrentBufferedSongSlices = mCurrentBufferedSongSlices
                setPlayFullSong()
                onFinishPlayingStream(false)
            } else if (playingCachedStream()) {
                onFinishPlayingCached(false)
            } else {
                mListener!!.streamAnalyzerHasFinishedPlaying(this)
            }

        } catch (e: Exception) {
            General.Log.w(e.message)
        }

    }

    // Posts the connecting status, then asks the service to classify a copy of the stream built
    // with a fifth argument of true. The request is only sent while the app is in the foreground.
    private fun startClassifying() {
        General.Log.d(mAudioStream!!.source)
        streamAnalyzerMessage(null)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_CLASSIFY"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials, true).toJSONString())

        if (Preferences.isAppInForeground()) {
            Preferences.GetContext().startService(intent)
        }
    }

    // Asks the service to stop classifying this stream, again only while the app is in the
    // foreground.
    private fun stopClassifying() {
        General.Log.d(mAudioStream!!.source)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_STOP_CLASSIFY"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials).toJSONString())

        if (Preferences.isAppInForeground()) {
            Preferences.GetContext().startService(intent)
        }

    }

    // Creates the handler on first use, on the calling thread's looper. Later calls cancel every
    // pending loading check, so each call leaves no check scheduled.
    private fun initializeMonitorClassificationLoadingHandler(): Handler? {
        if (mMonitorClassificationLoadingHandler == null) {
            mMonitorClassificationLoadingHandler = Handler()
        } else {
            mMonitorClassificationLoadingHandler!!.removeCallbacksAndMessages(null)
        }
        return mMonitorClassificationLoadingHandler
    }

    // Reports a loading error when no new slice has been classified since it was scheduled
    private class MonitorClassificationLoading(
        private val mTotalSlices: Int,
        streamAnalyzer: StreamAnalyzer
    ) : Runnable {

        /**
         * A weak reference stops a pending check from keeping an unloaded analyzer alive. A
         * collected analyzer simply skips the check.
         */
        private val mStreamAnalyzer: WeakReference<StreamAnalyzer> = WeakReference<StreamAnalyzer>(streamAnalyzer)

        /**
         * Reports a loading error when no slice has been classified since scheduling. For example,
         * a check scheduled at 50 slices fires if the count is still 50.
         */
        override fun run() {
            if (mStreamAnalyzer.get() != null) {
                val streamAnalyzer = mStreamAnalyzer.get()
                if (streamAnalyzer!!.mTotalSlices <= mTotalSlices) {
                    streamAnalyzer.mListener!!.streamAnalyzerLoadingError(streamAnalyzer)
                }
            }
        }
    }

    // Each classification replaces the previous check with a new one 9000 ms later. The error
    // therefore appears only after 9 seconds without a new classification.
    private fun monitorClassificationLoading() {
        initializeMonitorClassificationLoadingHandler()!!.postDelayed(MonitorClassificationLoading(mTotalSlices, this), 9000)
    }

    // Seeking stays off until the service broadcasts PLAYING again for the new position.
    private fun resetCurrentSlice() {
        mCanSeek = false
        setCurrentSlice(0)
    }

    // Trims classification data before the segment's start, then sets the slice without the
    // rolling trim. Failures are logged instead of thrown.
    private fun setCurrentSlice(streamSegment: StreamSegment) {
        try {
            AudioClassificationModel.TrimTypes(
                mAudioStream!!.source!!,
                mAudioStream!!.origionalUrl!!,
                streamSegment.rangeFrom
            )
            setCurrentSlice(streamSegment.rangeFrom, false)
        } catch (exception: Exception) {
            Log.e(
                "SLICE_CURRENT",
                "setCurrentSlice(StreamSegment) failed rangeFrom=${streamSegment.rangeFrom} rangeThrough=${streamSegment.rangeThrough} feed=${mAudioStream?.feedCode}",
                exception
            )
        }
    }

    // Setting the slice this way also applies the rolling trim of old classification data.
    internal fun setCurrentSlice(currentSlice: Int) {
        setCurrentSlice(currentSlice, true)
    }

    // Does nothing when the slice is unchanged. Otherwise it re-evaluates back and forward, and,
    // when trim is set, drops classified slices more than 600 behind the current one.
    private fun setCurrentSlice(currentSlice: Int, trim: Boolean) {

        if (mCurrentSlice != currentSlice) {
            mCurrentSlice = currentSlice
            Log.d(
                "SLICE_CURRENT",
                "playingSlice=$mCurrentSlice totalClassifiedSlices=$mTotalSlices playingStream=$mPlayingStream playingCached=$mPlayingCached bufferedSongSlices=$mCurrentBufferedSongSlices segment=${mCurrentSegment?.rangeFrom}-${mCurrentSegment?.rangeThrough} feed=${mAudioStream?.feedCode} urlHash=${mAudioStream?.origionalUrl?.hashCode()}"
            )

            setCanGoBack()
            setCanGoForward()

            if (trim) {

                val trimSlicePreviousStart = AudioClassificationModel.GetMinimum(mAudioStream!!.origionalUrl)
                val trimSliceCurrent = mCurrentSlice - trimSlicePreviousStart

                // Keep at most 600 classified slices behind the current one
                if (trimSliceCurrent > 10 * 60) {
                    // For example, with minimum 100 and current slice 750, the offset 650 exceeds
                    // 600, so slices before 100 + 50 = 150 are trimmed.
                    val trimSlice = trimSlicePreviousStart + (trimSliceCurrent - (10 * 60))
                    AudioClassificationModel.TrimTypes(mAudioStream!!.source!!, mAudioStream!!.origionalUrl!!, trimSlice)
                }

            }

        }

    }

    // Stores the remaining time as milliseconds and as minutes plus seconds within the minute.
    // onFinishPlayingStream and the status text read the split values.
    internal fun calculatePlayingStreamTimeRemaining(millisUntilFinished: Long) {

        mPlayingStreamMillisecondsRemaining = millisUntilFinished
        mPlayingStreamMinutesRemaining = getMinutesRemaining(millisUntilFinished)
        mPlayingStreamSecondsRemaining = getSecondsRemaining(millisUntilFinished)

    }

    // The stop event's lag comes from the countdown's remaining minutes and seconds when present;
    // for example, 1:12 gives 72. Otherwise it uses the buffered-slice snapshot times 3. In skip
    // mode the buffered count of the run in progress is kept; otherwise it is zeroed.
    internal fun onFinishPlayingStream(isFinishing: Boolean) {
        General.Log.d(mAudioStream!!.source)

        val secondsBehindLive: Long

        if (mPlayingStreamMinutesRemaining > 0 || mPlayingStreamSecondsRemaining > 0) {
            secondsBehindLive =
                TimeUnit.MINUTES.toSeconds(mPlayingStreamMinutesRemaining) + mPlayingStreamSecondsRemaining
        } else {
            secondsBehindLive = TimeUnit.MILLISECONDS.toSeconds((mEventCurrentBufferedSongSlices * 3000).toLong())
        }

        mEventCurrentBufferedSongSlices = 0

        mEventModel!!.eventStreamStop(mCar, secondsBehindLive.toString(), mAudioStream!!.feedCode!!)

        cancelPlayingStreamCountdown()
        setSongArtist(null, null)
        resetCurrentSlice()

        mNewBufferedContentAvailable = false
        mPlayingStream = false
        mCurrentSegment = null

        if (!mAudioStream!!.skipCommercials) {
            mCurrentBufferedSongSlices = 0
        }

        if (!isFinishing) {
            mListener!!.streamAnalyzerHasFinishedPlaying(this)
        }
    }

    // Sets the remaining time immediately, so pause, back and forward see it before the timer
    // exists. The timer itself is created and started on the main looper.
    private fun startPlayingStreamCountdown(duration: Long) {
        General.Log.d(String.format(Locale.US, "%s: %d", mAudioStream!!.source, duration))
        cancelPlayingStreamCountdown()
        calculatePlayingStreamTimeRemaining(duration)
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                mPlayingStreamCountDownTimer = object : CountDownTimer(duration, COUNTDOWN_INTERVAL.toLong()) {
                    override fun onTick(millisUntilFinished: Long) {
                        calculatePlayingStreamTimeRemaining(millisUntilFinished)
                        setCanGoForward(millisUntilFinished)
                    }

                    override fun onFinish() {
                        onFinishPlayingStream(false)
                    }
                }
                mPlayingStreamCountDownTimer!!.start()
            }
        })
    }

    // With no timer, the !! throws and the exception is caught, so the call can be made whether or
    // not a countdown exists. The timer and all remaining-time fields are always cleared.
    private fun cancelPlayingStreamCountdown() {
        try {
            mPlayingStreamCountDownTimer!!.cancel()
            General.Log.d("cancelPlayingStreamCountdown")
        } catch (e: Exception) {
        } finally {
            mPlayingStreamCountDownTimer = null
        }
        mPlayingStreamMillisecondsRemaining = 0
        mPlayingStreamMinutesRemaining = 0
        mPlayingStreamSecondsRemaining = 0
    }

    // Cached-playback counterpart of calculatePlayingStreamTimeRemaining.
    internal fun calculateCachedPlayingTimeRemaining(millisUntilFinished: Long) {

        mPlayingCachedMillisecondsRemaining = millisUntilFinished
        mPlayingCachedMinutesRemaining = getMinutesRemaining(millisUntilFinished)
        mPlayingCachedSecondsRemaining = getSecondsRemaining(millisUntilFinished)

    }

    // The stop event's lag is the distance from the current slice to the newest one, times 3
    // seconds. isFinishing true suppresses the finished callback.
    internal fun onFinishPlayingCached(isFinishing: Boolean) {
        General.Log.d(mAudioStream!!.source)
        mEventModel!!.eventStreamStop(mCar, TimeUnit.MILLISECONDS.toSeconds(((mTotalSlices - mCurrentSlice) * 3000).toLong()).toString(), mAudioStream!!.feedCode!!)
        cancelPlayingCachedCountdown()
        setSongArtist(null, null)
        resetCurrentSlice()

        mNewBufferedContentAvailable = false
        mPlayingCached = false
        mCurrentSegment = null

        if (!isFinishing) {
            mListener!!.streamAnalyzerHasFinishedPlaying(this)
        }

    }

    // Same scheme as the delayed-stream countdown. Remaining time is set at once, the timer starts
    // on the main looper, and the finish ends cached playback.
    private fun startPlayingCachedCountdown(duration: Long) {
        General.Log.d(String.format(Locale.US, "%s: %d", mAudioStream!!.source, duration))
        cancelPlayingCachedCountdown()
        calculateCachedPlayingTimeRemaining(duration)
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                mPlayingCachedCountDownTimer = object : CountDownTimer(duration, COUNTDOWN_INTERVAL.toLong()) {
                    override fun onTick(millisUntilFinished: Long) {
                        calculateCachedPlayingTimeRemaining(millisUntilFinished)
                        setCanGoForward(millisUntilFinished)
                    }

                    override fun onFinish() {
                        onFinishPlayingCached(false)
                    }
                }
                mPlayingCachedCountDownTimer!!.start()
            }
        })
    }

    // A missing timer is tolerated as in cancelPlayingStreamCountdown. The timer and the cached
    // remaining-time fields are always cleared.
    private fun cancelPlayingCachedCountdown() {
        try {
            mPlayingCachedCountDownTimer!!.cancel()
            General.Log.d("cancelPlayingCachedCountdown")
        } catch (e: Exception) {
        } finally {
            mPlayingCachedCountDownTimer = null
        }
        mPlayingCachedMillisecondsRemaining = 0
        mPlayingCachedMinutesRemaining = 0
        mPlayingCachedSecondsRemaining = 0
    }

    // Stores the current run as a range ending at the newest slice. Past 10 segments the oldest is
    // dropped, and classification data through its last slice is trimmed (from rangeThrough + 1).
    private fun cacheCurrentSongSegment() {
        mCachedSongSegments.add(getBufferedRange(mCurrentBufferedSongSlices))
        if (mCachedSongSegments.size > 10) {
            val trimCacheSkipped = mCachedSongSegments.removeAt(0)
            AudioClassificationModel.TrimTypes(
                mAudioStream!!.source!!,
                mAudioStream!!.origionalUrl!!,
                trimCacheSkipped.rangeThrough + 1
            )
        }
    }

    private fun cachedSongSegments(): Int {
        return mCachedSongSegments.size
    }

    private fun clearCachedSongSegments() {
        mCachedSongSegments.clear()
    }

    // Any earlier snooze is cancelled first, so repeated calls restart the three-minute window
    // rather than stacking.
    private fun scheduleSnoozeHandler() {
        cancelSnoozeHandler()
        mSnoozing = true
        mSnoozeHandler = Handler(Looper.getMainLooper())
        mSnoozeHandler!!.postDelayed(object : Runnable {
            override fun run() {
                cancelSnoozeHandler()
            }
        }, SNOOZE_DELAY)
    }

    // Safe to call with no snooze active. It always leaves snoozing off.
    private fun cancelSnoozeHandler() {
        if (mSnoozeHandler != null) {
            mSnoozeHandler!!.removeCallbacksAndMessages(null)
            mSnoozeHandler = null
        }
        mSnoozing = false
    }

    // Looks up metadata for a slice index and falls back to clearing the song and artist when none
    // exists.
    private fun setSongArtist(through: Int, music: Boolean) {
        val meta = AudioClassificationModel.GetAudioMetadata(mAudioStream!!.origionalUrl, through, music)
        if (meta != null) {
            setSongArtist(meta.song, meta.artist)
        } else {
            setSongArtist(null, null)
        }
    }

    // A lookup starts when either stored value is null or differs and at least one new value is
    // non-null; the result arrives in onAudioResult. The stored values are replaced in every case.
    private fun setSongArtist(song: String?, artist: String?) {
        if (mSong == null || mSong != song || mArtist == null || mArtist != artist) {
            if (song != null || artist != null) {
                General.Log.d(String.format("%s | %s", song, artist))
                AudioUtil.GetAudio(mAudioStream!!.feedCode, song, artist, this)
            }
        }
        mSong = song
        mArtist = artist
    }

    // Clears first play and seeking. Cached playback always sets its flag. A non-cached play sets
    // mPlayingStream only when no countdown runs, so back and forward during a drain keep
    // countdown mode. The service receives a fresh stream copy with the range, fade, cache-trim
    // and paused flags, plus an intro bumper unless skipBumpers is set.
    private fun playStream(streamSegment: StreamSegment, skipBumpers: Boolean, skipFade: Boolean, trimCache: Boolean, playingCached: Boolean) {
        General.Log.d(String.format(Locale.US, "%s: %d - %d, cached: %b", mAudioStream!!.source, streamSegment.rangeFrom, streamSegment.rangeThrough, playingCached))
        mFirstPlay = false
        resetCurrentSlice()

        if (playingCached) {
            mPlayingCached = true
        } else if (mPlayingStreamMillisecondsRemaining == 0L) {
            mPlayingStream = true
        }

        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_PLAY_CLASSIFICATION_SLICES"
        val audioStream =
            AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials)

        if (!skipBumpers)
            setStationIntroBumper(audioStream)

        audioStream.rangeFrom = streamSegment.rangeFrom
        audioStream.rangeThrough = streamSegment.rangeThrough
        audioStream.skipFade = skipFade
        audioStream.trimCache = trimCache
        audioStream.pause = mPaused
        Log.d("KAN_322_FIX" , "Updated Pause State..")
        Log.d(
            "SLICE_CURRENT",
            "playStream enqueue slices range=${streamSegment.rangeFrom}-${streamSegment.rangeThrough} cached=$playingCached skipBumpers=$skipBumpers skipFade=$skipFade trimCache=$trimCache feed=${mAudioStream!!.feedCode} urlHash=${mAudioStream!!.origionalUrl.hashCode()}"
        )
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
        Preferences.GetContext().startService(intent)

        mNewBufferedContentAvailable = false
    }

    // Appends the newest slice alone (from total through total) to what the service is playing,
    // with cache trimming.
    private fun continuePlayingStream(streamSegment: StreamSegment) {
        General.Log.d(String.format(Locale.US, "%s: %d", mAudioStream!!.source, streamSegment.rangeFrom))
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_APPEND_CLASSIFICATION_SLICES"
        val audioStream = AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials)
        audioStream.rangeFrom = streamSegment.rangeFrom
        audioStream.rangeThrough = streamSegment.rangeThrough
        audioStream.trimCache = true
        Log.d(
            "SLICE_CURRENT",
            "continuePlayingStream append slices range=${streamSegment.rangeFrom}-${streamSegment.rangeThrough} feed=${mAudioStream!!.feedCode} urlHash=${mAudioStream!!.origionalUrl.hashCode()}"
        )
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", audioStream.toJSONString())
        Preferences.GetContext().startService(intent)
    }

    // This and the commands below send a new stream copy built from feed code, source, URL and
    // skip flag. They start the service whether or not the app is in the foreground.
    fun refreshPlayingStream() {
        General.Log.d(mAudioStream!!.source)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_REFRESH_PLAYING"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials).toJSONString())
        Preferences.GetContext().startService(intent)
    }

    fun duckStream() {
        General.Log.d(mAudioStream!!.source)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_DUCK_AUDIO"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials).toJSONString())
        Preferences.GetContext().startService(intent)
    }

    fun unduckStream() {
        General.Log.d(mAudioStream!!.source)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_UNDUCK_AUDIO"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials).toJSONString())
        Preferences.GetContext().startService(intent)
    }

    fun pauseStream() {
        General.Log.d(mAudioStream!!.source)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_PAUSE"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials).toJSONString())
        Preferences.GetContext().startService(intent)
    }

    fun resumeStream() {
        Log.d("StreamAnalyzer", "called resumeStream")
        General.Log.d(mAudioStream!!.source)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_RESUME"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials).toJSONString())
        Preferences.GetContext().startService(intent)
    }

    fun stopPlayingStream() {
        General.Log.d(mAudioStream!!.source)
        val context = Preferences.GetContext()
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = "com.miravo.clip.audio.ACTION_STOP"
        intent.putExtra("com.miravo.clip.audio.AUDIO_PLAYER_AUDIO_STREAM", AudioStream(mAudioStream!!.feedCode, mAudioStream!!.source, mAudioStream!!.origionalUrl, mAudioStream!!.skipCommercials).toJSONString())
        Preferences.GetContext().startService(intent)
    }

    // Range from buffered slices before live through the newest slice. Start 0 becomes 1, and
    // starts above 1 move one earlier. For example, 100 total with 5 buffered gives 94 through
    // 100, and 10 total with 10 buffered gives 1 through 10.
    private fun getBufferedRange(buffered: Int): StreamSegment {
        var rangeFrom = mTotalSlices - buffered
        if(rangeFrom==0) rangeFrom++
        else if (rangeFrom>1) rangeFrom--
        val rangeThrough = mTotalSlices
        return StreamSegment(rangeFrom, rangeThrough)
    }

    // A delayed stream reports its buffered lag. Otherwise the lag is the distance from the
    // current slice to the newest. For example, 120 total with the current slice at 110 gives 30
    // seconds.
    private fun updateSecondsBehindLive() {
        if (mPlayingStream) {
            mListener!!.streamAnalyzerAudioChanged(this, TimeUnit.MILLISECONDS.toSeconds((mCurrentBufferedSongSlices * 3000).toLong()))
        } else {
            mListener!!.streamAnalyzerAudioChanged(this, TimeUnit.MILLISECONDS.toSeconds(((mTotalSlices - mCurrentSlice) * 3000).toLong()))
        }
    }

    // Notifies the listener only when playback lands exactly on the expected break slice. A target
    // that is passed over is cleared silently.
    private fun processNextApproximateCommercialBreakSlice() {
        if (mNextApproximateCommercialBreakSlice > 0) {
            if (mCurrentSlice >= mNextApproximateCommercialBreakSlice) {
                if (mCurrentSlice == mNextApproximateCommercialBreakSlice) {
                    mListener!!.streamAnalyzerApproximateLiveCommercialBreakDetected(this)
                }
                mNextApproximateCommercialBreakSlice = 0
            }
        }
    }

    // Counts a song slice unless full-song mode is on, and during cached playback only counts it.
    // With cached segments waiting, it announces buffered content once. While a delayed stream
    // plays, the slice is appended; if not paused, the slice advances and the lag stays constant,
    // and if paused, the lag grows. Otherwise, reaching the minimum announces buffered content.
    // Without skipping, the count is capped at the minimum so play starts near live.
    private fun processSongSlice() {
        General.Log.d()
        if (!mPlayFullSong) {

            ++mCurrentBufferedSongSlices

            if (!mPlayingCached) {

                if (cachedSongSegments() > 0) {

                    if (!mNewBufferedContentAvailable) {
                        mListener!!.streamAnalyzerHasBufferedContent(this)
                        mNewBufferedContentAvailable = true
                    }

                } else if (mPlayingStream) {
                    continuePlayingStream(StreamSegment(mTotalSlices, mTotalSlices))
                    if (!mPaused) {
                        setCurrentSlice(mCurrentSlice + 1)
                        --mCurrentBufferedSongSlices
                        mNewBufferedContentAvailable = false
                        processNextApproximateCommercialBreakSlice()
                    } else {
                        updateSecondsBehindLive()
                    }

                } else if (mCurrentBufferedSongSlices >= mMinimumBufferedSongSlices) {
                    if (!mAudioStream!!.skipCommercials) {
                        mCurrentBufferedSongSlices = mMinimumBufferedSongSlices
                    }
                    if (!mNewBufferedContentAvailable) {
                        mListener!!.streamAnalyzerHasBufferedContent(this)
                        mNewBufferedContentAvailable = true
                    }
                }

            }
        }
    }

    // Ends the song run. A delayed stream drains its lag as a countdown of (buffered - 1) * 3000 -
    // 3000 ms; for example, 12 slices gives 30000 ms. When paused, the value is only saved. Runs
    // of 20 or more are cached, and shorter runs past the minimum are reported lost. All run state
    // is then reset.
    private fun processOtherSlice() {
        General.Log.d()

        if (mPlayingStream) {
            if (mPaused) mPausedStreamMillisecondsRemaining =
                ((mCurrentBufferedSongSlices - 1).toLong() * 3000) - 3000
            else startPlayingStreamCountdown(((mCurrentBufferedSongSlices - 1).toLong() * 3000) - 3000)
        } else if (mCurrentBufferedSongSlices >= MINIMUM_CACHEABLE_SONG_SLICES) {
            cacheCurrentSongSegment()
        } else if (mCurrentBufferedSongSlices >= mMinimumBufferedSongSlices) {
            mListener!!.streamAnalyzerLostBufferedContent(this)
        }

        mNewBufferedContentAvailable = false
        mPlayingStream = false
        mPlayFullSong = false
        mIsBeginning = false
        mCurrentBufferedSongSlices = 0
    }

    // Log text with the top-ranked type and its confidence for one window. The first raw row is
    // shown when nothing passes the threshold.
    private fun formatSliceWindowMl(probs: Array<FloatArray>?): String {
        if (probs == null)
            return "n/a (no overlap — first slice or missing prev)"
        val top = AudioML.GetInstance().getSortedTypeResult(probs)
        if (top.isEmpty()) {
            return "below_threshold raw=${probs[0]?.contentToString() ?: "null"}"
        }
        val r = top[0]
        val title = r.title
        val confidence = r.confidence
        return "$title ${String.format(Locale.US, "%.3f", confidence ?: 0.0f)}"
    }

    // Handles one classified slice. It logs the inputs, appends the type, and asks the model
    // whether the slice is playable. It then routes the slice to the song or other path, refreshes
    // the song metadata, and reports status and classification to the listener. Finally it
    // schedules the loading check.
    private fun classificationAction(
        sample1: FloatArray?,
        sample2: FloatArray?,
        sample3: FloatArray?,
        value1: Array<FloatArray>?,
        value2: Array<FloatArray>?,
        value3: Array<FloatArray>?
    ) {

        if (mInputSampleLogger != null) {

            if (sample1 != null) {
                mInputSampleLogger!!.appendLog(String.format("%s\n", Arrays.toString(sample1).replace("[", "").replace("]", "")))
            }

            if (sample2 != null) {
                mInputSampleLogger!!.appendLog(String.format("%s\n", Arrays.toString(sample2).replace("[", "").replace("]", "")))
            }

            // sample3 is written even when null, and Arrays.toString then logs it as the text
            // null.
            mInputSampleLogger!!.appendLog(String.format("%s\n", Arrays.toString(sample3).replace("[", "").replace("]", "")))

        }

        val isPlayable: Boolean
        val isBeginning: Boolean
        var nextApproximateCommercialBreakSlice: Int
        val typeSlices: Int

        // The previous playable and beginning values are kept so that transitions can be detected
        // after IsPlayable overwrites the fields.
        isPlayable = mIsPlayable
        isBeginning = mIsBeginning

        General.Log.d(String.format(Locale.ENGLISH, "First Play: %b, Play Full Song: %b, Voice Over Playing: %b", mFirstPlay, mPlayFullSong, mVoiceOverPlaying))

        // Pre-incrementing makes slice indices start at 1 and gives the model the new slice's
        // index.
        AudioClassificationModel.AppendType(mAudioStream!!.origionalUrl, ++mTotalSlices, sample3, value1, value2, value3, mAudioClassificationLogger)

        val playLog = AudioML.GetInstance().getSortedTypeResult(value3).joinToString {
            "${it.title}:${String.format(Locale.US, "%.3f", it.confidence ?: 0.0f)}"
        }
        Log.d(
            "SLICE_DETECT",
            "classifiedSliceIndex=$mTotalSlices urlHash=${mAudioStream?.origionalUrl.hashCode()} feed=${mAudioStream?.feedCode} " +
                "2/3_prev+1/3_curr=${formatSliceWindowMl(value1)} " +
                "1/3_prev+2/3_curr=${formatSliceWindowMl(value2)} " +
                "full_current=${formatSliceWindowMl(value3)} " +
                "current_top_sorted=$playLog"
        )

        // In full-song mode the previous-playable flag passed to the model is false.
        val playable = AudioClassificationModel.IsPlayable(mAudioStream!!.origionalUrl, mFirstPlay, mAudioStream!!.talk, !mPlayFullSong && mIsPlayable, mViterbiLogger)

        mIsPlayable = playable.playable
        mIsBeginning = playable.beginning
        nextApproximateCommercialBreakSlice = playable.nextApproximateCommercialBreakSlice
        typeSlices = playable.slice

        General.Log.d(String.format(Locale.ENGLISH, "Classification - Is Beginning: %b, Playable (Was: %b, Is: %b)", mIsBeginning, isPlayable, mIsPlayable))

        // Without commercial skipping, every slice counts as song unless a snooze is active.
        val playAction = (!mAudioStream!!.skipCommercials && !mSnoozing)

        if (playAction) {
            // A break target is adopted only when none is pending, playback is positioned, and the
            // target is not behind the current slice.
            if (mNextApproximateCommercialBreakSlice == 0 && nextApproximateCommercialBreakSlice > 0 && mCurrentSlice > 0 && nextApproximateCommercialBreakSlice >= mCurrentSlice) {
                mNextApproximateCommercialBreakSlice = nextApproximateCommercialBreakSlice
            }
        }

        // && binds before ||. The song path runs when skipping and the slice is playable, or when
        // playAction holds.
        if (mIsPlayable && mAudioStream!!.skipCommercials || playAction) {
            // In skip mode, entering playable content, or a beginning during first play, resets
            // the buffered count to mTotalSlices - typeSlices; for example, 120 - 95 = 25 slices.
            if (mAudioStream!!.skipCommercials && (!isPlayable || mIsBeginning && mFirstPlay) && typeSlices > 0) {
                // A newly detected beginning during first play discards the cached segments and
                // ends first play.
                if (!isBeginning && mIsBeginning && mFirstPlay) {
                    clearCachedSongSegments()
                    mFirstPlay = false
                }
                mCurrentBufferedSongSlices = mTotalSlices - typeSlices
            }
            processSongSlice()
        } else {
            processOtherSlice()
        }

        // Metadata follows the playing slice only when not paused, no voice-over plays, and
        // playback is positioned.
        if (!mPaused && !mVoiceOverPlaying) {
            if (mCurrentSlice != 0) {
                setSongArtist(mCurrentSlice, true)
            }
        }

        streamAnalyzerMessage(value3)
        mListener!!.streamAnalyzerClassification(this, AudioML.GetInstance().getSortedTypeResult(value3))
        monitorClassificationLoading()
    }

    // Set before the checks, so both back and forward are reported off.
    private fun voiceOverStarted() {
        mVoiceOverPlaying = true

        setCanGoBack()
        setCanGoForward()
    }

    // Clears the song and artist and sends a null audio change. The flag is cleared before the
    // checks, so back and forward can be enabled again.
    private fun voiceOverEnded() {
        setSongArtist(null, null)
        mListener!!.streamAnalyzerAudioChanged(this, null)
        mVoiceOverPlaying = false

        setCanGoBack()
        setCanGoForward()
    }

    // Cancels the pending loading check, so a service error is not followed by a second, loading
    // error report.
    internal fun errorAction(code: Int, error: String?, retryable: Boolean) {

        Log.e(
            "SLICE_CURRENT",
            "StreamAnalyzer received audio service error code=$code retryable=$retryable msg=$error feed=${mAudioStream?.feedCode} urlHash=${mAudioStream?.origionalUrl?.hashCode()}"
        )
        initializeMonitorClassificationLoadingHandler()
        streamAnalyzerError(code, error, retryable)
    }

    // Receives the five notification actions. RECEIVER_NOT_EXPORTED keeps broadcasts from other
    // apps out.
    private fun registerBroadcastReceivers() {
        General.Log.d(mAudioStream!!.source)

        val filter = IntentFilter()
        filter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_CLASSIFICATION")
        filter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING")
        filter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_VOICE_OVER_STARTED")
        filter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_VOICE_OVER_ENDED")
        filter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_ERROR")

        Preferences.GetContext().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    // Unregistering a receiver that is not registered throws; that exception is swallowed, so
    // repeated unloads are tolerated.
    private fun unregisterBroadcastReceivers() {

        General.Log.d(mAudioStream!!.source)

        try {
            Preferences.GetContext().unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {

        }

    }

    // PLAYING only enables seeking. Classification extras carry three sample arrays and three
    // probability tables, cast from Serializable. Error extras default to code -1 and retryable
    // true when absent.
    private fun onReceiveAudioPlayer(action: String?, intent: Intent) {

        if (action != null) {
            when (action) {
                "com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING" -> {
                    mCanSeek = true
                }

                "com.miravo.clip.audio.NOTIFICATION_ACTION_CLASSIFICATION" -> classificationAction(
                    intent.extras!!.getFloatArray("com.miravo.clip.audio.CLASSIFICATION_SAMPLE_1"),
                    intent.extras!!.getFloatArray("com.miravo.clip.audio.CLASSIFICATION_SAMPLE_2"),
                    intent.extras!!.getFloatArray("com.miravo.clip.audio.CLASSIFICATION_SAMPLE_3"),
                    intent.extras!!.getSerializable("com.miravo.clip.audio.CLASSIFICATION_VALUE_1") as Array<FloatArray>?,
                    intent.extras!!.getSerializable("com.miravo.clip.audio.CLASSIFICATION_VALUE_2") as Array<FloatArray>?,
                    intent.extras!!.getSerializable("com.miravo.clip.audio.CLASSIFICATION_VALUE_3") as Array<FloatArray>?
                )

                "com.miravo.clip.audio.NOTIFICATION_ACTION_VOICE_OVER_STARTED" -> voiceOverStarted()

                "com.miravo.clip.audio.NOTIFICATION_ACTION_VOICE_OVER_ENDED" -> voiceOverEnded()

                "com.miravo.clip.audio.NOTIFICATION_ACTION_ERROR" -> errorAction(
                    intent.getIntExtra("com.miravo.clip.audio.ERROR_CODE", -1),
                    intent.getStringExtra("com.miravo.clip.audio.ERROR_MESSAGE"),
                    intent.getBooleanExtra("com.miravo.clip.audio.RETRYABLE", true)
                )
            }
        }

    }

    // Any previous observer and handler are removed first, so a reload does not stack listeners.
    // Only the two global skip preferences are watched.
    private fun registerSharedPreferenceChangeListener() {

        unregisterSharedPreferenceChangeListener()
        preferenceHandler = Handler(Looper.getMainLooper())
        preferenceUpdateRunnable = Runnable { onReceiveListeningPreferencesChanged() }

        val observedPreferences = mutableSetOf<String>()

        observedPreferences.add("skip_commercials_globally")
        observedPreferences.add("skip_talk_globally")

        mPreferenceChangeObserver = PreferenceChangeObserver(Preferences.GetContext(), observedPreferences, this)

    }

    private fun unregisterSharedPreferenceChangeListener() {

        if (mPreferenceChangeObserver != null) {
            mPreferenceChangeObserver!!.unregisterListener()
            mPreferenceChangeObserver = null
        }

        if (preferenceHandler != null) {
            preferenceHandler!!.removeCallbacksAndMessages(null)
            preferenceHandler = null
            preferenceUpdateRunnable = null
        }

    }

    // Changes are debounced by 100 ms on the main looper; toggling both preferences at once runs
    // the update once. Calls after unregistering are ignored because the handler is null.
    override fun onPreferenceChanged(key: String, newValue: String) {
        if (preferenceHandler == null)
            return

        if (java.lang.String.valueOf("skip_commercials_globally") == key || java.lang.String.valueOf("skip_talk_globally") == key) {
            preferenceHandler!!.removeCallbacks(preferenceUpdateRunnable!!)
            preferenceHandler!!.postDelayed(preferenceUpdateRunnable!!, 100)
        }
    }

    // Skipping turns on when either preference is set. Skipping talk selects the binary model,
    // otherwise the ternary one. A playable stream with exactly 2 buffered slices (10 / 5) only
    // refreshes playback. Otherwise playback is skipped and the stream reloaded, which re-applies
    // the subscription check.
    private fun onReceiveListeningPreferencesChanged() {

        val skipCommercials = getSkipAds()
        val skipTalk = getSkipTalk()

        mAudioStream!!.skipCommercials = skipCommercials || skipTalk

        if (mAudioStream!!.skipCommercials) {

            setModelType(if (skipTalk) ModelType.BINARY_MODEL else ModelType.TERNARY_MODEL)

            if (mIsPlayable) {
                if (mCurrentBufferedSongSlices == MINIMUM_SKIPPABLE_SONG_SLICES / 5) {
                    refreshPlayingStream()
                    return
                }
            }

            if (playing())
                skip()

            unload()
            load(mAudioStream!!, mStationBumpers!!, mSubscribed, mCar, mListener!!)

        } else {

            // With skipping off: ternary model, no cached segments, default minimum, and a jump to
            // near live. Anything other than a delayed stream is then skipped.
            setModelType(ModelType.TERNARY_MODEL)
            clearCachedSongSegments()
            initializeMinimumBufferedSongSlices()
            forwardStreamToLive()

            if (!playingStream())
                skip()

        }

    }

    // The model is refreshed only when the type actually changes.
    private fun setModelType(modelType: ModelType) {
        if (PredictiveModelManager.getModelType() != modelType) {
            PredictiveModelManager.refresh(modelType, mAudioStream!!.feedCode!!)
        }
    }

    // Comparing with TRUE makes a null preference count as false.
    private fun getSkipAds(): Boolean {
        return java.lang.Boolean.TRUE == Preferences.GetSkipCommercialsGlobally()
    }

    private fun getSkipTalk(): Boolean {
        return java.lang.Boolean.TRUE == Preferences.GetSkipTalkGlobally()
    }

    // Ignored during voice-over. With no result, a payload is built from the stored song and
    // artist when both exist; otherwise null is sent. Invalid JSON and listener exceptions are
    // swallowed.
    override fun onAudioResult(result: String?) {

        if (mVoiceOverPlaying)
            return

        try {

            if (result == null) {
                if (mSong != null && mArtist != null) {

                    val payload = buildAudioPayload(mSong!!, mArtist!!)

                    mListener!!.streamAnalyzerAudioChanged(this, payload)
                    return

                }

                mListener!!.streamAnalyzerAudioChanged(this, null)
                return
            }

            mListener!!.streamAnalyzerAudioChanged(this, JSONObject(result))

        } catch (e: Exception) {
        }

    }

    override fun onAudioException(e: Exception?, audioIDArtistName: String?) {}

    // The song string may carry quoted attributes. The title is the text attribute, or the whole
    // string when absent; length and artwork attributes are added only when present. For example,
    // text="Hi" length="03:12" gives title Hi and track_length 03:12, with the artist as subtitle.
    private fun buildAudioPayload(song: String, artist: String): JSONObject {
        val payload = JSONObject()
        try {

            // Title
            val pattern = Pattern.compile("text=\"([^\"]*)\"")
            val matcher = pattern.matcher(song)

            val title = if (matcher.find()) matcher.group(1) else song

            // Track Length
            var trackLength: String? = null

            val lengthPattern = Pattern.compile("length=\"([^\"]*)\"")
            val lengthMatch = lengthPattern.matcher(song)

            if (lengthMatch.find()) {
                trackLength = lengthMatch.group(1)
            }

            // Album Art URL
            var albumArtUrl: String? = null

            val artworkPattern = Pattern.compile("amgArtworkURL=\"([^\"]*)\"")
            val artworkMatch = artworkPattern.matcher(song)

            if (artworkMatch.find()) {
                albumArtUrl = artworkMatch.group(1)
            }

            payload.put("title", title)

            if (trackLength != null) {
                payload.put("track_length", trackLength)
            }

            if (albumArtUrl != null) {
                payload.put("album_art_url", albumArtUrl)
            }

            payload.put("subtitle", artist)

        } catch (e: Exception) {
        }
        return payload
    }

}
