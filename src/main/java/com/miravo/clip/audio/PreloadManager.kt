/*
 * Keeps a filtered and an original preloads JSON object in memory and mirrors each to its own
 * private file, behind a process-wide singleton. initialize stores the application context and
 * queues a one-time disk load on a dedicated handler thread. Readers wait on a latch until that
 * load finishes, or for at most 5 seconds. Saves and track edits first change memory under one
 * lock and then queue the file write on the same thread, so writes run in posting order and after
 * the initial load. removeTracks drops IDs from the filtered copy, and restoreTrack puts them back
 * wherever the original copy lists them.
 */
package com.miravo.clip.audio

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The private constructor leaves getInstance as the only way to obtain an instance.
 */
class PreloadManager private constructor() {

    /**
     * Application context set by initialize; every disk helper returns early while it is null.
     */
    private var mContext: Context? = null
    /**
     * Makes every initialize call after the first one a no-op, so neither the context nor the load
     * is replaced.
     */
    private var mIsInitialized = false
    /**
     * Guards mPreloads, mOriginalPreloads and both saved flags.
     */
    private val mLock = Any()

    /**
     * Released once, in the finally block of loadFromDisk, so waiters are freed even when loading
     * fails; if initialize is never called it is never released.
     */
    private val mLoadLatch = CountDownLatch(1)

    /**
     * Filtered preloads; getPreloads hands out this very object, and removeTracks and restoreTrack
     * edit it in place.
     */
    private var mPreloads: JSONObject? = null
    /**
     * Unfiltered copy that restoreTrack reads to decide where an ID belongs.
     */
    private var mOriginalPreloads: JSONObject? = null

    /**
     * Set once savePreloads (or saveOriginalPreloads) has replaced the filtered (or original)
     * preloads, so the initial load keeps them.
     */
    private var mPreloadsSaved = false
    private var mOriginalPreloadsSaved = false

    /**
     * Backed by a single looper thread, so loads, writes and deletes run one at a time in the
     * order they were posted.
     */
    private val mBackgroundHandler: Handler

    companion object {
        private const val TAG = "PreloadManager"
        private const val FILENAME = "preloads.json"
        private const val ORIGINAL_FILENAME = "original_preloads.json"

        /**
         * Volatile, so the double-checked read in getInstance sees a fully constructed instance.
         */
        @Volatile
        private var sInstance: PreloadManager? = null

        @JvmStatic
        fun getInstance(): PreloadManager {
            // The unlocked read skips synchronization once the instance exists; the second read
            // inside the lock stops two threads from both creating one.
            var result = sInstance
            if (result == null) {
                synchronized(this) {
                    result = sInstance
                    if (result == null) {
                        sInstance = PreloadManager()
                        result = sInstance
                    }
                }
            }
            return result!!
        }
    }

    init {
        // The thread is started here and lives with the singleton; nothing in this class stops it.
        val handlerThread = HandlerThread("PreloadManagerThread")
        handlerThread.start()
        mBackgroundHandler = Handler(handlerThread.looper)
    }

    /**
     * Initializes the manager with the application context.
     * Must be called once before use.
     */
    fun initialize(context: Context) {
        // Storing the application context means an Activity passed in is not kept alive by this
        // singleton.
        if (mIsInitialized) return

        mContext = context.applicationContext
        mIsInitialized = true

        // Trigger background load
        mBackgroundHandler.post { this.loadFromDisk() }
    }

    /**
     * Returns the filtered preloads.
     */
    fun getPreloads(): JSONObject? {
        // Blocks until the initial load ends, for at most 5 seconds; after a timeout the current
        // value is returned, which is null unless a save has already set it.
        waitForLoad()
        synchronized(mLock) {
            return mPreloads
        }
    }

    /**
     * Returns the original, unfiltered preloads.
     */
    fun getOriginalPreloads(): JSONObject? {
        waitForLoad()
        synchronized(mLock) {
            return mOriginalPreloads
        }
    }

    /**
     * Saves the new preloads; a null value clears them and deletes the file.
     */
    fun savePreloads(jsonString: String?) {
        // Null clears the preloads; setting the flag keeps a load still in progress from putting
        // the old file content back.
        if (jsonString == null) {
            synchronized(mLock) {
                mPreloads = null
                mPreloadsSaved = true
            }
            // Queued behind any pending load, so the file is deleted only after it has been read.
            mBackgroundHandler.post { this.deleteFile(FILENAME) }
            return
        }

        try {
            // Parsing happens before anything changes, so invalid JSON is only logged and leaves
            // memory and the file untouched.
            val newPreloads = JSONObject(jsonString)
            synchronized(mLock) {
                mPreloads = newPreloads
                mPreloadsSaved = true
            }
            // Writes the caller's text as given, not a re-serialized copy of the object.
            mBackgroundHandler.post { this.saveToDisk(jsonString, FILENAME) }
        } catch (e: JSONException) {
            General.Log.e(
                "$TAG: Failed to parse preloads JSON for saving\n" +
                        Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Saves the original preloads.
     */
    fun saveOriginalPreloads(jsonString: String?) {
        // Unlike savePreloads, a null value is ignored and the stored original is kept.
        if (jsonString == null) return

        try {
            val newOriginal = JSONObject(jsonString)
            synchronized(mLock) {
                mOriginalPreloads = newOriginal
                mOriginalPreloadsSaved = true
            }
            mBackgroundHandler.post { this.saveToDisk(jsonString, ORIGINAL_FILENAME) }
        } catch (e: JSONException) {
            General.Log.e(
                "$TAG: Failed to parse original preloads JSON\n" +
                        Log.getStackTraceString(e)
            )
        }
    }

    /**
     * Blocks until the initial background load is complete.
     */
    private fun waitForLoad() {
        try {
            // Each call that times out pays the full 5 seconds again, for example every
            // getPreloads made before initialize.
            val completed = mLoadLatch.await(5, TimeUnit.SECONDS)
            if (!completed) {
                General.Log.e("$TAG: Timed out waiting for preloads to load")
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag and returns without waiting, so the caller reads
            // whatever is already in memory.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Runs on the handler thread; a value already set by a save wins over the file, because the
     * flags are checked under the lock before assigning.
     */
    private fun loadFromDisk() {
        try {
            // Load Filtered Preloads
            var jsonString = readFile(FILENAME)

            // Migration check (if file missing but SharedPreferences exist)
            if (jsonString == null) {
                // When no file exists yet, the "preloads" shared preference is copied into the
                // file, so later starts read the file instead.
                val legacyString = Preferences.GetSharedPreference("preloads", null)
                if (!TextUtils.isEmpty(legacyString)) {
                    General.Log.d("$TAG: Migrating preloads from SharedPreferences to File")
                    jsonString = legacyString
                    if (jsonString != null) {
                        saveToDisk(jsonString, FILENAME)
                    }
                }
            }

            if (jsonString != null) {
                // Invalid JSON throws here, which also skips loading the original preloads, since
                // both share this try block.
                val json = JSONObject(jsonString)
                synchronized(mLock) {
                    if (!mPreloadsSaved) {
                        mPreloads = json
                    }
                }
            }

            // Load Original Preloads
            val originalString = readFile(ORIGINAL_FILENAME)
            if (originalString != null) {
                val originalJson = JSONObject(originalString)
                synchronized(mLock) {
                    if (!mOriginalPreloadsSaved) {
                        mOriginalPreloads = originalJson
                    }
                }
            }
        } catch (e: Exception) {
            General.Log.e(
                "$TAG: Error loading preloads\n" +
                        Log.getStackTraceString(e)
            )
        } finally {
            // Counted down in finally, so readers are released after an exception as well.
            mLoadLatch.countDown()
        }
    }

    private fun saveToDisk(data: String, filename: String) {
        // If the context is still unset when the posted write runs, the data is dropped without a
        // log entry.
        if (mContext == null) return

        try {
            // MODE_PRIVATE replaces any existing content of the file with the data, encoded as
            // UTF-8.
            mContext!!.openFileOutput(filename, Context.MODE_PRIVATE).use { fos ->
                fos.write(data.toByteArray(StandardCharsets.UTF_8))
            }
        } catch (e: Exception) {
            General.Log.e("$TAG: Error saving $filename\n" + Log.getStackTraceString(e))
        }
    }

    private fun readFile(filename: String): String? {
        if (mContext == null) return null

        try {
            val file = File(mContext!!.filesDir, filename)
            // A missing file yields null, which loadFromDisk treats as nothing stored.
            if (!file.exists()) return null

            val stringBuilder = StringBuilder()
            mContext!!.openFileInput(filename).use { inputStream ->
                InputStreamReader(inputStream, StandardCharsets.UTF_8).use { isr ->
                    BufferedReader(isr).use { reader ->
                        var line: String? = reader.readLine()
                        while (line != null) {
                            // Lines are joined without separators; valid JSON cannot hold a raw
                            // newline inside a string, so only whitespace between tokens is lost.
                            stringBuilder.append(line)
                            line = reader.readLine()
                        }
                    }
                }
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            General.Log.e("$TAG: Error reading $filename\n" + Log.getStackTraceString(e))
        }
        // Reached only after a read error, which has already been logged.
        return null
    }

    private fun deleteFile(filename: String) {
        if (mContext == null) return
        // The boolean result is ignored, so a file that is already gone is not treated as an
        // error.
        mContext!!.deleteFile(filename)
    }

    /**
     * Returns the live "formats" array of the filtered preloads, not a copy, read outside the
     * lock; null preloads, a missing key or a non-array value give a new empty array.
     */
    fun getFormats(): JSONArray {
        val preloads = getPreloads()
        if (preloads != null && preloads.has("formats")) {
            try {
                return preloads.getJSONArray("formats")
            } catch (_: JSONException) {
                return JSONArray()
            }
        }
        return JSONArray()
    }

    /**
     * Behaves like getFormats, but for the "stations" key.
     */
    fun getStations(): JSONArray {
        val preloads = getPreloads()
        if (preloads != null && preloads.has("stations")) {
            try {
                return preloads.getJSONArray("stations")
            } catch (_: JSONException) {
                return JSONArray()
            }
        }
        return JSONArray()
    }

    /**
     * Removes tracks from the filtered preloads based on the provided IDs.
     * The modification is persisted to disk.
     */
    fun removeTracks(removeIds: Set<String?>?) {
        // A null or empty set does nothing and queues no save.
        if (removeIds == null || removeIds.isEmpty()) return

        synchronized(mLock) {
            // Returns inside the lock when nothing is loaded, so nothing is saved.
            if (mPreloads == null) return

            try {
                // Clean the "formats" and "stations" arrays in place
                if (mPreloads!!.has("formats")) {
                    cleanArray(mPreloads!!.getJSONArray("formats"), removeIds)
                }
                if (mPreloads!!.has("stations")) {
                    cleanArray(mPreloads!!.getJSONArray("stations"), removeIds)
                }

                // Async persist
                val preloads = mPreloads.toString()
                // The string serialized just above under the lock fixes what this queued write
                // holds, even if later edits change mPreloads.
                mBackgroundHandler.post {
                    this@PreloadManager.saveToDisk(
                        preloads,
                        FILENAME
                    )
                }
            } catch (e: JSONException) {
                // A malformed element stops the pass; removals made before it stay in memory, but
                // this save is not queued.
                General.Log.e("$TAG: Error removing tracks\n" + Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Iterates over each format/station in an array and removes IDs from its lists.
     */
    private fun cleanArray(array: JSONArray, removeIds: Set<String?>) {
        // Each element must be an object, because getJSONObject throws otherwise and ends the pass
        // in removeTracks.
        for (i in 0..<array.length()) {
            val `object` = array.getJSONObject(i)

            if (`object`.has("audio_ids")) {
                // Both ID lists are cleaned; an object can have either, both or neither.
                removeIdsFromJsonArray(`object`.getJSONArray("audio_ids"), removeIds)
            }
            if (`object`.has("discovr_audio_ids")) {
                removeIdsFromJsonArray(`object`.getJSONArray("discovr_audio_ids"), removeIds)
            }
        }
    }

    /**
     * Removes string IDs from a JSONArray if they are present in the removeIds set.
     */
    private fun removeIdsFromJsonArray(jsonArray: JSONArray, removeIds: Set<String?>) {
        // Iterate backwards to support in-place removal without index shifting
        for (i in jsonArray.length() - 1 downTo 0) {
            // Walking from the end keeps the remaining indexes valid: for ["a","b","c"] and
            // removeIds {"b"}, removing index 1 only shifts "c", which was already checked,
            // leaving ["a","c"].
            try {
                // Compared as text, so a numeric 42 in the array matches the ID "42".
                val id = jsonArray.get(i).toString()
                if (removeIds.contains(id)) {
                    jsonArray.remove(i)
                }
            } catch (e: JSONException) {
                // Ignore, continue
            }
        }
    }

    /**
     * Restores a specific audio ID to the filtered preloads by comparing it against the original preloads.
     * The ID is added back to every filtered bucket (format/station) whose original counterpart contains it;
     * the structure of the filtered preloads is not changed.
     */
    fun restoreTrack(audioId: String?) {
        // Null and empty IDs are ignored.
        if (audioId == null || TextUtils.isEmpty(audioId)) return
        synchronized(mLock) {
            // Both copies are required, because the original is what tells where the ID belonged.
            if (mPreloads == null || mOriginalPreloads == null) return

            try {
                // Any exception from mismatched structure is caught below; restores made before it
                // stay in memory but are not saved.
                restoreTrackIntoFiltered(mOriginalPreloads!!, mPreloads!!, audioId)

                // Persist change
                val data = mPreloads.toString()
                mBackgroundHandler.post {
                    this@PreloadManager.saveToDisk(
                        data,
                        FILENAME
                    )
                }
            } catch (e: Exception) {
                General.Log.e("$TAG: Error restoring track\n" + Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Restores the ID into the "formats" and "stations" buckets of [filtered].
     */
    private fun restoreTrackIntoFiltered(
        original: JSONObject,
        filtered: JSONObject,
        audioId: String?
    ) {
        restoreIdInsideBucket("formats", original, filtered, audioId)
        restoreIdInsideBucket("stations", original, filtered, audioId)
    }

    private fun restoreIdInsideBucket(
        key: String,
        original: JSONObject,
        filtered: JSONObject,
        audioId: String?
    ) {
        // Only buckets present in both copies are considered.
        if (!original.has(key) || !filtered.has(key)) return

        val originalArray = original.getJSONArray(key)
        val filteredArray = filtered.getJSONArray(key)

        // Items are matched by index, assuming filtering preserves the order and structure of the list
        for (i in 0..<originalArray.length()) {
            // Index i in the original is paired with index i in the filtered array; a shorter
            // filtered array makes getJSONObject throw, and a filtered object lacking a list that
            // the original has makes getJSONArray throw.
            val originalObj = originalArray.getJSONObject(i)
            val filteredObj = filteredArray.getJSONObject(i)

            // Check audio_ids
            if (originalObj.has("audio_ids")) {
                restoreIdInArray(
                    originalObj.getJSONArray("audio_ids"),
                    filteredObj.getJSONArray("audio_ids"),
                    audioId
                )
            }

            // Check discovr_audio_ids
            if (originalObj.has("discovr_audio_ids")) {
                restoreIdInArray(
                    originalObj.getJSONArray("discovr_audio_ids"),
                    filteredObj.getJSONArray("discovr_audio_ids"),
                    audioId
                )
            }
        }
    }

    /**
     * Adds the ID only when the original list has it and the filtered list lacks it, so repeated
     * calls never duplicate it.
     */
    private fun restoreIdInArray(
        origIds: JSONArray,
        filtIds: JSONArray,
        audioId: String?
    ) {
        // If this original bucket HAS the id
        if (containsValue(origIds, audioId)) {
            // And the filtered bucket currently does NOT have it, add it back
            if (!containsValue(filtIds, audioId)) {
                // Appended at the end rather than at its original position: with original
                // ["a","b","c"] and filtered ["a","c"], restoring "b" gives ["a","c","b"].
                filtIds.put(audioId)
            }
        }
    }

    /**
     * Linear scan comparing the text form of each element with value; a null value never matches.
     */
    private fun containsValue(jsonArray: JSONArray, value: String?): Boolean {
        for (i in 0..<jsonArray.length()) {
            if (jsonArray.get(i).toString() == value) return true
        }
        return false
    }
}
