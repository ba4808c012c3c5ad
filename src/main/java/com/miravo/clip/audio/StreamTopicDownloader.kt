/*
 * Captures stream audio for topic updates into a private cache directory, and keeps JSON lists in
 * Preferences that record which cached clips are available, archived, on the user playlist or
 * favourites. One instance follows one topic: onAudioResult passes the fetched metadata to
 * download, which resolves the stream URL, waits until the topic's start time and starts a capture
 * thread, and available and cancelled then record the outcome and notify IDownloaderCallback. The
 * companion object holds the shared state in Threads, which maps audio ids to running captures,
 * and StagedAudioIds, which holds ids still waiting. CanDownload, Archived, Housekeeping and
 * NetworkStatusUpdated all read these two collections. GetNext picks the next clip from the stored
 * next topic, then the user playlist, then the genre-interleaved available list.
 */
package com.miravo.clip.audio

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Network.NetworkStatus
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAudioModelCallback
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Construction stages the topic's id and onAudioResult leads to download. downloadCallback, which
 * is passed to the capture thread as its completionCallback, hands this instance to
 * DownloadCallbackRunnable.
 */
@SuppressLint("DefaultLocale")
class StreamTopicDownloader(
    private val mActivity: Activity,
    private var mTopicUpdate: TopicUpdate,
    private val mDownloaderCallback: IDownloaderCallback?
) : IAudioModelCallback {
    /**
     * Null when the topic has no id. Every step that touches StagedAudioIds, Threads or the stored
     * lists checks for null first, so such a topic is never staged and never captured.
     */
    internal var mAudioId: String?
    private val mStationCode: String?
    private val mGenreLabel: String
    /**
     * Copied from the topic once and used only to add the asterisk marker to log lines.
     */
    private val mCommercialFree: Boolean

    init {
        mStationCode = mTopicUpdate.mStationCode
        mGenreLabel = General.GetGenreLabel(mTopicUpdate.mValue ?: "")
        mCommercialFree = mTopicUpdate.mCommercialFree
        mAudioId = mTopicUpdate.mAudioId
        // Staging happens at construction, before any audio arrives. From here until the delayed
        // task in download finishes, or download posts no task, CanDownload and Archived treat
        // this id as pending.
        if (mAudioId != null) {
            // StagedAudioIds is a list, so constructing two instances for one id adds it twice,
            // and a single remove leaves one copy behind.
            StagedAudioIds!!.add(mAudioId!!)
        }
        val formatString = "INIT        [%s]: %s, (%s)%s"
        Log(
            String.format(
                Locale.US,
                formatString,
                mAudioId,
                mStationCode,
                mGenreLabel,
                (if (mCommercialFree) "*" else "")
            )
        )
    }

    /**
     * Resolves the capture URL from feed.stream_url. After parameter substitution it connects once
     * to read the content type; if that type is a playlist, the URL is replaced with the
     * playlist's first entry. Returns null when there is no stream URL or the final path ends in
     * m3u8. getJSONObject throws when mAudio has no feed object, and that exception reaches the
     * catch in download.
     */
    private val audioURL: URL?
        get() {
            var url: URL? = null
            var streamURLString = General.GetText(
                if (mTopicUpdate.mAudio != null) mTopicUpdate.mAudio!!
                    .getJSONObject("feed") else null, "stream_url", null
            )
            streamURLString = Network.SubstituteURLParameters(streamURLString)
            if (!TextUtils.isEmpty(streamURLString)) {
                // Permit network access on the calling thread
                val policy =
                    StrictMode.ThreadPolicy.Builder().permitNetwork().build()
                // The policy is set on whichever thread reads this property and stays in force for
                // that thread afterwards; download reads it on the thread that called
                // onAudioResult.
                StrictMode.setThreadPolicy(policy)
                url = URL(streamURLString)
                val httpConnection =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                try {
                // Reading contentType makes the connection open and fetch the response headers. A
                // null type takes the plain-stream branch below.
                val audioClassificationType = httpConnection.contentType
                if (audioClassificationType != null && General.IsPlaylist(
                        audioClassificationType
                    )
                ) {
                    val formatString = "PLAYLIST    [%s] AudioClassificationType: %s URL: %s"
                    Log(
                        String.format(
                            Locale.US,
                            formatString,
                            mAudioId,
                            audioClassificationType,
                            url.toString()
                        )
                    )
                    // ParsePlaylist reads the body of this same connection, so it must run before
                    // the finally block disconnects it.
                    val streamURLs = General.ParsePlaylist(
                        httpConnection,
                        audioClassificationType
                    )
                    if (streamURLs != null && streamURLs.size > 0) {
                        // Only the first playlist entry is used. The second connection exists only
                        // to read a content type for the log line and is disconnected straight
                        // away.
                        url = URL(streamURLs[0])
                        val streamConnection =
                            FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection?
                        val contentType = streamConnection?.contentType ?: ""
                        (streamConnection as? HttpURLConnection)?.disconnect()
                        val formatString2 = "STREAM      [%s] AudioClassificationType: %s URL: %s"
                        Log(
                            String.format(
                                Locale.US,
                                formatString2,
                                mAudioId,
                                contentType,
                                url.toString()
                            )
                        )
                    } else {
                        // With a null or empty playlist, url still holds the playlist URL itself,
                        // and that is what gets returned as the stream.
                        val formatString2 = "NO PLAYLIST [%s]"
                        Log(String.format(Locale.US, formatString2, mAudioId))
                    }
                } else {
                    val formatString = "STREAM      [%s] AudioClassificationType: %s URL: %s"
                    Log(
                        String.format(
                            Locale.US,
                            formatString,
                            mAudioId,
                            audioClassificationType,
                            url.toString()
                        )
                    )
                }
                } finally {
                    // Runs on both branches and when ParsePlaylist throws, so the probe connection
                    // is released in every case.
                    httpConnection.disconnect()
                }
            }

            // Checked on the final URL, after any playlist step, against the lowercased path. A
            // playlist whose first entry has the path /live/index.M3U8 is therefore rejected too.
            if (url != null && url.path!!.lowercase(Locale.getDefault()).endsWith("m3u8")) {
                val formatString = "UNSUPPORTED [%s] URL: %s"
                Log(String.format(Locale.US, formatString, mAudioId, url.toString()))
                return null
            }

            return url
        }

    /**
     * Stores the metadata on the topic, marks it downloaded, resolves the URL and schedules the
     * capture on the main looper. Every path that ends without posting the delayed task removes
     * the id from StagedAudioIds. The posted task removes it in its own finally block, so the id
     * leaves the staged list whether or not a capture starts.
     */
    private fun download(audio: JSONObject?) {
        try {
            // A null argument is stored as an empty object. The audioURL read below then throws on
            // the missing feed, and the catch unstages the id.
            mTopicUpdate.mAudio = audio ?: JSONObject()
            // Set before the URL is resolved, so this object reports downloaded even when no
            // capture follows.
            mTopicUpdate.mDownloaded = true
            val audioURL = this.audioURL
            if (audioURL != null) {
                val trackName =
                    General.GetText(mTopicUpdate.mAudio, "song_detail_track_name")
                val artistName =
                    General.GetText(mTopicUpdate.mAudio, "song_detail_artist_name")
                // An empty start time means capture immediately, and a numeric value is an epoch
                // time in seconds; the wait is that time minus now and DELAY_OVERHEAD_SECONDS. A
                // non-numeric value yields a large negative number. Handler
                // treats a negative delay as zero, so that case also runs at once.
                val startTime =
                    if (TextUtils.isEmpty(mTopicUpdate.mStartTime)) 0L else {
                        (mTopicUpdate.mStartTime?.toLongOrNull() ?: 0L) -
                            (TimeUnit.MILLISECONDS.toSeconds(
                                System.currentTimeMillis()
                            ) + DELAY_OVERHEAD_SECONDS)
                    }
                // Capture length in milliseconds: end minus start, plus PADDED_SECONDS. With start
                // 1000 and end 1200 this is (200 + 15) × 1000 = 215000 ms. An empty start time
                // gives 0, and a missing or non-numeric end counts as 0.
                val duration =
                    if (TextUtils.isEmpty(mTopicUpdate.mStartTime)) 0L else {
                        TimeUnit.SECONDS.toMillis(
                            (mTopicUpdate.mEndTime?.toLongOrNull() ?: 0L) -
                            (mTopicUpdate.mStartTime?.toLongOrNull() ?: 0L) + PADDED_SECONDS
                        )
                    }
                // Example: start 1000 with the clock at 980 s gives 1000 − (980 + 10) = 10, so the
                // task below runs 10 s later. The WAITING line is logged only for a positive wait.
                if (startTime > 0) {
                    val formatString =
                        "WAITING     [%s] %d seconds: %s, (%s)%s, \"%s - %s\""
                    Log(
                        String.format(
                            Locale.US,
                            formatString,
                            mAudioId,
                            startTime,
                            mStationCode,
                            mGenreLabel,
                            (if (mCommercialFree) "*" else ""), trackName, artistName
                        )
                    )
                }
                // The capture decision is made on the main thread when the delay expires. A Stop,
                // StopAll or NetworkStatusUpdated that removes the id from StagedAudioIds before
                // then makes the contains check skip the capture.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    try {
                        if (mAudioId != null && StagedAudioIds!!.contains(mAudioId!!)) {
                            if (!mActivity.isFinishing) {
                                // An existing cache file means the clip is already captured, so no
                                // thread is started; the finally block still unstages the id.
                                val audioFile = GetFile(mAudioId!!)
                                if (!audioFile.exists()) {
                                    val thread = DownloadThread(
                                        mAudioId!!, audioURL, duration, downloadCallback
                                    )
                                    if (thread != null) {
                                        // The thread is put in Threads before the finally block
                                        // takes the id out of StagedAudioIds. CanDownload,
                                        // Archived and Housekeeping therefore never see a moment
                                        // when the id is in neither collection.
                                        Threads!![mAudioId!!] = thread
                                        thread.start()
                                        val formatString =
                                            "CAPTURING   [%s] %d Seconds: %s, (%s)%s, \"%s - %s\""
                                        Log(
                                            String.format(
                                                Locale.US,
                                                formatString,
                                                mAudioId,
                                                TimeUnit.MILLISECONDS.toSeconds(
                                                    duration
                                                ),
                                                mStationCode,
                                                mGenreLabel,
                                                (if (mCommercialFree) "*" else ""), trackName, artistName
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    } finally {
                        if (mAudioId != null) {
                            StagedAudioIds!!.remove(mAudioId!!)
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(startTime))
            } else if (mAudioId != null) {
                // Without a usable URL nothing will be captured, so the id is unstaged at once.
                StagedAudioIds!!.remove(mAudioId!!)
            }
        } catch (e: Exception) {
            // Any failure before the task is posted, such as a missing feed object or a malformed
            // URL, unstages the id and logs the stack trace.
            if (mAudioId != null) {
                StagedAudioIds!!.remove(mAudioId!!)
            }
            val formatString = "DOWNLOAD    [%s] Error: %s, Stack Trace: %s"
            Log(
                String.format(
                    Locale.US, formatString, mAudioId, e.toString(),
                    Log.getStackTraceString(e)
                )
            )
        }
    }

    /**
     * Records a finished capture. It deletes the WAV side file, caches the topic with a file_url
     * for the clip, appends it to the available list and notifies the listener. If the archived
     * list already holds an entry for this id that is not marked downloaded, Archive then moves
     * the topic out of the available list into the archive, replacing that entry.
     */
    internal fun available() {
        if (mAudioId != null) {
            // Because a format is given, Delete removes only the file named by the id plus the WAV
            // extension; it neither stops a thread nor clears list entries.
            Delete(mAudioId!!, AudioUtil.AudioFormat.WAV.format, false)
        }
        val formatString = "AVAILABLE   [%s]: %s, (%s)%s, \"%s - %s\""
        Log(
            String.format(
                Locale.US,
                formatString,
                mAudioId,
                mStationCode,
                mGenreLabel,
                (if (mCommercialFree) "*" else ""),
                General.GetText(mTopicUpdate.mAudio, "song_detail_track_name"),
                General.GetText(
                    mTopicUpdate.mAudio,
                    "song_detail_artist_name"
                )
            )
        )
        // Cache returns the object it was given after setting feed.file_url, so mTopicUpdate, and
        // what the callback receives, now carry the local file URL.
        mTopicUpdate = Cache(mTopicUpdate)
        if (mAudioId != null) {
            // The stored archived copy's mDownloaded flag decides this test. This instance's flag,
            // which download set to true, is not consulted.
            val topicUpdate = Get(mAudioId!!, true)
            if (topicUpdate != null && !topicUpdate.mDownloaded) {
                Archive(mTopicUpdate)
            }
        }
        mDownloaderCallback?.onConfirmedTopicDownloaded(mTopicUpdate)
        DumpCachePlaylist()
    }

    /**
     * Records a capture that ended without a clip. It drops the metadata, removes any archived
     * entry for this id that is not marked downloaded, and notifies the listener. The listener is
     * told only when the id is non-null, whereas available always calls it.
     */
    internal fun cancelled() {
        val formatString = "CANCELLED   [%s]: %s, (%s)%s, \"%s - %s\""
        Log(
            String.format(
                Locale.US,
                formatString,
                mAudioId,
                mStationCode,
                mGenreLabel,
                (if (mCommercialFree) "*" else ""),
                General.GetText(mTopicUpdate.mAudio, "song_detail_track_name"),
                General.GetText(
                    mTopicUpdate.mAudio,
                    "song_detail_artist_name"
                )
            )
        )
        mTopicUpdate.mAudio = null
        if (mAudioId != null) {
            val topicUpdate = Get(mAudioId!!, true)
            if (topicUpdate != null && !topicUpdate.mDownloaded) {
                ClearArchived(mAudioId!!)
            }
            mDownloaderCallback?.onConfirmedTopicDownloadCancelled(mTopicUpdate)
        }
    }

    /**
     * A new Runnable is built on every read. While the activity is finishing, the id is only
     * dropped from Threads; otherwise this instance is handed to DownloadCallbackRunnable on the
     * UI thread.
     */
    private val downloadCallback: Runnable
        get() = object : Runnable {
            override fun run() {
                if (mActivity.isFinishing) {
                    if (mAudioId != null) {
                        Threads!!.remove(mAudioId!!)
                    }
                } else {
                    mActivity.runOnUiThread(DownloadCallbackRunnable(this@StreamTopicDownloader))
                }
            }
        }

    /**
     * A null result is ignored, and a result that is not valid JSON is swallowed. In both cases
     * download never runs, so the id staged at construction stays in StagedAudioIds until Stop,
     * StopAll or NetworkStatusUpdated removes it.
     */
    override fun onAudioResult(result: String?) {
        if (result != null) {
            try {
                download(JSONObject(result))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The body is empty, so nothing on this path releases the staged id.
     */
    override fun onAudioException(e: Exception?, audioIDArtistName: String?) {}

    /**
     * available calls onConfirmedTopicDownloaded with the cached topic, and cancelled calls
     * onConfirmedTopicDownloadCancelled.
     */
    interface IDownloaderCallback {
        fun onConfirmedTopicDownloaded(topicUpdate: TopicUpdate)
        fun onConfirmedTopicDownloadCancelled(topicUpdate: TopicUpdate)
    }

    companion object {
        /**
         * Subtracted from each topic's wait, so the capture starts this many seconds before the
         * topic's start time.
         */
        private const val DELAY_OVERHEAD_SECONDS = 10
        /**
         * Added to every capture length, used as the step for CueTopicUpdate's padding, and the
         * width of the final window in which Padding returns true.
         */
        private const val PADDED_SECONDS = 15
        private const val UsePrivateCache = true
        /**
         * True while Housekeeping runs, so CanDownload does not start another prune and
         * housekeeping pass; reset in Housekeeping's finally block.
         */
        private var Housekeeping: Boolean = false
        /**
         * Archive size limit in bytes, 300 MB by default; Initialize takes the value in megabytes.
         */
        internal var MAX_ARCHIVE_BYTES: Int = 300000000
        /**
         * Byte budget for cached clips that are neither archived nor favourites, 200 MB by
         * default. CanDownload prunes when usage reaches it and scales concurrency by how full it
         * is.
         */
        private var MAX_DOWNLOAD_BYTES: Int = 200000000
        /**
         * Ceiling on staged plus capturing ids, before CanDownload's fill ratio or
         * NetworkStatusUpdated's network level lowers it.
         */
        private var MAX_CONCURRENT_DOWNLOADS: Int = 4
        /**
         * Allowed genre values. SortGenres drops other genres from the available list, and
         * SetGenres deletes their clips.
         */
        internal var Genres: Array<String>? = null
        /**
         * Maps a genre value to a percentage share. CanDownload reads it to throttle the last free
         * slot, and SetGenres resets it to null.
         */
        internal var GenreLoadDistribution: MutableMap<String, Int>? = null
        /**
         * Maps an audio id to its running capture thread, synchronized because several threads
         * touch it. StopAll and NetworkStatusUpdated copy the keys before iterating.
         */
        internal val Threads: MutableMap<String, Thread> =
            Collections.synchronizedMap(HashMap())
        /**
         * Ids whose downloader exists but whose capture has not started yet. Insertion order
         * matters because NetworkStatusUpdated drops entries from the front.
         */
        private val StagedAudioIds: MutableList<String>? =
            Collections.synchronizedList(ArrayList())

        /**
         * Each shorter overload passes null for the limits it omits, and null keeps the current
         * value.
         */
        fun Initialize(maxConcurrentDownloads: Int?) {
            Initialize(null, maxConcurrentDownloads)
        }

        fun Initialize(
            maxDownloadBytes: Int?, maxConcurrentDownloads: Int?
        ) {
            Initialize(null, maxDownloadBytes, maxConcurrentDownloads)
        }

        fun Initialize(
            maxArchiveBytes: Int?,
            maxDownloadBytes: Int?, maxConcurrentDownloads: Int?
        ) {
            // Sizes arrive in megabytes, so 250 becomes 250000000 bytes. Null, zero or negative
            // leaves a limit unchanged, and 2148 or more wraps the Int multiplication.
            if (maxArchiveBytes != null && maxArchiveBytes > 0) {
                MAX_ARCHIVE_BYTES = maxArchiveBytes * 1000000
            }
            if (maxDownloadBytes != null && maxDownloadBytes > 0) {
                MAX_DOWNLOAD_BYTES = maxDownloadBytes * 1000000
            }
            if (maxConcurrentDownloads != null && maxConcurrentDownloads > 0) {
                MAX_CONCURRENT_DOWNLOADS = maxConcurrentDownloads
            }

            // Every numeric overload ends here, so setting any limit also stops all captures and
            // clears the current topic, the next topic and the archived entries that are not kept.
            Initialize(false)
        }

        /**
         * Stops every capture and forgets the current and next topic. Only archived entries that
         * are favourites or on the user playlist are kept. Unless finishing,
         * InitializeRunnable runs 10 s later.
         */
        fun Initialize(isFinishing: Boolean) {
            Log("INITIALIZE")
            StopAll()
            Preferences.SetStreamCurrentTopicUpdate(null)
            Preferences.SetStreamNextTopicUpdate(null)
            // Only the archived list is thinned; the available list and the cached files are left
            // as they are.
            ClearAllArchived()
            if (!isFinishing) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(InitializeRunnable(), 10000)
            }
        }

        /**
         * startTime is an epoch time and duration a length, both in milliseconds. The result is
         * true while elapsed time is below duration, so with duration 215000 it turns false 215 s
         * after startTime.
         */
        internal fun DurationNotExceeded(
            startTime: Long,
            duration: Long
        ): Boolean {
            return System.currentTimeMillis() - startTime < duration
        }

        internal fun Padding(
            startTime: Long,
            duration: Long
        ): Boolean {
            // Example: duration 215000 with 205000 ms elapsed leaves 10000 ms, inside the 15000 ms
            // window, so the result is true. At 215000 ms elapsed nothing remains and the result
            // is false.
            val remaining: Long = duration - (System.currentTimeMillis() - startTime)
            return remaining > 0 && remaining <= TimeUnit.SECONDS.toMillis(PADDED_SECONDS.toLong())
        }

        /**
         * Builds the thread but does not start it. The runnable is given the cache directory
         * joined with the bare audio id, the same path GetFile(audioId) checks. Returns null if
         * construction throws.
         */
        private fun DownloadThread(
            audioId: String,
            audioURL: URL, duration: Long, completionCallback: Runnable
        ): Thread? {
            try {
                return Thread(
                    DownloadThreadRunnable(
                        audioURL,
                        audioId,
                        String.format("%s/%s", GetAudioCacheDirectory(), audioId), duration,
                        completionCallback
                    )
                )
            } catch (e: Exception) {
            }

            return null
        }

        /**
         * Scans the favourite songs JSON for the first entry whose audio_id matches. Returns null
         * when none matches, nothing is stored or the JSON fails to parse.
         */
        private fun Favorite(audioId: String?): JSONObject? {
            try {
                val favoriteSongsString = Preferences.GetFavoriteSongs()
                if (favoriteSongsString != null) {
                    val favoriteSongsArray = JSONArray(favoriteSongsString)
                    for (i in 0 until favoriteSongsArray.length()) {
                        val favoriteSong = favoriteSongsArray.getJSONObject(i)
                        if (General.GetText(
                                favoriteSong,
                                "audio_id"
                            ) == audioId
                        ) {
                            return favoriteSong
                        }
                    }
                }
            } catch (e: Exception) {
            }

            return null
        }

        /**
         * Ids of all favourites in stored order. A parse error or a null id ends the scan and
         * returns the ids gathered so far, which may be none.
         */
        fun FavoriteIndex(): List<String> {
            val favoriteIndex: MutableList<String> =
                ArrayList()
            try {
                val favoriteSongsString = Preferences.GetFavoriteSongs()
                if (favoriteSongsString != null) {
                    val favoriteSongsArray = JSONArray(favoriteSongsString)
                    for (i in 0 until favoriteSongsArray.length()) {
                        favoriteIndex.add(
                            General.GetText(
                                favoriteSongsArray.getJSONObject(i),
                                "audio_id"
                            )!!
                        )
                    }
                }
            } catch (e: Exception) {
            }

            return favoriteIndex
        }

        /**
         * True only when the file exists, the id is on the archived list (favourites included),
         * and the id is neither staged nor capturing. A clip being recaptured therefore does not
         * count as archived.
         */
        fun Archived(audioId: String): Boolean {
            return GetFile(audioId).exists() && ArchiveIndex(false).contains(audioId) &&
                    !StagedAudioIds!!.contains(audioId) && !Threads!!
                    .containsKey(audioId)
        }

        /**
         * Decides whether a capture may start, in four stages. First the id must be absent from
         * disk, staging and capture. Then concurrency is scaled by cache fill, the last free slot
         * is throttled by genre share, and the outcome is logged. A rejected id is archived, a
         * full cache triggers Prune and Housekeeping, and a cached favourite goes back to the
         * available list. A stage that throws returns the current result early.
         */
        fun CanDownload(
            topicUpdate: TopicUpdate,
            isStreaming: Boolean
        ): Boolean {
            var download =
                false
            try {
                // A null id is checked on disk as the empty string, and as null in the staged list
                // and the thread map.
                download = !GetFile(
                    topicUpdate.mAudioId ?: ""
                ).exists() && !StagedAudioIds!!.contains(
                    topicUpdate.mAudioId
                ) && !Threads!!.containsKey(
                    topicUpdate.mAudioId
                )

                if (download) {
                    // Prune moves entries into the archive, which GetTotalBytesUsed(false) does
                    // not count, so measured usage drops without any file being deleted.
                    // Housekeeping then deletes files that belong to no list.
                    if (!Housekeeping && GetTotalBytesUsed(false) >= MAX_DOWNLOAD_BYTES) {
                        Prune()
                        Housekeeping()
                    }
                } else {
                    // The id is already on disk, staged or capturing; Archive moves its stored
                    // entry into the archived list, rewritten from this topic.
                    Archive(topicUpdate)
                }
            } catch (e: Exception) {
                return download
            }

            var totalBytes = 0L
            var maxConcurrentDownloads = 0
            var autoConcurrencyRatio = 0.0
            try {
                if (download) {
                    totalBytes = GetTotalBytesUsed(false)
                    // Ratio by fill of MAX_DOWNLOAD_BYTES: below 60% it is 1.0, below 90% 0.75,
                    // below 100% 0.5, and 0 at or above the budget. With 200 MB and 4 slots, 150
                    // MB used gives 0.75 and 3 slots. One staged id plus two captures already fill
                    // those, so the answer is false.
                    autoConcurrencyRatio = if (totalBytes < MAX_DOWNLOAD_BYTES) if (totalBytes < MAX_DOWNLOAD_BYTES * 0.6) 1.0 else if (
                        totalBytes < MAX_DOWNLOAD_BYTES * 0.9
                    ) 0.75 else 0.5 else 0.0
                    // toInt truncates, so 4 × 0.5 gives 2 and 3 × 0.75 gives 2.
                    maxConcurrentDownloads =
                        (MAX_CONCURRENT_DOWNLOADS * autoConcurrencyRatio).toInt()
                    download = StagedAudioIds!!.size + Threads!!.size < maxConcurrentDownloads
                }
            } catch (e: Exception) {
                return download
            }

            var used = false
            var limit = 0
            var genrePercent: Int? = null
            try {
                // Applies only when exactly one slot is left. The topic is held back if its
                // genre's share exceeds some other genre's and also exceeds an even split.
                // Example: rock 50, jazz 30, pop 20 and a rock topic; 50 beats 30, the limit is
                // 100 / 3 = 33, and 50 > 33 refuses it. The lowest-share genre and any genre
                // missing from the map are never throttled.
                if (download && (maxConcurrentDownloads - (StagedAudioIds!!.size + Threads!!.size) == 1) &&
                    GenreLoadDistribution != null
                ) {
                    genrePercent = GenreLoadDistribution!![topicUpdate.mValue]
                    if (genrePercent != null) {
                        for (limitRequirementsValue in GenreLoadDistribution!!.keys) {
                            if (limitRequirementsValue != topicUpdate.mValue &&
                                genrePercent!! > GenreLoadDistribution!![limitRequirementsValue]!!
                            ) {
                                used = true
                                limit = (100f / GenreLoadDistribution!!.size).toInt()
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }

            if (used) {
                download = genrePercent!! <= limit
                if (!download) {
                    try {
                        val genre = General.GetGenreLabel(
                            topicUpdate.mValue ?: ""
                        )
                        val formatString = "THROTTLED   [%s] (%s)%s, %d%% > %d%%"
                        Log(
                            String.format(
                                Locale.US,
                                formatString,
                                topicUpdate.mAudioId,
                                genre,
                                (if (topicUpdate.mCommercialFree) "*" else ""), genrePercent, limit
                            )
                        )
                    } catch (e: Exception) {
                    }
                }
            }

            try {
                if (download) {
                    val formatString =
                        "DOWNLOAD    (%s of %s) Max %d (%d%%), Live Streaming: %s"
                    Log(
                        String.format(
                            Locale.US,
                            formatString,
                            String.format(
                                Locale.US, "%d %s",
                                if (totalBytes > 999999) totalBytes / 1000000 else totalBytes / 1000,
                                if (totalBytes > 999999) "MB" else "KB"
                            ),
                            String.format(
                                Locale.US, "%d %s",
                                if (MAX_DOWNLOAD_BYTES > 999999) MAX_DOWNLOAD_BYTES / 1000000 else MAX_DOWNLOAD_BYTES / 100000,
                                if (MAX_DOWNLOAD_BYTES > 999999) "MB" else "KB"
                            ), maxConcurrentDownloads,
                            (autoConcurrencyRatio * 100).toInt(),
                            General.GetTitleCaseText(isStreaming.toString())
                        )
                    )
                } else {
                    // A refused topic whose file is cached and that is a favourite takes the
                    // favourite's stored JSON as its audio. Cache then appends it to the available
                    // list, where GetNext's last source can find it.
                    if (GetFile(
                            topicUpdate.mAudioId ?: ""
                        ).exists()
                    ) {
                        val favoriteSong =
                            Favorite(topicUpdate.mAudioId)
                        if (favoriteSong != null) {
                            topicUpdate.mAudio = favoriteSong
                            topicUpdate.mDownloaded = true
                            Cache(topicUpdate)
                        }
                    }
                }
            } catch (e: Exception) {
            }

            return download
        }

        /**
         * Removes the id from staging and interrupts its thread; the Threads entry itself is not
         * removed here. A null or unknown id does nothing.
         */
        fun Stop(audioId: String?) {
            if (audioId != null) {
                try {
                    StagedAudioIds!!.remove(audioId)
                    val thread = Threads!![audioId]
                    if (thread != null) {
                        thread.interrupt()
                    }
                } catch (e: Exception) {
                }
            }
        }

        fun StopAll() {
            try {
                StagedAudioIds!!.clear()
                // The keys are copied first, so the loop does not iterate the live synchronized
                // map while other code removes entries.
                val keySet: Set<String> = HashSet(Threads!!.keys)
                for (audioId in keySet) {
                    Stop(audioId)
                }
            } catch (e: Exception) {
            }
        }

        internal fun Delete(audioId: String, archived: Boolean): Boolean {
            return Delete(audioId, null, archived)
        }

        /**
         * A null audioFormat targets the clip itself: a non-archived delete also stops its
         * capture, and the id is cleared from whichever list archived selects. A format targets
         * only the side file id.format, with no stop and no list change. Returns whether a file
         * was removed; list entries are cleared even when no file existed.
         */
        private fun Delete(
            audioId: String,
            audioFormat: String?, archived: Boolean
        ): Boolean {
            var deleted = false
            try {
                if (audioFormat == null && !archived) {
                    Stop(audioId)
                }

                deleted = GetFile(
                    String.format(
                        Locale.US, "%s%s", audioId,
                        if (audioFormat != null) String.format(Locale.US, ".%s", audioFormat) else ""
                    )
                ).delete()
                if (deleted) {
                    val formatString = "DELETED     [%s]:%s Archived: %s"
                    Log(
                        String.format(
                            Locale.US,
                            formatString,
                            audioId,
                            if (audioFormat != null) String.format(
                                " %s,",
                                audioFormat
                            ) else "", General.GetTitleCaseText(archived.toString())
                        )
                    )
                }

                if (audioFormat == null) {
                    Clear(audioId, archived)
                }
            } catch (e: Exception) {
            }

            return deleted
        }

        /**
         * Only stops captures now; DeleteAllRunnable is posted to run one second later on the main
         * looper.
         */
        fun DeleteAll() {
            try {
                StopAll()
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(DeleteAllRunnable(), 1000)
            } catch (e: Exception) {
            }
        }

        /**
         * The file name is the bare audio id, or id.format when a format is given, inside the
         * directory from Preferences.
         */
        fun GetFile(
            audioId: String,
            format: String?
        ): File {
            return File(
                GetAudioCacheDirectory(), String.format(
                    Locale.US, "%s%s", audioId,
                    if (format != null) String.format(Locale.US, ".%s", format) else ""
                )
            )
        }

        fun GetFile(audioId: String): File {
            return GetFile(audioId, null)
        }

        internal fun GetTotalArchivedBytesUsed(): Long {
            return GetTotalBytesUsed(true)
        }

        /**
         * Sums file sizes in the cache directory, skipping paths that end with the WAV format.
         * With archived true it counts only archived ids that are not favourites; with false it
         * counts files on neither the archived list nor the favourites. Favourites count in
         * neither total. A null listing throws on !!, and the catch returns the sum reached so
         * far.
         */
        private fun GetTotalBytesUsed(archived: Boolean): Long {
            var totalBytesUsed: Long = 0

            try {
                val directory =
                    GetAudioCacheDirectory()
                if (directory != null && directory.isDirectory) {
                    val favoriteIndex = FavoriteIndex()
                    val archiveIndex = ArchiveIndex(true)
                    for (audioCacheFileName in directory.list()!!) {
                        val audioCacheFile = File(directory, audioCacheFileName)
                        if (audioCacheFile.isFile &&
                            !audioCacheFile.absolutePath.endsWith(AudioUtil.AudioFormat.WAV.format)
                        ) {
                            if (archived) {
                                if (!archiveIndex.contains(audioCacheFileName)) {
                                    continue
                                }
                            } else {
                                if (archiveIndex.contains(audioCacheFileName)) {
                                    continue
                                }
                                if (favoriteIndex.contains(audioCacheFileName)) {
                                    continue
                                }
                            }
                            totalBytesUsed += audioCacheFile.length()
                        }
                    }
                }
            } catch (e: Exception) {
            }

            return totalBytesUsed
        }

        internal fun GetAudioCacheDirectory(): File? {
            return Preferences.GetPrivateAudioCacheDirectory()
        }

        /**
         * Returns the user playlist as a JSON array, or an empty array when nothing is stored or
         * the JSON fails to parse.
         */
        private fun GetUserUpdates(): JSONArray {
            val userUpdates = JSONArray()
            try {
                val userUpdatesString = Preferences.GetUserPlaylist()
                if (userUpdatesString != null) {
                    return JSONArray(userUpdatesString)
                }
            } catch (e: Exception) {
            }

            return userUpdates
        }

        /**
         * getString throws on an entry without audio_id, which ends the scan with the ids
         * collected so far.
         */
        private fun UserUpdatesIndex(): List<String> {
            val userUpdatesIndex: MutableList<String> =
                ArrayList()
            try {
                val userUpdates = GetUserUpdates()
                for (i in 0 until userUpdates.length()) {
                    val userUpdate = userUpdates.getJSONObject(i)
                    if (userUpdate != null) {
                        userUpdatesIndex.add(userUpdate.getString("audio_id"))
                    }
                }
            } catch (e: Exception) {
            }

            return userUpdatesIndex
        }

        private fun GetArchivedUpdates(): JSONArray {
            return GetUpdates(true)
        }

        /**
         * false reads the available list and true the archived list; both fall back to an empty
         * array.
         */
        internal fun GetUpdates(archived: Boolean = false): JSONArray {
            val updates = JSONArray()
            try {
                val updatesString =
                    if (archived) Preferences.GetArchivedStreamTopicUpdates() else Preferences.GetStreamTopicUpdates()

                if (updatesString != null) {
                    return JSONArray(updatesString)
                }
            } catch (e: Exception) {
            }

            return updates
        }

        /**
         * Removes the id from both the available and archived lists, appends the topic's JSON to
         * the archived list and posts PruneArchiveRunnable. Clearing the archive first leaves at
         * most one archived entry per id from this path.
         */
        fun Archive(topicUpdate: TopicUpdate) {
            try {
                Clear(topicUpdate.mAudioId ?: "")
                ClearArchived(
                    topicUpdate.mAudioId ?: ""
                )
                Preferences.SetArchivedStreamTopicUpdates(
                    GetArchivedUpdates().put(topicUpdate.toJSON()).toString()
                )
                PruneArchive()
            } catch (e: Exception) {
            }
        }

        /**
         * Audio ids in archived order. With excludeFavorites true, ids that are also favourites
         * are left out; a parse error ends the scan early.
         */
        internal fun ArchiveIndex(excludeFavorites: Boolean): List<String> {
            val archiveIndex: MutableList<String> =
                ArrayList()
            try {
                val favoriteIndex: List<String> =
                    FavoriteIndex()
                val archivedUpdates = GetArchivedUpdates()
                for (i in 0 until archivedUpdates.length()) {
                    val archivedUpdate = archivedUpdates.getJSONObject(i)
                    if (archivedUpdate != null) {
                        val audioId = archivedUpdate.getString("audio_id")
                        if (!excludeFavorites || !favoriteIndex.contains(audioId)) {
                            archiveIndex.add(audioId)
                        }
                    }
                }
            } catch (e: Exception) {
            }

            return archiveIndex
        }

        /**
         * Posted without delay, so the prune runs later on the main looper, after the current
         * message, rather than inside Archive.
         */
        private fun PruneArchive() {
            val handler = Handler(Looper.getMainLooper())
            handler.post(PruneArchiveRunnable())
        }

        fun Clear(audioId: String) {
            Clear(audioId, false)
        }

        private fun ClearArchived(audioId: String) {
            Clear(audioId, true)
        }

        /**
         * Rewrites the chosen list without any entry whose audio_id equals audioId, duplicates
         * included. An entry lacking audio_id makes getString throw, and the list is then left
         * unwritten.
         */
        private fun Clear(audioId: String, archived: Boolean) {
            try {
                val topicUpdates = JSONArray()
                val currentUpdates = GetUpdates(archived)
                for (i in 0 until currentUpdates.length()) {
                    val currentUpdate = currentUpdates.getJSONObject(i)
                    if (currentUpdate != null && audioId != currentUpdate.getString("audio_id")) {
                        topicUpdates.put(currentUpdate)
                    }
                }
                if (archived) {
                    Preferences.SetArchivedStreamTopicUpdates(topicUpdates.toString())
                } else {
                    Preferences.SetStreamTopicUpdates(topicUpdates.toString())
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Applies the same filtering as Clear to the user playlist.
         */
        private fun ClearUser(audioId: String) {
            try {
                val topicUpdates = JSONArray()
                val currentUpdates = GetUserUpdates()
                for (i in 0 until currentUpdates.length()) {
                    val currentUpdate = currentUpdates.getJSONObject(i)
                    if (currentUpdate != null && audioId != currentUpdate.getString("audio_id")) {
                        topicUpdates.put(currentUpdate)
                    }
                }

                Preferences.SetUserPlaylist(topicUpdates.toString())
            } catch (e: Exception) {
            }
        }

        /**
         * Resets the available list, archived list and user playlist to empty arrays; cached files
         * and running captures are untouched.
         */
        internal fun ClearAll() {
            Preferences.SetStreamTopicUpdates(JSONArray().toString())
            Preferences.SetArchivedStreamTopicUpdates(JSONArray().toString())
            Preferences.SetUserPlaylist(JSONArray().toString())
        }

        /**
         * Rebuilds the archived list, keeping in their existing order only entries whose id is a
         * favourite or on the user playlist.
         */
        private fun ClearAllArchived() {
            try {
                val topicUpdates = JSONArray()
                val favoriteIndex =
                    FavoriteIndex()
                val userIndex = UserUpdatesIndex()
                val archivedUpdates = GetArchivedUpdates()
                for (i in 0 until archivedUpdates.length()) {
                    val archivedUpdate = archivedUpdates.getJSONObject(i)
                    if (archivedUpdate != null) {
                        val audioId = archivedUpdate.getString("audio_id")
                        if (favoriteIndex.contains(audioId) || userIndex.contains(audioId)) {
                            topicUpdates.put(archivedUpdate)
                        }
                    }
                }

                Preferences.SetArchivedStreamTopicUpdates(topicUpdates.toString())
            } catch (e: Exception) {
            }
        }

        /**
         * Does nothing unless logcat logging is on; the dump runs one second later.
         */
        private fun DumpCachePlaylist() {
            if (Preferences.GetAppLogcatLoggingEnabled()) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(DumpCachePlaylistRunnable(), 1000)
            }
        }

        /**
         * Copies the map and each genre list before posting, because SortGenres drains those same
         * lists with removeAt right after this call. Without the copy, the runnable would see them
         * emptied.
         */
        private fun CacheDistribution(
            genreTopicUpdates: Map<String, List<JSONObject>>, total: Int
        ) {
            val genreTopicUpdatesClone: MutableMap<String, List<JSONObject>?> =
                HashMap()
            for ((key, value) in genreTopicUpdates) {
                genreTopicUpdatesClone[key] = if (value == null) null else ArrayList(value)
            }


            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(CacheDistributionRunnable(genreTopicUpdatesClone, total), 1000)
        }

        /**
         * Points feed.file_url at the cached file, appends the topic to the available list and
         * writes the list back sorted by SortGenres. If the audio lacks a feed object,
         * getJSONObject throws before anything is written and the topic is returned unchanged.
         */
        private fun Cache(topicUpdate: TopicUpdate): TopicUpdate {
            try {
                if (topicUpdate.mAudio != null) {
                    val feed = if (topicUpdate.mAudio != null) topicUpdate.mAudio!!
                        .getJSONObject("feed") else null
                    topicUpdate.mAudio!!.put(
                        "feed",
                        if (feed != null) feed.put(
                            "file_url",
                            String.format("file://%s/%s", GetAudioCacheDirectory(), topicUpdate.mAudioId)
                        ) else null
                    )
                }

                val updates = GetUpdates(false).put(topicUpdate.toJSON())
                Preferences.SetStreamTopicUpdates(SortGenres(updates).toString())
            } catch (e: Exception) {
            }

            return topicUpdate
        }

        /**
         * Moves the last quarter of the available list, truncated to a whole number, into the
         * archive; the files stay on disk. With 10 entries the limit is 2 and indices 9 and 8 go;
         * with 3 entries the limit is 0 and nothing moves. The loop indexes a snapshot, so Archive
         * rewriting the stored list does not shift it.
         */
        private fun Prune() {
            try {
                var pruned = 0
                val updates = GetUpdates(false)
                if (updates.length() > 0) {
                    val limit =
                        (updates.length() * 0.25).toInt()
                    for (i in updates.length() - 1 downTo 0) {
                        if (pruned++ >= limit) {
                            break
                        }
                        val topicUpdateJSON = updates.getJSONObject(i)
                        if (topicUpdateJSON != null) {
                            val topicUpdate = TopicUpdate(topicUpdateJSON)
                            Archive(topicUpdate)
                            val formatString = "PRUNED      [%s] (%s)%s"
                            val genre =
                                General.GetGenreLabel(topicUpdate.mValue ?: "")
                            Log(
                                String.format(
                                    Locale.US,
                                    formatString,
                                    topicUpdate.mAudioId,
                                    genre,
                                    if (topicUpdate.mCommercialFree) "*" else ""
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Groups entries by their value field, keeping only genres in Genres and each genre's
         * existing order, then deals them out one per genre per pass in Genres order. Example:
         * Genres A, B, C with B played last, and lists A: a1, a2 and C: c1, give c1, a1, a2. Any
         * exception returns the input unsorted.
         */
        private fun SortGenres(topicUpdates: JSONArray): JSONArray {
            val sortedTopicUpdates = JSONArray()
            try {
                val genreTopicUpdates: MutableMap<String, MutableList<JSONObject>> =
                    HashMap()
                for (i in 0 until topicUpdates.length()) {
                    val topicUpdateJSON = topicUpdates.getJSONObject(i)
                    val genre = topicUpdateJSON.getString("value")
                    if (Genres != null && Genres!!
                            .contains(genre)
                    ) {
                        var genreTopicUpdatesList: MutableList<JSONObject>? =
                            genreTopicUpdates[genre]
                        if (genreTopicUpdatesList == null) {
                            genreTopicUpdatesList = ArrayList()
                        }

                        if (genreTopicUpdatesList.add(topicUpdateJSON)) {
                            genreTopicUpdates[genre] = genreTopicUpdatesList
                        }
                    }
                }

                CacheDistribution(genreTopicUpdates, topicUpdates.length())
                var lastGenre = Preferences.GetLastGenrePlayed()
                if (lastGenre == null) {
                    // With no genre played yet, a random entry of Genres becomes the starting
                    // point.
                    lastGenre = Genres!![General.Random(0, Genres!!.size - 1)]
                }

                // Interleave genres round-robin, starting after the last genre played
                while (!genreTopicUpdates.isEmpty()) {
                    for (genre in Genres!!) {
                        // While lastGenre is set, genres are skipped up to and including it. A
                        // lastGenre that is not in Genres is cleared at the first genre, which is
                        // itself skipped on that pass.
                        if (lastGenre != null) {
                            if (Genres == null || !Genres!!
                                    .contains(lastGenre) || genre == lastGenre
                            ) {
                                lastGenre = null
                            }
                        } else if (genreTopicUpdates.containsKey(genre)) {
                            var genreTopicUpdatesList: MutableList<JSONObject> =
                                genreTopicUpdates[genre]!!
                            sortedTopicUpdates.put(genreTopicUpdatesList!!.removeAt(0))
                            if (genreTopicUpdatesList.isEmpty()) {
                                genreTopicUpdates.remove(genre)
                                // Leaves the pass as soon as the last list is drained, which also
                                // ends the while loop.
                                if (genreTopicUpdates.isEmpty()) {
                                    break
                                }
                            } else {
                                genreTopicUpdates[genre] = genreTopicUpdatesList
                            }
                        }
                    }

                    for (genre in genreTopicUpdates.keys) {
                        if (Genres != null && Genres!!.contains(genre)) {
                            continue
                        }
                        genreTopicUpdates.remove(genre)
                    }
                }
            } catch (e: Exception) {
                return topicUpdates
            }

            return sortedTopicUpdates
        }

        /**
         * Stops all captures and drops the distribution. An empty array clears Genres and
         * schedules DeleteAll. Otherwise, each available entry whose genre is outside the new set
         * loses its file, its list entry and any user playlist entry. Archived entries are not
         * touched.
         */
        fun SetGenres(genres: Array<String>) {
            try {
                StopAll()
                GenreLoadDistribution = null
                if (genres.size == 0) {
                    Genres = null
                    DeleteAll()
                } else {
                    Genres = genres
                    val updates = GetUpdates(false)
                    for (i in 0 until updates.length()) {
                        val topicUpdate = updates.getJSONObject(i)
                        val audioId = topicUpdate.getString("audio_id")
                        val genre = topicUpdate.getString("value")
                        if (Genres == null || !Genres!!
                                .contains(genre)
                        ) {
                            Delete(audioId, false);
                            ClearUser(audioId)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Returns the first entry with a matching id from the available list (false) or the
         * archived list (true), parsed into a TopicUpdate. Returns null when none matches or the
         * JSON fails to parse.
         */
        fun Get(audioId: String, archived: Boolean): TopicUpdate? {
            try {
                val updates = GetUpdates(archived)
                for (i in 0 until updates.length()) {
                    val topicUpdate = updates.getJSONObject(i)
                    if (topicUpdate != null && audioId == topicUpdate.getString("audio_id")) {
                        return TopicUpdate(topicUpdate)
                    }
                }
            } catch (e: Exception) {
            }

            return null
        }

        /**
         * Rebases a topic onto the current clock for playback. The original times are kept in the
         * native fields the first time it is cued, so a later cue measures from the native times
         * rather than from an earlier cue.
         */
        private fun CueTopicUpdate(topicUpdateJSON: JSONObject?): TopicUpdate {
            val topicUpdate = TopicUpdate(topicUpdateJSON ?: JSONObject())
            // A missing or non-numeric start offset counts as 1, which gives no padding.
            val previewSize = Preferences.GetSongStartOffset("1")
            var padding: Int
            padding = try {
                previewSize!!.toInt()
            } catch (e: java.lang.Exception) {
                1
            }
            // Each offset step above 1 adds PADDED_SECONDS: an offset of 3 gives (3 − 1) × 15 = 30
            // s, and 1 or less gives 0.
            padding = if (padding > 1) ((padding - 1) * PADDED_SECONDS) else 0
            if (topicUpdate.mNativeStartTime == null) {
                topicUpdate.mNativeStartTime = topicUpdate.mStartTime
            }
            if (topicUpdate.mNativeEndTime == null) {
                topicUpdate.mNativeEndTime = topicUpdate.mEndTime
            }

            // A PRELOAD topic starts now and ends track_length seconds later. Other topics start
            // now and end after their native length plus padding and 7 seconds.
            if (topicUpdate.mStationCode == "PRELOAD") {
                topicUpdate.mStartTime = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis()
                ).toString()
                // With track_length 180 the topic ends 180 s after now; a missing or non-numeric
                // length makes the end equal the start.
                val trackLength = General.GetText(topicUpdate.mAudio, "track_length")
                topicUpdate.mEndTime = (
                        (topicUpdate.mStartTime?.toLongOrNull() ?: 0L) +
                                (trackLength?.toIntOrNull() ?: 0)
                        ).toString()
            } else {
                // With native times 1000 and 1200 and 30 s of padding, offset is 1200 − (1000 −
                // 30) + 7 = 237, so the cued topic ends 237 s after now.
                val offset = (((topicUpdate.mNativeEndTime?.toLongOrNull() ?: 0L) - (
                        (topicUpdate.mNativeStartTime?.toLongOrNull() ?: 0L) - padding.toLong()
                    )) + 7)
                topicUpdate.mStartTime = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis()
                ).toString()
                topicUpdate.mEndTime = (
                        (topicUpdate.mStartTime?.toLongOrNull() ?: 0L) + offset
                        ).toString()
            }
            return topicUpdate
        }

        /**
         * Chooses the next clip among topics whose genre is in genres: the stored next topic
         * first, then the user playlist, then the available list in order, and cues the result.
         * With peek true only the available list is consulted, nothing is logged and the last
         * genre is not recorded. Each source needs the cached file to exist, and entries without
         * one are cleared as they are passed.
         */
        fun GetNext(
            peek: Boolean,
            genres: Array<String>
        ): TopicUpdate? {
            var topicUpdate: TopicUpdate? = null
            if (!peek) {
                try {
                    val topicUpdateJSONString = Preferences.GetStreamNextTopicUpdate()
                    if (topicUpdateJSONString != null) {
                        val topicUpdateJSON = JSONObject(topicUpdateJSONString)
                        val genre = topicUpdateJSON.getString("value")
                        // A stored next topic in a genre outside genres is left in place for a
                        // later call. One whose file is gone has its archived entry and the stored
                        // next topic cleared.
                        if (genres.contains(genre)) {
                            val audioId = topicUpdateJSON.getString("audio_id")
                            if (GetFile(audioId).exists()) {
                                topicUpdate = CueTopicUpdate(topicUpdateJSON)
                            } else {
                                ClearArchived(audioId)
                                Preferences.SetStreamNextTopicUpdate(null)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Every playlist entry examined in an allowed genre is removed from the playlist,
            // whether it is used or skipped for lacking a file or stored metadata; entries in
            // other genres stay. Metadata is looked up in the archive before the available list.
            if (topicUpdate == null && !peek) {
                try {
                    val forceTopicUpdates = GetUserUpdates()
                    for (i in 0 until forceTopicUpdates.length()) {
                        val forceTopicUpdateJSON = forceTopicUpdates.getJSONObject(i)
                        val forceGenre = forceTopicUpdateJSON.getString("value")
                        if (genres.contains(forceGenre)) {
                            val forceAudioId = forceTopicUpdateJSON.getString("audio_id")
                            if (GetFile(forceAudioId).exists()) {
                                topicUpdate = Get(forceAudioId, true)
                                if (topicUpdate == null) {
                                    topicUpdate = Get(
                                        forceAudioId, false
                                    )
                                }
                                if (topicUpdate != null) {
                                    topicUpdate =
                                        CueTopicUpdate(topicUpdate.toJSON())
                                    ClearUser(forceAudioId)
                                    break
                                }
                                ClearUser(forceAudioId)
                            } else {
                                ClearUser(forceAudioId)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // The returned available entry stays on the list; only entries whose file is missing
            // are removed along the way.
            if (topicUpdate == null) {
                try {
                    val topicUpdates = GetUpdates(false)
                    for (i in 0 until topicUpdates.length()) {
                        val topicUpdateJSON = topicUpdates.getJSONObject(i)
                        val genre = topicUpdateJSON.getString("value")
                        if (genres.contains(genre)) {
                            val audioId = topicUpdateJSON.getString("audio_id")
                            if (GetFile(audioId).exists()) {
                                topicUpdate = CueTopicUpdate(topicUpdateJSON)
                                break
                            } else {
                                Clear(audioId)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            if (!peek) {
                if (topicUpdate == null) {
                    Log("EMPTY")
                } else {
                    val trackName =
                        General.GetText(topicUpdate.mAudio, "song_detail_track_name")
                    val artistName =
                        General.GetText(topicUpdate.mAudio, "song_detail_artist_name")
                    val genre =
                        General.GetGenreLabel(topicUpdate.mValue ?: "")
                    val formatString = "RETURNED    [%s]: %s, (%s)%s, \"%s - %s\""
                    Log(
                        String.format(
                            Locale.US,
                            formatString,
                            topicUpdate.mAudioId,
                            topicUpdate.mStationCode,
                            genre,
                            if (topicUpdate.mCommercialFree) "*" else "",
                            trackName,
                            artistName
                        )
                    )
                    // SortGenres reads this value to choose where its next round-robin pass
                    // starts.
                    Preferences.SetLastGenrePlayed(topicUpdate.mValue)
                }

                DumpCachePlaylist()
            }

            return topicUpdate
        }

        /**
         * Lowers the ceiling on staged plus capturing ids to match network quality. With
         * MAX_CONCURRENT_DOWNLOADS at 4: POOR allows 0, AVERAGE 1 while streaming and 2 otherwise,
         * and GOOD 3 and 4. Any other status returns without change. The ceiling is not stored, so
         * it trims only what is staged or running now.
         */
        private fun NetworkStatusUpdated(
            networkStatus: NetworkStatus,
            isStreaming: Boolean
        ) {
            val formatString = "NETWORK     Status: %s, Live Streaming: %s"
            Log(
                String.format(
                    Locale.US, formatString,
                    General.GetTitleCaseText(networkStatus.toString()),
                    General.GetTitleCaseText(isStreaming.toString())
                )
            )

            val max: Int = when (networkStatus) {
                NetworkStatus.POOR -> 0
                NetworkStatus.AVERAGE -> if (isStreaming) MAX_CONCURRENT_DOWNLOADS - 3 else MAX_CONCURRENT_DOWNLOADS - 2
                NetworkStatus.GOOD -> if (isStreaming) MAX_CONCURRENT_DOWNLOADS - 1 else MAX_CONCURRENT_DOWNLOADS
                else -> return
            }

            // Staged ids are dropped oldest first, and the delayed task in download then finds its
            // id missing and skips the capture. A ceiling of zero or below drops every staged id.
            while (StagedAudioIds!!.size > 0 && StagedAudioIds.size + Threads!!.size > max) {
                StagedAudioIds.removeAt(0)
            }

            val threadIds: MutableList<String> =
                ArrayList(Threads!!.keys)
            // Threads are then interrupted until the count fits, in the key order of the backing
            // HashMap rather than the order captures started. Stop leaves the map entries in
            // place, so the loop counts the copied list.
            while (threadIds.size > max) {
                Stop(threadIds.removeAt(0))
            }
        }

        /**
         * Counts staged ids, running captures and entries on the available list.
         */
        fun GetState(): String {
            return String.format(
                Locale.US, "Waiting: %d Capturing: %d Available: %d",
                StagedAudioIds!!.size, Threads!!.size, GetUpdates(false).length()
            )
        }

        /**
         * The caller builds the message even when logging is off. When logging is on, LogRunnable
         * receives it one second later on the main looper.
         */
        internal fun Log(message: String) {
            if (Preferences.GetAppLogcatLoggingEnabled()) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(LogRunnable(message), 1000)
            }
        }

        /**
         * Deletes cache files that nothing refers to. A file is kept when its name is staged or
         * capturing, matches the current topic's id, is a favourite, is on the archived list or is
         * on the available list. The available list is reread for every candidate file. The flag
         * covers the whole pass and is reset in finally even when a step throws.
         */
        internal fun Housekeeping() {
            Housekeeping = true

            Log("HOUSEKEEPING STARTED")

            try {
                val topicUpdateJSONString = Preferences.GetStreamCurrentTopicUpdate()
                // An unparsable current topic throws here, and the whole pass stops at the catch
                // before any file is deleted.
                val topicUpdate =
                    if (topicUpdateJSONString != null) TopicUpdate(
                        JSONObject(topicUpdateJSONString)
                    ) else null
                val favoriteIndex =
                    FavoriteIndex()
                val archiveIndex = ArchiveIndex(true)
                val directory = GetAudioCacheDirectory()
                if (directory != null && directory.isDirectory) {
                    val audioCacheFileNames = directory.list()
                    if (audioCacheFileNames != null) {
                        for (audioCacheFileName in audioCacheFileNames) {
                            val audioCacheFile = File(directory, audioCacheFileName)
                            if (audioCacheFile.isFile) {
                                var cacheFile: File? = null
                                if (!StagedAudioIds!!.contains(audioCacheFileName) &&
                                    !Threads!!.containsKey(audioCacheFileName)
                                ) {
                                    if (topicUpdate == null ||
                                        audioCacheFileName != topicUpdate.mAudioId
                                    ) {
                                        if (!favoriteIndex.contains(audioCacheFileName) &&
                                            !archiveIndex.contains(audioCacheFileName)
                                        ) {
                                            if (!GetUpdates(false).let {
                                                    var found = false
                                                    for (i in 0 until it.length()) {
                                                        if (audioCacheFileName == it.getJSONObject(
                                                                i
                                                            ).getString("audio_id")
                                                        ) {
                                                            found = true
                                                            break
                                                        }
                                                    }
                                                    found
                                                }
                                            ) {
                                                cacheFile = audioCacheFile
                                            }
                                        }
                                    }
                                }
                                // When delete() returns false, the file stays and nothing is
                                // logged.
                                if (cacheFile != null && cacheFile.delete()) {
                                    val formatString = "DELETED     [%s]"
                                    Log(
                                        String.format(
                                            Locale.US,
                                            formatString,
                                            audioCacheFileName
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            } finally {
                Housekeeping = false
            }

            Log("HOUSEKEEPING ENDED")
        }
    }
}
