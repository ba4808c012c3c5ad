/*
 * Keeps a list of followed user handles and a cache of audio tweets in shared preferences, and
 * serves those tweets one at a time as TopicUpdate payloads. initialize starts a timer that
 * fetches right away and then every five minutes: enabled handles and their last-seen ids go to
 * TwitterModelAdapter. The result is posted to the main looper, where per-handle ids are stored,
 * old downloads deleted, the tweet list replaced and new downloads started. getNext removes a
 * random stored tweet and builds a payload, preferring a downloaded file over the remote url. Any
 * write to the handles preference restarts the monitor through the observer.
 */
package com.miravo.clip.audio

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.ITwitterModelCallback
import com.miravo.clip.utility.remote.model.adapter.TwitterModelAdapter
import com.miravo.clip.utility.remote.model.downloader.file.FileDownloader
import com.miravo.clip.utility.remote.model.downloader.file.IFileDownloaderListener
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import java.io.File
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no tweet or handle list in memory: every method re-reads and rewrites the preference
 * strings, so the fields below are only the timer, the observer and the two callbacks.
 */
class TwitterAudio : IFileDownloaderListener, ITwitterModelCallback,
    PreferenceChangeObserver.OnPreferenceChangeListener {
    /**
     * Null means not monitoring; the timer task checks it before each fetch, so a run that begins
     * after finalizeAudioMonitor clears it does nothing.
     */
    private var mAudioMonitorTimer: Timer? = null
    /**
     * Told when content appears or runs out, and also used by onPreferenceChanged to decide
     * whether to restart.
     */
    private var mTwitterAudioCallback: ITwitterAudioCallback? = null
    /**
     * Overwritten by each addUserHandles call, so only the latest caller receives add results.
     */
    private var mTwitterAudioAddUserCallback: ITwitterAudioAddUserCallback? = null
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null

    /**
     * Safe to call again while running, because initializeAudioMonitor tears down the previous
     * timer and observer first; onPreferenceChanged relies on this.
     */
    fun initialize(twitterAudioCallback: ITwitterAudioCallback?) {
        mTwitterAudioCallback = twitterAudioCallback
        initializeAudioMonitor()
    }

    /**
     * Stops the timer and preference listener but keeps both callback fields set.
     */
    fun close() {
        finalizeAudioMonitor()
    }

    private fun initializeAudioMonitor() {
        // Finalizing first keeps repeated initialization from stacking timers or observers.
        finalizeAudioMonitor()
        mAudioMonitorTimer = Timer()
        // Fetch audio tweets right away and then periodically
        mAudioMonitorTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (mAudioMonitorTimer != null) {
                    getAudioTweets()
                }
            }
        }, 0, MONITOR_AUDIO_TIMER_MINUTES * 60 * 1000.toLong())
        registerSharedPreferenceChangeListener()
    }

    private fun finalizeAudioMonitor() {
        unregisterSharedPreferenceChangeListener()
        if (mAudioMonitorTimer != null) {
            mAudioMonitorTimer!!.cancel()
        }
        mAudioMonitorTimer = null
    }

    /**
     * Consumes a tweet: the chosen one is removed and the shortened list written back before it is
     * returned, so each stored tweet is handed out at most once.
     */
    private val randomTweet: JSONObject?
        get() {
            var tweet: JSONObject? = null
            try {
                val audioTweets: ArrayList<JSONObject> = getExistingAudioTweets()
                if (audioTweets.size > 0) {
                    // Index is drawn with bounds 0 and size - 1; with 3 stored tweets, one of
                    // indexes 0 to 2 is removed and 2 are written back.
                    tweet = audioTweets.removeAt(General.Random(0, audioTweets.size - 1))
                    val updatedAudioTweets = JSONArray()
                    for (audioTweet in audioTweets) {
                        updatedAudioTweets.put(audioTweet)
                    }
                    Preferences.SetSharedPreference(
                        TWITTER_AUDIO_TWEETS, updatedAudioTweets.toString()
                    )
                    // hasNext re-reads preferences, so it sees the write just made; taking the
                    // last tweet fires onTwitterLostContent.
                    if (!hasNext()) {
                        if (mTwitterAudioCallback != null) {
                            mTwitterAudioCallback!!.onTwitterLostContent()
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return tweet
        }

    /**
     * Reads preferences on every call, so it reflects changes made by the timer, removals and
     * getNext.
     */
    operator fun hasNext(): Boolean {
        return getExistingAudioTweets().size > 0
    }

    /**
     * Returns null when nothing is stored or any step throws; a tweet taken by randomTweet stays
     * removed even if building its payload fails.
     */
    fun getNext(): TopicUpdate? {
        var topicUpdate: TopicUpdate? = null
        try {
            val twitterTopicUpdate = randomTweet
            if (twitterTopicUpdate != null) {
                val payload = JSONObject()
                payload.put("song_detail_track_name", "Twitter")
                    .put("title", "Twitter")
                val handle = String.format("@%s", twitterTopicUpdate.getString("handle"))
                payload.put("song_detail_artist_name", handle)
                    .put("subtitle", handle)
                payload.put(
                    "album_art_url",
                    "https://static01.nyt.com/images/2014/08/10/magazine/10wmt/10wmt-articleLarge-v4.jpg?quality=100&auto=webp&disable=upscale"
                )
                val mediaMetadataRetriever = MediaMetadataRetriever()
                var source = twitterTopicUpdate.getString("url")
                // Padding added to the clip length: 3500 ms for a remote url, reset to 3000 ms for
                // a downloaded file.
                var duration = 3500.toLong()
                try {
                    // A result other than -1 is treated as a completed download under the "url"
                    // key.
                    if (FileDownloader.IsDownloaded("url", source) != -1L) {
                        val downloadedFile = FileDownloader.OpenDownloadedFile("url", source)
                        val fileDescriptor = downloadedFile?.fileDescriptor
                        // The opened file is closed in finally whether or not setDataSource
                        // throws.
                        try {
                            mediaMetadataRetriever.setDataSource(fileDescriptor)
                        } finally {
                            downloadedFile?.close()
                        }
                        // Swapped to the local file URL so the feed's file_url points at the
                        // cached copy.
                        source = FileDownloader.GetDownloadedFileURL("url", source)
                        duration = 3000
                    } else {
                        // Remote case: the retriever reads the url with an empty header map, doing
                        // network access on the calling thread.
                        mediaMetadataRetriever.setDataSource(source, HashMap<String, String>())
                    }
                    // Missing duration metadata adds 0; a downloaded 12400 ms clip gives 15400 ms,
                    // and toSeconds truncates it to 15.
                    duration += mediaMetadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )?.toLong() ?: 0.toLong()
                } finally {
                    // Released in finally so the retriever is freed even when metadata extraction
                    // throws.
                    mediaMetadataRetriever.release()
                }
                payload.put(
                    "track_length",
                    TimeUnit.MILLISECONDS.toSeconds(duration)
                )
                val feed = JSONObject()
                feed.put("file_url", source)
                payload.put("feed", feed)
                topicUpdate = createTopicUpdate(payload)
                // Start time is epoch seconds as a string; end adds track_length read back from
                // mAudio, so a start of 1000 and track_length 15 give an end of 1015.
                topicUpdate.mStartTime =
                    TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
                topicUpdate.mEndTime =
                    ((topicUpdate.mStartTime ?: "0").toLong() + (General.GetText(
                        topicUpdate.mAudio,
                        "track_length"
                    )?.toIntOrNull() ?: 0)).toString()
                General.Log.d(topicUpdate.toJSON().toString())
            }
        } catch (e: Exception) {
        }
        return topicUpdate
    }

    /**
     * Each handle is first removed without deleting its tweets, so re-adding a handle does not
     * leave a duplicate once the server result is appended in onAddUserHandleResult.
     */
    fun addUserHandles(
        twitterAudioAddUserCallback: ITwitterAudioAddUserCallback?,
        vararg userHandles: String
    ) {
        mTwitterAudioAddUserCallback = twitterAudioAddUserCallback
        try {
            val userHandleArray = JSONArray()
            for (userHandle in userHandles) {
                removeUserHandle(userHandle, false)
                userHandleArray.put(JSONObject().put("handle", userHandle))
            }
            General.Log.d(userHandleArray.toString())
            // Sends {"handles":[{"handle":...}]}; the answer comes back through
            // onAddUserHandleResult or onAddUserHandleException.
            TwitterModelAdapter(this).addUserHandle(
                JSONObject().put(
                    "handles", userHandleArray
                )
            )
        } catch (e: Exception) {
            // The caught exception is replaced by a blank one before reporting.
            onAddUserHandleException(Exception())
        }
    }

    /**
     * Sets "id" on every case-insensitively matching entry and rewrites the whole list; does
     * nothing when no handles are stored.
     */
    private fun updateUserHandleId(userHandle: String?, userHandleId: String?) {
        try {
            val userHandles: List<JSONObject> = GetExistingUserHandles()
            if (userHandles.size > 0) {
                val updatedUserHandles = JSONArray()
                for (handle in userHandles) {
                    if (handle.getString("handle")
                            .lowercase(Locale.getDefault())
                        == userHandle!!.lowercase(Locale.getDefault())
                    ) {
                        handle.put("id", userHandleId)
                    }
                    updatedUserHandles.put(handle)
                }
                Preferences.SetSharedPreference(
                    TWITTER_USER_HANDLES,
                    updatedUserHandles.toString()
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Enabled state is stored as the string "true" or "false"; disabling also drops that handle's
     * cached tweets, while enabling adds none until the next poll.
     */
    fun updateUserHandleEnable(userHandle: String, enabled: Boolean) {
        try {
            val userHandles: List<JSONObject> = GetExistingUserHandles()
            if (userHandles.size > 0) {
                val updatedUserHandles = JSONArray()
                for (handle in userHandles) {
                    if (handle.getString("handle")
                            .lowercase(Locale.getDefault())
                        == userHandle.lowercase(Locale.getDefault())
                    ) {
                        handle.put(
                            "enabled",
                            if (enabled) "true" else "false"
                        )
                        if (!enabled) {
                            removeTweets(userHandle)
                        }
                    }
                    updatedUserHandles.put(handle)
                }
                Preferences.SetSharedPreference(
                    TWITTER_USER_HANDLES,
                    updatedUserHandles.toString()
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Public removal also deletes the handle's cached tweets and returns the remaining handles,
     * sorted.
     */
    fun removeUserHandle(userHandle: String): List<JSONObject> {
        return removeUserHandle(userHandle, true)
    }

    private fun removeUserHandle(userHandle: String, deleteAudioTracks: Boolean): List<JSONObject> {
        try {
            val userHandles: List<JSONObject> = GetExistingUserHandles()
            if (userHandles.size > 0) {
                val updatedUserHandles = JSONArray()
                for (handle in userHandles) {
                    // Comparison ignores case, so "Alice" removes a stored "alice".
                    if (handle.getString("handle")
                            .lowercase(Locale.getDefault())
                        != userHandle.lowercase(Locale.getDefault())
                    ) {
                        updatedUserHandles.put(handle)
                    }
                }
                Preferences.SetSharedPreference(
                    TWITTER_USER_HANDLES,
                    updatedUserHandles.toString()
                )
                if (deleteAudioTracks) {
                    removeTweets(userHandle)
                }
            }
        } catch (e: Exception) {
        }
        // Returns the re-read list even when removal failed.
        return GetExistingUserHandles()
    }

    /**
     * Removes every cached tweet whose handle matches case-insensitively; the downloaded files are
     * left as they are.
     */
    private fun removeTweets(userHandle: String) {
        try {
            val audioTweets: ArrayList<JSONObject> = getExistingAudioTweets()
            if (audioTweets.size > 0) {
                val updatedAudioTweets = JSONArray()
                for (audioTweet in audioTweets) {
                    if (audioTweet.getString("handle")
                            .lowercase(Locale.getDefault())
                        != userHandle.lowercase(Locale.getDefault())
                    ) {
                        updatedAudioTweets.put(audioTweet)
                    }
                }
                Preferences.SetSharedPreference(
                    TWITTER_AUDIO_TWEETS, updatedAudioTweets.toString()
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Appends only results whose status text equals "200", marking them enabled; other results are
     * dropped silently. A null result becomes "{}", which lacks "handles", so it goes to the
     * exception path.
     */
    override fun onAddUserHandleResult(result: String?) {
        try {
            var userHandles: JSONArray?
            userHandles = if (Preferences.GetSharedPreference(TWITTER_USER_HANDLES, null) != null) {
                JSONArray(Preferences.GetSharedPreference(TWITTER_USER_HANDLES, null))
            } else {
                JSONArray()
            }
            val userHandleResults = JSONObject(result ?: "{}").getJSONArray("handles")
            var userHandleResult: JSONObject
            var i = 0
            val l = userHandleResults.length()
            while (i < l) {
                userHandleResult = userHandleResults.getJSONObject(i)
                if ((General.GetText(
                        userHandleResult, "status"
                    ) ?: "") == HttpURLConnection.HTTP_OK.toString()
                ) {
                    userHandleResult.put(
                        "enabled",
                        "true"
                    )
                    userHandles!!.put(userHandleResult)
                }
                i++
            }
            General.Log.d(userHandles.toString())
            Preferences.SetSharedPreference(TWITTER_USER_HANDLES, userHandles.toString())
            if (mTwitterAudioAddUserCallback != null) {
                // The callback receives the re-read, sorted list rather than the raw results.
                mTwitterAudioAddUserCallback!!.onAddUserHandle(GetExistingUserHandles())
            }
        } catch (e: Exception) {
            onAddUserHandleException(Exception())
        }
    }

    /**
     * Logs and notifies the add-user callback, which receives no exception details.
     */
    override fun onAddUserHandleException(e: Exception?) {
        General.Log.d(e.toString())
        if (mTwitterAudioAddUserCallback != null) {
            mTwitterAudioAddUserCallback!!.onAddUserHandleException()
        }
    }

    /**
     * Deletes the whole private tweets cache directory; onGetAudioTweetsResult calls this before
     * saving the new list.
     */
    private fun removeExistingAudioTweetDownloads() {
        val privateTweetsDirectory: File? = Preferences.GetPrivateTweetsCacheDirectory()
        if (privateTweetsDirectory != null) {
            if (privateTweetsDirectory.isDirectory) {
                General.DeleteDirectory(privateTweetsDirectory)
                FileDownloader.GetDownloads("url")
            }
        }
    }

    private fun downloadNewAudioTweets() {
        try {
            for (audioTweet in getExistingAudioTweets()) {
                // The handle is the first argument and the full tweet JSON the second, which
                // startDownloadResult later parses; files go to "private/tweets".
                FileDownloader.StartDownload(
                    audioTweet.getString("handle"), audioTweet.toString(), audioTweet.getString(
                        "url"
                    ), null, "private/tweets", true, this
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on the Timer thread; both keys are read with get, which in org.json throws when a key
     * is absent, sending control to the catch.
     */
    private fun getAudioTweets() {
        try {
            val storedHandles: List<JSONObject> = GetExistingUserHandles()
            if (storedHandles.size > 0) {
                val handles = JSONArray()
                for (handle in storedHandles) {
                    // A missing "enabled" counts as enabled; toBoolean accepts only "true"
                    // ignoring case.
                    val status = General.GetText(
                        handle, "enabled", "true"
                    ) ?: "true"
                    if (status.toBoolean()) {
                        handles.put(
                            JSONObject()
                                .put(
                                    "handle",
                                    handle["handle"]
                                )
                                .put(
                                    "id",
                                    handle["id"]
                                )
                        )
                    }
                }
                // No request is sent when every handle is disabled.
                if (handles.length() > 0) {
                    General.Log.d(handles.toString())
                    TwitterModelAdapter(this).getAudioTweets(
                        JSONObject().put(
                            "handles", handles
                        )
                    )
                }
            }
        } catch (e: Exception) {
            onGetAudioTweetsException(Exception())
        }
    }

    /**
     * The first parse only logs; the real work is posted to the main looper so preference writes
     * and callbacks happen on that thread.
     */
    override fun onGetAudioTweetsResult(result: String?) {
        try {
            General.Log.d(
                JSONObject(result ?: "{}").getJSONArray("handles")
                    .toString()
            )
        } catch (e: Exception) {
        }
        Handler(Looper.getMainLooper()).post {
            try {
                val returnedHandles = JSONObject(
                    result ?: "{}"
                ).getJSONArray("handles")
                // An empty array leaves the stored tweets, downloads and callbacks untouched.
                if (returnedHandles.length() > 0) {
                    var lastUserHandle: String? = null
                    var lastUserHandleId: String? = null
                    var handle: JSONObject
                    var i = 0
                    val l = returnedHandles.length()
                    while (i < l) {
                        handle = returnedHandles.getJSONObject(i)
                        // Store the id of the last tweet of each handle once the handle changes
                        if (!TextUtils.isEmpty(lastUserHandle) &&
                            handle.getString("handle")
                                .lowercase(Locale.getDefault()) != lastUserHandle!!
                                .lowercase(
                                    Locale.getDefault()
                                )
                        ) {
                            // Keeps only the last id of each run of one handle: for [A1, A2, B1],
                            // reaching B stores A2's id for A. This assumes tweets are grouped by
                            // handle; a handle split into two runs keeps the later run's id.
                            updateUserHandleId(lastUserHandle, lastUserHandleId!!)
                        }
                        // The final element has no successor to trigger the store above, so B1's
                        // id is saved here.
                        if (i == returnedHandles.length() - 1) {
                            updateUserHandleId(
                                handle.getString("handle"),
                                handle.getString("id")
                            )
                        }
                        lastUserHandle = handle.getString("handle")
                        lastUserHandleId = handle.getString("id")
                        i++
                    }
                    // Order matters: old files are deleted before the list is replaced, so new
                    // downloads are not removed afterwards.
                    removeExistingAudioTweetDownloads()
                    Preferences.SetSharedPreference(
                        TWITTER_AUDIO_TWEETS, returnedHandles.toString()
                    )
                    downloadNewAudioTweets()
                    if (mTwitterAudioCallback != null) {
                        mTwitterAudioCallback!!.onTwitterHasContent()
                    }
                }
            } catch (e: Exception) {
                onGetAudioTweetsException(Exception())
            }
        }
    }

    /**
     * Only logs; no callback is told about fetch failures.
     */
    override fun onGetAudioTweetsException(e: Exception?) {
        General.Log.d(e.toString())
    }

    /**
     * The context string is the tweet JSON passed to StartDownload, so its handle is logged with
     * the download id.
     */
    override fun startDownloadResult(id: Long, context: String) {
        try {
            val log = String.format(
                Locale.ENGLISH, "%s: %d", JSONObject(context).getString("handle"), id
            )
            General.Log.d(log)
        } catch (e: Exception) {
        }
    }

    /**
     * Watches only the user-handles key, so writes to the tweet list do not restart monitoring.
     */
    private fun registerSharedPreferenceChangeListener() {
        val keys = HashSet<String>()
        keys.add(TWITTER_USER_HANDLES)
        mPreferenceChangeObserver =
            PreferenceChangeObserver(Preferences.GetContext(), keys, this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        if (mPreferenceChangeObserver != null) {
            mPreferenceChangeObserver!!.unregisterListener()
        }
    }

    override fun onPreferenceChanged(key: String, newValue: String) {
        when (key) {
            // Restarts only after initialize has set a callback; the restart fetches at once with
            // the new handle list.
            TWITTER_USER_HANDLES -> if (mTwitterAudioCallback != null) {
                initialize(mTwitterAudioCallback)
            }
        }
    }

    companion object {
        const val AUDIO_SOURCE_TWITTER = "_TWITTER"
        const val TWITTER_AUDIO_TWEETS = "TWITTER_AUDIO_TWEETS"
        const val TWITTER_USER_HANDLES = "TWITTER_USER_HANDLES"
        /**
         * Polling period in minutes.
         */
        private const val MONITOR_AUDIO_TIMER_MINUTES = 5

        /**
         * Handles with no "enabled" key count as enabled when enabledOnly is set. On a parse error
         * it returns what was read so far. Sorting uses case-sensitive compareTo, so "Zed" comes
         * before "alice".
         */
        @JvmStatic
        @JvmOverloads
        fun GetExistingUserHandles(
            enabledOnly: Boolean = false
        ): MutableList<JSONObject> {
            val userHandles = ArrayList<JSONObject>()
            try {
                if (Preferences.GetSharedPreference(TWITTER_USER_HANDLES, null) != null) {
                    val handles = JSONArray(
                        Preferences.GetSharedPreference(TWITTER_USER_HANDLES, null)
                    )
                    var handle: JSONObject
                    var i = 0
                    val l = handles.length()
                    while (i < l) {
                        handle = handles.getJSONObject(i)
                        if (enabledOnly) {
                            val status = General.GetText(
                                handle, "enabled", "true"
                            ) ?: "true"
                            if (!status.toBoolean()) {
                                i++
                                continue
                            }
                        }
                        userHandles.add(handle)
                        i++
                    }
                }
            } catch (e: Exception) {
            }
            userHandles.sortWith { userHandle1: JSONObject, userHandle2: JSONObject ->
                (General.GetText(
                    userHandle1, "handle"
                ) ?: "").compareTo(
                    General.GetText(userHandle2, "handle") ?: ""
                )
            }
            return userHandles
        }

        /**
         * Keeps stored order; a malformed entry stops parsing and returns the tweets read before
         * it.
         */
        private fun getExistingAudioTweets(): ArrayList<JSONObject> {
            val audioTweets = ArrayList<JSONObject>()
            try {
                if (Preferences.GetSharedPreference(TWITTER_AUDIO_TWEETS, null) != null) {
                    val storedHandles = JSONArray(
                        Preferences.GetSharedPreference(TWITTER_AUDIO_TWEETS, null)
                    )
                    for (i in 0 until storedHandles.length()) {
                        audioTweets.add(storedHandles.getJSONObject(i))
                    }
                }
            } catch (e: Exception) {
            }
            return audioTweets
        }

        /**
         * Every tweet update uses the same fixed arguments; only the audio payload changes.
         */
        private fun createTopicUpdate(audio: JSONObject): TopicUpdate {
            return TopicUpdate(
                "Clipstream",
                "confirmation",
                "PRELOAD",
                true,
                null,
                null,
                null,
                null,
                false,
                "genre",
                "tweet",
                null,
                audio,
                false,
                null
            )
        }
    }
}
