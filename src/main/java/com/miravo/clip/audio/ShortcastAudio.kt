/*
 * Keeps a per-key list of podcast shortcasts in shared preferences, refreshes each enabled one's
 * episodes from its feed, and hands out random unplayed episodes as TopicUpdate payloads. After
 * initialize and load(key), a timer runs getShortcasts at once and then every five minutes; each
 * run rebuilds each enabled shortcast's unplayed, recently_played and played arrays and removes
 * stale downloads. getNext picks an episode through getRandomShortcast, moves it to
 * recently_played, and turns it into an audio payload; the next refresh moves it to played. The
 * volatile mUpdating flag makes hasNext, getNext and getRandomShortcast return nothing while a
 * refresh is rewriting the stored list. The manifest of available shortcasts comes from the remote
 * model callback or a bundled asset, and GetEnabledShortcasts merges it into the per-key list.
 */
package com.miravo.clip.audio

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.miravo.clip.R
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IShortcastsModelCallback
import com.miravo.clip.utility.remote.model.adapter.PodcastAdapter
import com.miravo.clip.utility.remote.model.adapter.ShortcastsModelAdapter
import com.miravo.clip.utility.remote.model.adapter.iTunesPodcastAdapter
import com.miravo.clip.utility.remote.model.downloader.file.FileDownloader
import com.miravo.clip.utility.remote.model.downloader.file.IFileDownloaderListener
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class ShortcastAudio : IFileDownloaderListener, IShortcastsModelCallback {
    /**
     * Only asks the remote model for a new manifest; the result arrives later through
     * onShortcastsResult, and episode lists are untouched until the next getShortcasts run.
     */
    fun refresh() {
        refreshManifest()
    }

    // ------------------------------------------------------------------------
    // ------------------------------ INITIALIZATION --------------------------
    // ------------------------------------------------------------------------

    private var mAudioMonitorTimer: Timer? = null

    /**
     * Prefix passed to ResolveSelectedKey for every read and write of the stored list; null before
     * load and after close, which makes getShortcasts return at its first line.
     */
    private var mKey: String? = null
    /**
     * Set under the object lock by getShortcasts and cleared in its finally block; readers check
     * it without locking so they can skip work during a refresh.
     */
    @Volatile
    private var mUpdating = false
    /**
     * Notified from getRandomShortcast once no enabled shortcast has an unplayed episode left.
     */
    private var mShortcastAudioCallback: IShortcastAudioCallback? = null

    fun initialize(shortcastAudioCallback: IShortcastAudioCallback) {
        mShortcastAudioCallback = shortcastAudioCallback
    }

    /**
     * Call after initialize if the lost-content callback is wanted; calling load again with
     * another key restarts the timer for that key.
     */
    fun load(key: String) {
        mKey = key

        initializeAudioMonitor()
    }

    /**
     * A refresh already past its first line keeps the key it read, so clearing mKey only affects
     * later runs.
     */
    fun close() {
        finalizeAudioMonitor()

        mKey = null
    }

    private fun initializeAudioMonitor() {
        // Cancelling any earlier timer first keeps at most one refresh schedule alive per
        // instance.
        finalizeAudioMonitor()

        // Refresh shortcast episodes every 5 minutes
        mAudioMonitorTimer = Timer()
        // A delay of 0 runs the first refresh right away on the timer's thread; the period of
        // 300000 ms is five minutes.
        mAudioMonitorTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // A run that starts after finalizeAudioMonitor has nulled the field does nothing.
                if (mAudioMonitorTimer == null) return

                getShortcasts()
            }
        }, 0, 300000L)
    }

    private fun finalizeAudioMonitor() {
        if (mAudioMonitorTimer != null) mAudioMonitorTimer!!.cancel()
        mAudioMonitorTimer = null
    }

    /**
     * Reads the stored list afresh on each call, so it reflects the last persisted state; it
     * returns false during a refresh or on any parse error, and true as soon as one enabled
     * shortcast has a non-empty unplayed array.
     */
    fun hasNext(): Boolean {
        try {
            if (!mUpdating) {
                // Enumerate all enabled shortcasts
                val shortcasts = GetShortcasts(mKey, true)
                if (!shortcasts.isEmpty()) {
                    for (shortcast in shortcasts) {
                        // Enumerate unplayed shortcast episodes
                        if (shortcast.has("unplayed")) {
                            if (shortcast.getJSONArray("unplayed").length() > 0) {
                                return true
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // ignored
        }

        return false
    }

    /**
     * Returns null when a refresh is running, nothing is unplayed, or any step throws; by the time
     * the payload is built, getRandomShortcast has already moved the chosen episode to
     * recently_played and persisted that.
     */
    fun getNext(): TopicUpdate? {
        var topicUpdate: TopicUpdate? = null
        try {
            if (!mUpdating) {
                // Get random shortcast
                val shortcast = getRandomShortcast()
                if (shortcast != null) {
                    // Transform JSONObject as audio simulator payload
                    val audio = JSONObject()
                    // The track name and title are fixed; the shortcast title fills the artist and
                    // subtitle fields, and the episode title fills the album field.
                    audio.put("song_detail_track_name", "Shortcast").put("title", "Shortcast")
                    val shortcastTitle = shortcast.getString("title")
                    audio.put("song_detail_artist_name", shortcastTitle).put("subtitle", shortcastTitle)
                    val shortcastEpisodeTitle = shortcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_TITLE")
                    audio.put("song_detail_album_name", shortcastEpisodeTitle)
                    // Episode artwork is used when present; otherwise the shortcast image_url,
                    // which getRandomShortcast copied onto the episode.
                    if (shortcast.has("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_IMAGE")) {
                        audio.put("album_art_url", shortcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_IMAGE"))
                    } else {
                        audio.put("album_art_url", shortcast.getString("image_url"))
                    }
                    var duration = 0L
                    val retriever = MediaMetadataRetriever()
                    var fileUrl = shortcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL")
                    var trackDuration: String? = null
                    try {
                        // A result other than -1L means a local copy exists, so metadata is read
                        // from its descriptor and the payload points at the local file URL instead
                        // of the remote one.
                        if (FileDownloader.IsDownloaded("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL", fileUrl) != -1L) {
                            val downloadedFile = FileDownloader.OpenDownloadedFile("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL", fileUrl)
                            try {
                                // The downloaded file is closed in finally even if setDataSource
                                // throws.
                                retriever.setDataSource(downloadedFile?.fileDescriptor)
                            } finally {
                                downloadedFile?.close()
                            }
                            fileUrl = FileDownloader.GetDownloadedFileURL("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL", fileUrl)
                            duration = 3000
                        } else {
                            // In the remote case, metadata is read from the URL with no extra
                            // request headers.
                            retriever.setDataSource(fileUrl, HashMap<String, String>())
                            duration = 3500
                        }
                        trackDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    } finally {
                        // The retriever is released in every case; an exception from setDataSource
                        // then reaches the outer catch, and getNext returns null.
                        retriever.release()
                    }
                    // Milliseconds are summed and then truncated to seconds: a downloaded 185000
                    // ms episode gives 3000 + 185000 = 188000 ms, so track_length is 188; missing
                    // duration metadata counts as 0.
                    audio.put("track_length", TimeUnit.MILLISECONDS.toSeconds(duration + (trackDuration ?: "0").toLong()))
                    val feed = JSONObject()
                    feed.put("file_url", fileUrl)
                    audio.put("feed", feed)

                    // Build TopicUpdate
                    topicUpdate = CreateTopicUpdate(audio)

                    // Schedule start and end time of the shortcast
                    topicUpdate.mStartTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
                    // The end time is the start plus track_length in epoch seconds, both kept as
                    // strings: a start of "1000" with a track_length of 188 gives "1188".
                    topicUpdate.mEndTime = ((topicUpdate.mStartTime ?: "0").toLong() + (General.GetText(topicUpdate.mAudio, "track_length")?.toIntOrNull() ?: 0)).toString()
                    General.Log.d(topicUpdate.toJSON().toString())
                }
            }
        } catch (ex: Exception) {
            // ignored
        }

        return topicUpdate
    }

    /**
     * Synchronized so two callers cannot pick from and rewrite the stored list at once; it still
     * returns null while a refresh holds mUpdating.
     */
    @Synchronized
    private fun getRandomShortcast(): JSONObject? {
        var shortcast: JSONObject? = null
        if (mUpdating) return shortcast
        val key = mKey
        try {
            // Enumerate all existing shortcasts
            val existingShortcasts = GetShortcasts(key, false)
            if (!existingShortcasts.isEmpty()) {
                // Collects every shortcast, enabled or not, so the whole list is written back
                // after the chosen entry is edited in place.
                val persistShortcasts = JSONArray()
                // Enumerate enabled shortcast
                val enabledShortcasts: MutableList<JSONObject> = ArrayList()
                for (existingShortcast in existingShortcasts) {
                    persistShortcasts.put(existingShortcast)
                    // The stored "enabled" value is parsed as text, and a missing field defaults
                    // to "false", so such entries count as disabled.
                    val enabled = (General.GetText(existingShortcast, "enabled", "false") ?: "false").toBoolean()
                    if (enabled) {
                        if (existingShortcast.has("unplayed")) {
                            if (existingShortcast.getJSONArray("unplayed").length() > 0) enabledShortcasts.add(existingShortcast)
                        }
                    }
                }
                if (!enabledShortcasts.isEmpty()) {
                    // Select random enabled shortcast
                    val enabledShortcast = enabledShortcasts[General.Random(0, enabledShortcasts.size - 1)]

                    // Persist selected unplayed shortcast as recently played
                    val unplayedShortcasts = enabledShortcast.getJSONArray("unplayed")
                    // * unplayed
                    shortcast = unplayedShortcasts.remove(General.Random(0, unplayedShortcasts.length() - 1)) as JSONObject
                    enabledShortcast.put("unplayed", unplayedShortcasts)
                    // * recently_played
                    val recentlyPlayedShortcasts = if (enabledShortcast.has("recently_played")) {
                        enabledShortcast.getJSONArray("recently_played")
                    } else {
                        JSONArray()
                    }
                    recentlyPlayedShortcasts.put(shortcast)
                    enabledShortcast.put("recently_played", recentlyPlayedShortcasts)

                    // Persist shortcast episode "thumbnail" image
                    shortcast.put("title", enabledShortcast.getString("title"))
                    // The parent's title and image_url are copied onto the episode for getNext's
                    // artist and fallback artwork fields; after the list is persisted, hasNext
                    // re-reads it, and if nothing unplayed remains the callback's
                    // onShortcastLostContent fires.
                    shortcast.put("image_url", enabledShortcast.getString("image_url"))

                    // Persist selected shortcasts
                    Preferences.SetSharedPreference(ResolveSelectedKey(key), persistShortcasts.toString())

                    // Handle "lost content" notification
                    if (!hasNext()) if (mShortcastAudioCallback != null) mShortcastAudioCallback!!.onShortcastLostContent()
                }
            }

        } catch (ex: Exception) {
            // ignored
        }

        return shortcast
    }

    /**
     * Runs on the timer thread. The check-and-set of mUpdating under the lock lets only one
     * refresh run at a time; a second call returns at once without touching the flag. Disabled
     * shortcasts are written back unchanged, while enabled ones get their arrays rebuilt from the
     * feed. The list is stored in the title-sorted order GetShortcasts returned, and any exception
     * skips that write and leaves the previous list.
     */
    private fun getShortcasts() {
        val key = mKey ?: return
        synchronized(this) {
            if (mUpdating) return
            mUpdating = true
        }
        try {
            // Initialize download handler
            FileDownloader.GetDownloads("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL")

            // Construct podcast adapter to fetch recent podcast episodes
            val podcastAdapter = iTunesPodcastAdapter()

            // Enumerate all existing shortcasts
            val existingShortcasts = GetShortcasts(key, false)
            val persistShortcasts = JSONArray()
            if (!existingShortcasts.isEmpty()) General.Log.d(General.PadLeft("", 75, '-'))
            for (existingShortcast in existingShortcasts) {
                // Enumerate each shortcast
                val enabled = (General.GetText(existingShortcast, "enabled", "false") ?: "false").toBoolean()

                General.Log.d(String.format("%s (enabled: %b)", General.GetText(existingShortcast, "title") ?: "", enabled))
                // The feed is fetched with the app context, the shortcast url and the app name; a
                // null parse result is treated below as an empty feed.
                if (enabled) {
                    // Fetch shortcast episodes
                    var recentPodcasts = podcastAdapter.parsePodcasts(podcastAdapter.fetchPodcasts(Preferences.GetContext(), existingShortcast.getString("url"), Preferences.GetContext().getString(R.string.app_name)))

                    // Extract GUID of episode(s)
                    val publishedDates = ArrayList<String>()
                    // Despite its name, this list holds episode GUIDs, which are used to tell
                    // which stored episodes are still in the feed; a null entry adds an empty
                    // string.
                    if (recentPodcasts != null) for (recentPodcast in recentPodcasts) publishedDates.add(recentPodcast?.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID") ?: "")

                    // Synchronize local play lists with podcast GUID(s)
                    if (existingShortcast.has("unplayed")) {
                        // Unplayed episodes that have left the feed lose their download; the array
                        // itself is rebuilt further down.
                        val existingUnplayedPodcasts = existingShortcast.getJSONArray("unplayed")
                        for (i in 0 until existingUnplayedPodcasts.length()) {
                            val existingUnplayedPodcast = existingUnplayedPodcasts.getJSONObject(i)
                            if (!publishedDates.contains(existingUnplayedPodcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID"))) {
                                FileDownloader.RemoveDownload("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL", existingUnplayedPodcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL"))
                            }
                        }
                    }
                    // Episodes handed out since the last refresh move to played and their
                    // downloads are removed, so the rebuild below keeps them out of unplayed.
                    if (existingShortcast.has("recently_played")) {
                        val playedPodcasts = if (existingShortcast.has("played")) existingShortcast.getJSONArray("played") else JSONArray()
                        val existingRecentlyPlayedPodcasts = existingShortcast.getJSONArray("recently_played")
                        for (i in 0 until existingRecentlyPlayedPodcasts.length()) {
                            val existingRecentlyPlayedPodcast = existingRecentlyPlayedPodcasts.getJSONObject(i)
                            FileDownloader.RemoveDownload("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL", existingRecentlyPlayedPodcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL"))
                            playedPodcasts.put(existingRecentlyPlayedPodcast)
                        }
                        existingShortcast.put("played", playedPodcasts)
                        existingShortcast.remove("recently_played")
                    }
                    val existingPlayedPodcasts = if (existingShortcast.has("played")) existingShortcast.getJSONArray("played") else JSONArray()
                    var relevantPlayedPodcasts = existingPlayedPodcasts
                    // Played entries whose GUID is no longer in the feed are dropped, so the
                    // played array never outgrows the current feed.
                    if (relevantPlayedPodcasts.length() > 0) {
                        relevantPlayedPodcasts = JSONArray()
                        for (i in 0 until existingPlayedPodcasts.length()) {
                            val existingPlayedPodcast = existingPlayedPodcasts.getJSONObject(i)
                            if (publishedDates.contains(existingPlayedPodcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID"))) relevantPlayedPodcasts.put(existingPlayedPodcast)
                        }
                        existingShortcast.put("played", relevantPlayedPodcasts)
                    }
                    val relevantPlayedDates = ArrayList<String>()
                    for (i in 0 until relevantPlayedPodcasts.length()) relevantPlayedDates.add(relevantPlayedPodcasts.getJSONObject(i).getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID"))
                    val unplayedPodcasts = JSONArray()

                    // Synchronize unplayed shortcast episode(s)
                    // * extract life span of shortcast episode(s)
                    val lifespan = General.GetText(existingShortcast, "publication_lifespan_seconds", "0")?.toIntOrNull() ?: 0
                    // A lifespan of zero, a negative value, or a missing or non-numeric field
                    // selects NEVER; any positive value is checked as seconds against each
                    // episode's publication date.
                    val lifespanType = if (lifespan <= 0) PodcastAdapter.LifespanType.NEVER else PodcastAdapter.LifespanType.SECONDS
                    if (recentPodcasts == null) recentPodcasts = ArrayList()
                    // Unplayed becomes every feed episode that is not expired and whose GUID is
                    // not in played. Episodes without a publication date skip the expiry check,
                    // and expired ones lose their download and are skipped.
                    for (recentPodcast in recentPodcasts) {

                        // Exclude non-eligible shortcast episode(s)
                        val title = recentPodcast?.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_TITLE") ?: ""
                        General.Log.v(General.PadLeft(title, 2, ' '))
                        if (recentPodcast != null && recentPodcast.has("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_PUB_DATE")) {
                            val publicationDate = recentPodcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_PUB_DATE")
                            if (PodcastAdapter.IsExpired(publicationDate, lifespan, lifespanType)) {
                                FileDownloader.RemoveDownload("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL", recentPodcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL"))
                                continue
                            }
                        }

                        // Register eligible shortcast episode(s) as unplayed
                        if (!relevantPlayedDates.contains(recentPodcast?.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID"))) unplayedPodcasts.put(recentPodcast)
                    }
                    existingShortcast.put("unplayed", unplayedPodcasts)
                }

                persistShortcasts.put(existingShortcast)
                General.Log.d(General.PadLeft(String.format(Locale.ENGLISH, "[ played: %d | unplayed: %d ]", if (existingShortcast.has("played")) existingShortcast.getJSONArray("played").length() else 0, if (existingShortcast.has("unplayed")) existingShortcast.getJSONArray("unplayed").length() else 0), 2, ' '))
            }

            // Persist updated selected shortcasts
            Preferences.SetSharedPreference(ResolveSelectedKey(key), persistShortcasts.toString())
        } catch (ex: Exception) {
            // Returning from the catch block still runs finally, so mUpdating is cleared on
            // failure too.
            return
        } finally {
            mUpdating = false
        }
    }

    /**
     * Treats the context string as a JSON episode and only logs its title with the download id;
     * parse errors are dropped.
     */
    override fun startDownloadResult(id: Long, context: String) {
        try {
            val podcast = JSONObject(context)
            General.Log.d(String.format(Locale.ENGLISH, "%s: %d", podcast.getString("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_TITLE"), id))
        } catch (ex: Exception) {
            // ignored
        }
    }

    // ------------------------------------------------------------------------
    // ----------------------------- MANIFEST HANDLERS ------------------------
    // ------------------------------------------------------------------------
    companion object {
        /**
         * A public constant that nothing in this class reads.
         */
        const val AUDIO_SOURCE_SHORTCASTS = "_SHORTCASTS"
        private const val MANIFEST_KEY = "SHORTCAST_MANIFEST"
        private const val SELECTED_KEY = "SHORTCAST_AUDIO_SOURCES"

        /**
         * Only the audio object varies; every other constructor argument is fixed.
         */
        private fun CreateTopicUpdate(audio: JSONObject): TopicUpdate {
            // Format payload in Topic Update format
            return TopicUpdate("Clipstream", "confirmation", "PRELOAD", true, null, null, null, null, false, "genre", "shortcast", null, audio, false, null)
        }

        /**
         * Prefers the stored manifest and falls back to the bundled asset when it is null or
         * empty; a parse error leaves only the entries read before it.
         */
        private fun GetManifest(): List<JSONObject> {
            var manifestJSON: String?
            val manifest: MutableList<JSONObject> = ArrayList()
            try {
                // Setup JSON Array of manifest entries, falling back to the bundled manifest
                manifestJSON = Preferences.GetSharedPreference(MANIFEST_KEY, null as String?)
                val json = if (TextUtils.isEmpty(manifestJSON)) JSONArray(General.LoadJSONAsset("BundledShortcastAudioManifest.json")) else JSONArray(manifestJSON)

                // Get each manifest entry
                var i = 0
                while (i < json.length()) {
                    val item = json.getJSONObject(i)
                    manifest.add(item)
                    i++
                }
            } catch (ex: Exception) {
                // ignored
            }
            return manifest
        }

        /**
         * An empty string is ignored, so a blank remote result cannot wipe the stored manifest.
         */
        private fun SetManifest(manifest: String) {
            val key: String
            if (!TextUtils.isEmpty(manifest)) {
                // Resolve source key
                key = MANIFEST_KEY

                // Persist new manifest
                Preferences.SetSharedPreference(key, manifest)
            }
        }

        /**
         * Merges the stored per-key list with the manifest and returns the JSON written, or null
         * when the manifest is empty or the merge throws. Example: a stored list [A, B] and a
         * manifest [B, C] give [B with manifest metadata, C]. A is dropped because it is not in
         * the manifest, and B keeps its own enabled and episode fields.
         */
        private fun ResolveManifest(selectedKey: String?): String? {
            var resolvedManifest: String? = null
            try {
                // Update manifest source
                val manifest = GetManifest()
                // An empty manifest clears both the cached episode directory and the stored list
                // for this key.
                if (manifest.isEmpty()) {
                    // Delete cached shortcast episode(s)
                    val shortcasts = Preferences.GetPrivateShortcastsCacheDirectory()
                    if (shortcasts != null && shortcasts.isDirectory) General.DeleteDirectory(shortcasts)

                    // Clear source listing
                    // * Persist
                    Preferences.SetSharedPreference(ResolveSelectedKey(selectedKey), null)

                    return resolvedManifest
                }

                // Merge source listing with manifest
                // * Setup
                val mergedManifest = JSONArray()
                // * Merge
                val selectedShortcasts = GetShortcasts(selectedKey, false)
                if (!selectedShortcasts.isEmpty()) {
                    for (selectedShortcast in selectedShortcasts) {
                        // URLs are matched ignoring case; the first matching manifest entry
                        // updates the stored entry, and break moves on to the next stored entry.
                        for (manifestSource in manifest) {
                            // Find manifest match
                            if (!selectedShortcast.getString("url").equals(manifestSource.getString("url"), ignoreCase = true)) continue

                            // Transfer manifest to source listing
                            // * Title
                            selectedShortcast.put("title", manifestSource.getString("title"))
                            // * Image
                            selectedShortcast.put("image_url", manifestSource.getString("image_url"))
                            // * Description
                            selectedShortcast.put("description", manifestSource.getString("description"))
                            // * Explicit
                            selectedShortcast.put("explicit", manifestSource.getBoolean("explicit"))
                            // * Life Span
                            selectedShortcast.remove("publication_lifespan_duration")
                            // The duration and type lifespan fields are always removed. Only
                            // publication_lifespan_seconds is carried over, and it is removed when
                            // the manifest entry has none; a missing category becomes
                            // "Uncategorized".
                            selectedShortcast.remove("publication_lifespan_type")
                            if (manifestSource.has("publication_lifespan_seconds")) selectedShortcast.put("publication_lifespan_seconds", manifestSource.getString("publication_lifespan_seconds")) else selectedShortcast.remove("publication_lifespan_seconds")
                            // * Category
                            if (manifestSource.has("category")) selectedShortcast.put("category", manifestSource.getString("category")) else selectedShortcast.put("category", "Uncategorized")
                            // * Keywords
                            if (manifestSource.has("keywords")) selectedShortcast.put("keywords", manifestSource.getString("keywords")) else selectedShortcast.remove("keywords")

                            // Persist to merged manifest
                            mergedManifest.put(selectedShortcast)
                            break
                        }
                    }
                }

                // Seed shortcasts into merged manifest
                OnSelectedShortcasts@
                // The label lets a match in the inner loop skip to the next manifest entry, so
                // only manifest sources absent from the stored list are appended.
                for (manifestSource in manifest) {
                    for (selectedShortcast in selectedShortcasts) if (selectedShortcast.getString("url").equals(manifestSource.getString("url"), ignoreCase = true)) continue@OnSelectedShortcasts

                    // Persist seed shortcast
                    mergedManifest.put(manifestSource)
                }
                resolvedManifest = mergedManifest.toString()
            } catch (ex: Exception) {
                return null
            }

            // Update selected manifest
            // * Persist
            try {
                // A failed write is ignored, and the merged JSON is still returned.
                Preferences.SetSharedPreference(ResolveSelectedKey(selectedKey), resolvedManifest)
            } catch (ex: Exception) {
                // ignored
            }

            return resolvedManifest
        }

        /**
         * Copies every manifest entry into the stored list for the key and returns it as JSON;
         * with an empty manifest nothing is written and "[]" is returned.
         */
        private fun SeedShortcasts(key: String?): String {
            val selectedShortcasts = JSONArray()
            val manifest = GetManifest()
            if (!manifest.isEmpty()) {
                for (shortcast in manifest) selectedShortcasts.put(shortcast)
                if (selectedShortcasts.length() > 0) Preferences.SetSharedPreference(ResolveSelectedKey(key), selectedShortcasts.toString())
            }

            return selectedShortcasts.toString()
        }

        @Suppress("unused")
        fun GetExistingShortcasts(key: String): List<JSONObject> {
            return GetShortcasts(key, false)
        }

        /**
         * Merges the manifest first so the returned list carries current metadata and drops
         * shortcasts the manifest no longer offers.
         */
        fun GetEnabledShortcasts(key: String): List<JSONObject> {
            ResolveManifest(key)
            return GetShortcasts(key, true)
        }

        /**
         * Returns entries from the stored list for the key, optionally only those whose enabled
         * text parses as true. A parse error keeps the entries read so far. The result is sorted
         * by title, and a missing title sorts as an empty string.
         */
        private fun GetShortcasts(key: String?, isEnabledOnly: Boolean): List<JSONObject> {
            var selectedShortcastJSON: String? = null
            var selectedShortcast: JSONArray? = null
            val enabledShortcasts: MutableList<JSONObject> = ArrayList()
            try {
                // Setup JSON Array of selected shortcasts
                // * Get selected shortcasts, seeding them from the manifest when absent
                selectedShortcastJSON = Preferences.GetSharedPreference(ResolveSelectedKey(key), null as String?)
                // Seeding happens only when the preference is null and the key is not null; a
                // stored "[]" stays empty.
                if (selectedShortcastJSON == null && key != null) selectedShortcastJSON = SeedShortcasts(key)
                if (selectedShortcastJSON != null) {
                    selectedShortcast = JSONArray(selectedShortcastJSON)

                    // Extract enabled shortcasts
                    for (i in 0 until selectedShortcast.length()) {
                        val existingShortcastEntry = selectedShortcast.getJSONObject(i)
                        if (isEnabledOnly) {
                            val enabled = (General.GetText(existingShortcastEntry, "enabled", "false") ?: "false").toBoolean()
                            if (!enabled) continue
                        }
                        enabledShortcasts.add(existingShortcastEntry)
                    }
                }
            } catch (ex: Exception) {
                // ignored
            }

            // Sort enabled shortcast listing by title
            Collections.sort(enabledShortcasts) { o1, o2 -> (General.GetText(o1, "title") ?: "").compareTo(General.GetText(o2, "title") ?: "") }

            return enabledShortcasts
        }

        /**
         * Sets "enabled" to the text "true" or "false" on every entry whose URL matches ignoring
         * case, then rewrites the whole list in title order; nothing is written when the list is
         * empty.
         */
        fun UpdateShortcastEnabled(key: String, url: String, enabled: Boolean) {
            try {
                val shortcasts = GetShortcasts(key, false)
                if (!shortcasts.isEmpty()) {
                    val updatedShortcasts = JSONArray()
                    for (shortcast in shortcasts) {
                        if (shortcast.getString("url").equals(url, ignoreCase = true)) {
                            shortcast.put("enabled", if (enabled) "true" else "false")
                        }
                        updatedShortcasts.put(shortcast)
                    }

                    // Update selected shortcast manifest
                    // * Persist
                    Preferences.SetSharedPreference(ResolveSelectedKey(key), updatedShortcasts.toString())
                }
            } catch (ex: Exception) {
                // ignored
            }
        }

        @Suppress("unused")
        fun ClearSelected(key: String) {
            // Clear selected shortcast manifest
            // * Persist
            Preferences.SetSharedPreference(ResolveSelectedKey(key), null)
        }

        // ------------------------------------------------------------------------
        // ----------------------------- CACHE HANDLERS ---------------------------
        // ------------------------------------------------------------------------

        fun ResolveSelectedKey(key: String?): String {
            // A null or empty key gives the bare SELECTED_KEY; the key "abc" gives
            // "abc_SHORTCAST_AUDIO_SOURCES".
            return (if (TextUtils.isEmpty(key)) "" else key + "_") + SELECTED_KEY
        }
    }

    /**
     * Stores a non-null result as the manifest; it reaches the per-key lists only on the next
     * ResolveManifest call.
     */
    override fun onShortcastsResult(result: String?) {
        // Update shortcast manifest
        if (result != null) {
            SetManifest(result)
        }
    }

    /**
     * Errors from the manifest request are dropped, leaving the stored or bundled manifest in use.
     */
    override fun onShortcastsException(e: Exception?) {}
    /**
     * Each request builds a new adapter with this object as its callback.
     */
    private fun refreshManifest() {
        val modelAdapter = ShortcastsModelAdapter(this)
        modelAdapter.get()
    }
}
