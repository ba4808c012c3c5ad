/*
 * Keeps a cached catalogue of preloaded audio ids grouped by bucket, picks a random playable track
 * for the caller's active buckets, fetches it through AudioUtil and hands the normalised result
 * back through ISecureAudioCallback. Control runs in a loop: preload fills PreloadManager and
 * reports content through onAllAudioIdsResult, getNext selects a bucket and id and starts a fetch,
 * then onAudioResult or onAudioException closes it. A failed discovr fetch turns on a fallback
 * flag and reruns selection with cover ids only. The mPreloading flag, the stored active buckets,
 * the per-bucket trace text and the discovr retry counter are shared across these calls, so
 * initialize must run before anything that needs the key or the callback.
 */
package com.miravo.clip.audio

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAudioIdsModelCallback
import com.miravo.clip.utility.remote.model.adapter.IAudioModelCallback
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the result sink for both single-track fetches (IAudioModelCallback) and catalogue
 * fetches (IAudioIdsModelCallback), passing itself as the listener on every AudioUtil call.
 */
class SecureAudio() : IAudioModelCallback, IAudioIdsModelCallback {

    /**
     * Decides which ids a bucket offers, whether an id belongs to the discovr list, and removes
     * played ids from the preloads JSON.
     */
    private val mCoverContentManager = CoverContentManager()

    private var mSecureAudioCallback: ISecureAudioCallback? = null
    /**
     * Reused by every preload that getNext triggers, so the key last passed to initialize or
     * preload decides which catalogue is refetched.
     */
    private var mKey: String? = null
    /**
     * A clone of the buckets last passed to getNext(args), stored even on a peek; the no-argument
     * getNext and hasDiscovrInventoryForActiveBuckets read it.
     */
    private var mActiveBuckets: Array<String?>? = null

    /**
     * Set only after a discovr fetch fails and cleared by the next non-empty result; while set,
     * selection skips discovr ids.
     */
    private var mDiscovrFallbackActive = false
    /**
     * Stays "unknown" until the first failure, and a later successful result does not reset it.
     */
    private var lastFallbackReason: String = "unknown"

    fun getLastFallbackReason(): String = lastFallbackReason

    /**
     * Maps each bucket to the explanation built while its ids were chosen; cleared on every
     * getNext(args) and read back when the result arrives.
     */
    private val mBucketTraces = java.util.HashMap<String?, String>()

    /**
     * Overrides the content manager's discovr decision for one selection cycle.
     */
    enum class TrackPreference {
        ANY, DISCOVR_ONLY, COVER_ONLY
    }

    /**
     * Reset to ANY in onAudioResult, so a preference set before a peek survives until a fetch
     * result arrives.
     */
    private var mNextTrackPreference = TrackPreference.ANY

    fun setNextTrackPreference(preference: TrackPreference) {
        mNextTrackPreference = preference
    }

    /**
     * Returns true when any stored active bucket matches a format or station that has a non-empty
     * "discovr_audio_ids" array; it returns false before any getNext(args) has stored buckets, and
     * also on parse errors.
     */
    fun hasDiscovrInventoryForActiveBuckets(): Boolean {
        val activeBuckets = mActiveBuckets ?: return false
        val pm = PreloadManager.getInstance()
        val root = pm.getPreloads() ?: return false
        try {
            val formats = if (root.has("formats")) root.getJSONArray("formats") else JSONArray()
            val stations = if (root.has("stations")) root.getJSONArray("stations") else JSONArray()
            for (b in activeBuckets) {
                if (b == null) continue
                // For example "_STATION:rock" is searched as "rock", while a bucket without the
                // prefix is used unchanged.
                val cleaned = if (b.startsWith("_STATION:")) b.removePrefix("_STATION:") else b
                if (cleaned == null) continue
                val targets = listOf(formats, stations)
                for (arr in targets) {
                    val len = arr.length()
                    for (i in 0 until len) {
                        val o = arr.getJSONObject(i)
                        // optString turns a numeric id into its text, so ids match here even where
                        // the strict comparison in getNext would not.
                        if (o.optString("id") == cleaned && o.has("discovr_audio_ids")) {
                            val count = o.getJSONArray("discovr_audio_ids").length()
                            if (count > 0) return true
                        }
                    }
                }
            }
        } catch (_: Exception) {}
        return false
    }

    /**
     * Must run before the fetch paths, because onAudioResult does nothing while the callback is
     * still null.
     */
    fun initialize(key: String, secureAudioCallback: ISecureAudioCallback) {
        this.mKey = key
        this.mSecureAudioCallback = secureAudioCallback

        PreloadManager.getInstance().initialize(Preferences.GetContext())
    }

    fun preload(key: String?) {
        preload(key, false)
    }

    private var mPreloading = false
    /**
     * mPreloading stays true until onAllAudioIdsResult or onAllAudioIdsException clears it, and
     * both getNext variants refuse to select while it is set.
     */
    private fun preload(key: String?, initialize: Boolean) {
        mPreloading = true
        if (initialize) {
            // With initialize set, the saved preloads are cleared before the request, so getNext
            // sees none until the new result lands.
            PreloadManager.getInstance().savePreloads(null)
        }

        mKey = key
        AudioUtil.GetAllAudioPreloads(key, this)
    }

    /**
     * Removes a played or failed id from the saved preloads so it is not picked again; input
     * without "audio_id", and any exception, leave the preloads untouched.
     */
    fun audioChanged(audio: JSONObject) {
        try {
            if (audio.has("audio_id")) {
                val audioId = General.GetText(audio, "audio_id")
                val isDiscovr = audio.has("is_from_discovr") && audio.getBoolean("is_from_discovr")
                Log.d("TEST1293", "audioChanged calling removePlayedTrack for audioId: $audioId isDiscovr: $isDiscovr")
                val preloadsJSON = PreloadManager.getInstance().getPreloads();
                if (preloadsJSON != null) {
                    mCoverContentManager.removePlayedTrack(preloadsJSON, audioId ?: "", isDiscovr)
                    PreloadManager.getInstance().savePreloads(preloadsJSON.toString())
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Peek mode: runs the same bucket selection and reports whether some bucket has ids, but
     * starts no fetch and triggers no preload.
     */
    fun hasNext(activeBuckets: Array<String?>): Boolean {
        return getNext(true, activeBuckets, "", false)
    }

    /**
     * Starts a fetch and returns true as soon as a bucket with ids is chosen; the track itself
     * arrives later through onAudioResult.
     */
    fun getNext(activeBuckets: Array<String?>): Boolean {
        return getNext(false, activeBuckets, "", true)
    }

    fun getNext(activeBuckets: Array<String?>, traceContext: String): Boolean {
        return getNext(false, activeBuckets, traceContext, true)
    }

    /**
     * Reselects using the stored buckets with cover ids only, and is called from onAudioException
     * once discovr fallback is on. It does not return a result, and a picked discovr id is only
     * logged, so that path fetches nothing.
     */
    private fun getNext() {
        General.Log.d("SecureAudio: getNext(no-args) called")
        Log.d("TEST1292", "getNext(no-args) called")
        try{
            // The same preconditions as getNext(args): no pending preload and at least one stored
            // bucket.
            if (!mPreloading && mActiveBuckets != null && mActiveBuckets!!.isNotEmpty()) {
                val preloadsJSON = PreloadManager.getInstance().getPreloads();
                if (preloadsJSON != null) {
                    val activePreloadsJSON = JSONObject()
                    // A single bucket is looked up among stations; several buckets are looked up
                    // among formats, plus at most one station appended below.
                    val preloadsArray = if (mActiveBuckets!!.size == 1)
                        preloadsJSON.getJSONArray("stations")
                    else {
                        val array = preloadsJSON.getJSONArray("formats")
                        for (i in mActiveBuckets!!.indices) {
                            // A null bucket throws here; the outer catch swallows it, so nothing
                            // is selected but the preload at the end still runs.
                            val bucket = mActiveBuckets!![i]!!
                            if (bucket.startsWith(FORMAT_STATION)) {
                                // The station id is taken from the last bucket, not from the
                                // prefixed bucket itself.
                                val stationId = mActiveBuckets!![mActiveBuckets!!.size - 1]
                                val stationArray = preloadsJSON.getJSONArray("stations")
                                var stationFound = false
                                for (j in 0 until stationArray.length()) {
                                    val station = stationArray.getJSONObject(j)
                                    if (station.get("id") == stationId) {
                                        if(!mCoverContentManager.hasAvailableTracks(station))
                                            // Unlike getNext(args), this rewrites mActiveBuckets
                                            // in place, and that is a copy of the array last
                                            // passed to getNext(args).
                                            mActiveBuckets!![i] = bucket.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                                        else
                                            array.put(station)
                                        stationFound = true
                                        break
                                    }
                                }
                                // Fall back to the bucket's plain id when the station isn't in the preloads
                                if (!stationFound) {
                                    // For example "_STATION:jazz" becomes "jazz", so the bucket is
                                    // then matched as a plain format id.
                                    mActiveBuckets!![i] = bucket.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                                }
                                // Only the first prefixed bucket is handled; any later ones stay
                                // as they are.
                                break
                            }
                        }
                        array
                    }

                    // The ids are compared with equals, so a numeric JSON id never matches a
                    // bucket string.
                    for (bucket in mActiveBuckets!!) {
                        for (i in 0 until preloadsArray.length()) {
                            val `object` = preloadsArray.getJSONObject(i)
                            if (`object`.get("id") == bucket) {
                                // Passing false keeps discovr ids out of this fallback selection.
                                val tracks = mCoverContentManager.selectAudioIdsArray(`object`, false)
                                if (tracks.length() > 0) activePreloadsJSON.put(bucket, tracks)
                            }
                        }
                    }

                    if (activePreloadsJSON.length() > 0) {
                        // With three buckets holding ids, a draw of 1 selects the second key in
                        // the iteration order of activePreloadsJSON.
                        val index = General.Random(0, activePreloadsJSON.length() - 1)
                        var i = 0
                        val iterator = activePreloadsJSON.keys()
                        while (iterator.hasNext()) {
                            val bucket = iterator.next()!!
                            if (index == i) {
                                val preloadsArray = activePreloadsJSON.getJSONArray(bucket)
                                if (preloadsArray.length() > 0) {
                                    val audioId = preloadsArray.getString(General.Random(0, preloadsArray.length() - 1))

                                    val isDiscovrTrack = mCoverContentManager.isDiscovrTrackId(preloadsJSON, bucket, audioId)

                                    // No fetch starts for a discovr id here, so the caller gets no
                                    // onSecureAudioNext from this pass.
                                    if (isDiscovrTrack) {
                                        Log.d("TEST1292", "getNext(no-args): bucket=$bucket id=$audioId isDiscovr=$isDiscovrTrack")
                                    } else {
                                        val payload = createTopicUpdate(bucket, audioId)

                                        try {
                                            if (payload.mAudio == null) {
                                                payload.mAudio = JSONObject()
                                            }
                                            payload.mAudio?.put("trace", "id $audioId picked from audio_id array")
                                        } catch (e: Exception) {
                                            //ignore
                                        }
                                        AudioUtil.GetAudio(payload, this)
                                    }
                                }
                            }
                            ++i
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
        // Runs after every call, including a successful fetch, so the catalogue is always
        // refetched.
        preload(mKey)
    }

    /**
     * peek skips the fetch, traceContext is placed in front of each bucket's trace, and
     * allowPreload decides whether a refresh starts when nothing is selected.
     */
    private fun getNext(peek: Boolean, activeBuckets: Array<String?>?, traceContext: String, allowPreload: Boolean): Boolean {
        General.Log.d("SecureAudio: getNext(args) called. ActiveBuckets: ${activeBuckets?.size}")
        Log.d("TEST1293", "getNext(args) called. peek: $peek")
        try {
            // While a preload is pending this block is skipped and control falls through to the
            // preload call below, which issues another request when allowPreload is set.
            if (!mPreloading && activeBuckets != null && activeBuckets.isNotEmpty()) {
                // Stored for the no-argument getNext and the inventory check.
                mActiveBuckets = activeBuckets.clone()
                val preloadsJSON = PreloadManager.getInstance().getPreloads();
                Log.d("TEST1291", "preloadsJSON is ${if(preloadsJSON == null) "NULL" else "NOT NULL"}")
                if (preloadsJSON != null) {
                    val activePreloadsJSON = JSONObject()
                    // Cleared before rebuilding, so traces from an earlier selection are not
                    // carried over.
                    mBucketTraces.clear()

                    // The content manager's choice applies only while the preference is ANY.
                    var useDiscovrTracks = mCoverContentManager.shouldUseDiscovrTracks()
                    if (mNextTrackPreference === TrackPreference.DISCOVR_ONLY) {
                        useDiscovrTracks = true
                    } else if (mNextTrackPreference === TrackPreference.COVER_ONLY) {
                        useDiscovrTracks = false
                    }

                    // The flag read here is the global skip-talk preference; `== true` treats a
                    // null value as OFF.
                    val isDjTalkEnabled = Preferences.GetSkipTalkGlobally()
                    val djTalkTrace = "DJ Talk detected. User Skip Talk: ${if (isDjTalkEnabled == true) "ON" else "OFF"}. "

                    // Work on a copy so the caller's buckets stay untouched
                    val ss = activeBuckets.clone()

                    // Same bucket layout as the no-argument variant, but the rewrites go to the
                    // copy ss, so mActiveBuckets keeps the prefixed form.
                    val preloadsArray = if (ss.size == 1)
                        preloadsJSON.getJSONArray("stations")
                    else {
                        val array = preloadsJSON.getJSONArray("formats")

                        for (i in ss.indices) {
                            val bucket = ss[i]
                            if (bucket != null && bucket.startsWith(FORMAT_STATION)) {
                                val stationId = ss[ss.size-1]
                                val stationArray = preloadsJSON.getJSONArray("stations")
                                var stationFound = false
                                for (j in 0 until stationArray.length()) {
                                    val station = stationArray.getJSONObject(j)
                                    // The station is matched against the last bucket in ss.
                                    if (station.get("id") == stationId) {
                                        if(!mCoverContentManager.hasAvailableTracks(station))
                                            // For example "_STATION:pop" becomes "pop" when the
                                            // station has no available tracks.
                                            ss[i] = bucket.split(":".toRegex()).toTypedArray()[1]
                                        else
                                            if (array != null) {
                                                // Appending the station lets the last bucket match
                                                // it in the loop below, because its id equals the
                                                // station id.
                                                array.put(station)
                                            }
                                        stationFound = true
                                        break
                                    }
                                }
                                // Fall back to the bucket's plain id when the station isn't in the preloads
                                if (!stationFound) {
                                    ss[i] = bucket.split(":".toRegex()).toTypedArray()[1]
                                }
                                // Only the first prefixed bucket is processed.
                                break
                            }
                        }
                        array
                    }

                    if (preloadsArray != null) {
                        for (bucket in ss) {
                            for (i in 0 until preloadsArray.length()) {
                                val `object` = preloadsArray.getJSONObject(i)
                                // Strict equals again, so only string ids can match.
                                if (`object`.get("id") == bucket) {
                                    val trace = StringBuilder()
                                    if (traceContext.isNotEmpty()) {
                                        trace.append(traceContext).append(" ")
                                    }
                                    trace.append(djTalkTrace)
                                    // Each bucket gets its own builder; selectAudioIdsArray
                                    // receives it and may add its reasoning to the prefix built
                                    // above.
                                    val tracks = mCoverContentManager.selectAudioIdsArray(`object`, useDiscovrTracks, trace)
                                    if (tracks.length() > 0) {
                                        activePreloadsJSON.put(bucket, tracks)
                                        // A trace is stored only for buckets that have ids, which
                                        // are the only ones that can be selected.
                                        bucket?.let { mBucketTraces[it] = trace.toString() }
                                    }
                                }
                            }
                        }
                    }

                    Log.d("TEST1291", "activePreloadsJSON: $activePreloadsJSON")

                    if (activePreloadsJSON.length() > 0) {
                        // The drawn index picks one bucket uniformly by its key position; a second
                        // draw below then picks the id inside it.
                        var index = General.Random(0, activePreloadsJSON.length() - 1)
                        val keys = activePreloadsJSON.keys()
                        var i = 0
                        var bucket = ""
                        while (keys.hasNext()) {
                            bucket = keys.next()!!
                            Log.d("TEST1291", "index: $i \t Bucket: $bucket")
                            if (index == i) {
                                val preloadsArray = activePreloadsJSON.getJSONArray(bucket)
                                if (preloadsArray.length() > 0) {
                                    Log.d("TEST1291", "preloadsArray.length: ${preloadsArray.length()}")
                                    var audioId = ""

                                    Log.d("TEST1291", "peek: $peek")
                                    Log.d("TEST1291", "mDiscovrFallbackActive: $mDiscovrFallbackActive")
                                    // In peek mode nothing is fetched, but true is still returned
                                    // below.
                                    if (!peek) {
                                        Log.d("TEST1292", "Executing !peek block")

                                        if(!mDiscovrFallbackActive){
                                            Log.d("TEST1292", "Normal execution (no fallback)")
                                            index = General.Random(0, preloadsArray.length() - 1);
                                            audioId = preloadsArray.getString(index);
                                            Log.d("TEST1292", "Selected randomIndex: $index audioId: $audioId");
                                            Log.d("TEST1293", "getNext: Selected audioId: $audioId for bucket: $bucket");

                                            // An id counts as discovr only when discovr ids were
                                            // allowed for this cycle and the id is in the bucket's
                                            // discovr list.
                                            val isDiscovrTrack = useDiscovrTracks && mCoverContentManager.isDiscovrTrackId(preloadsJSON, bucket, audioId)
                                            Log.d("TEST1292", "shouldUseDiscovrTracks: $useDiscovrTracks isDiscovrTrack: $isDiscovrTrack")

                                            // The id is marked pending before the fetch starts.
                                            if (isDiscovrTrack) CoverContentSessionManager.markDiscovrTrackAsPending(audioId)

                                            val payload = createTopicUpdate(bucket, audioId)
                                            try {
                                                if (payload.mAudio == null) {
                                                    payload.mAudio = JSONObject()
                                                }

                                                var trace = ""
                                                if (mBucketTraces.containsKey(bucket)) {
                                                    trace = mBucketTraces[bucket] ?: ""
                                                }

                                                // The stored trace explains why the bucket's ids
                                                // were chosen; the prefix says whether a discovr or
                                                // cover id was played.
                                                val generatedTrace = if (isDiscovrTrack) "Playing discovr track $audioId because $trace" else "Playing cover content id $audioId because $trace"
                                                Log.d("TEST1292", "Generated Trace: $generatedTrace")
                                                payload.mAudio?.put("trace", generatedTrace)
                                            } catch (e: Exception) {
                                                General.Log.d("SecureAudio: Error generating trace " + e.message)
                                                Log.d("TEST1292", "Error generating trace: " + e.message)
                                                if (payload.mAudio == null) {
                                                    payload.mAudio = JSONObject()
                                                }
                                                val idSource = if (isDiscovrTrack) "discovr_audio_id array" else "audio_id array"
                                                try {
                                                    // If even the first trace fails, a simpler trace
                                                    // naming the id source is written so the payload
                                                    // still carries one.
                                                    payload.mAudio?.put("trace", "DEBUG_TRACE_ERROR: " + e.message + " | Fallback: id " + audioId + " picked from " + idSource)
                                                } catch (ignored: Exception) {
                                                }
                                            }
                                            if (isDiscovrTrack) {
                                                // Counted before each discovr fetch and reset to 0
                                                // by a non-empty result or by fallback activation.
                                                mDiscovrTrackFetchRetryCount++
                                                Log.d("TEST1292", "Calling GetDiscovrAudio for $audioId")
                                                AudioUtil.GetDiscovrAudio(payload, this)
                                            } else {
                                                Log.d("TEST1292", "Calling GetAudio for $audioId")
                                                AudioUtil.GetAudio(payload, this)
                                            }
                                        } else {
                                            Log.d("TEST1292", "mDiscovrFallbackActive is true");
                                            var tempId = "";
                                            // Tries each id once, starting at a random position,
                                            // and keeps the first one that is not a discovr
                                            // id.
                                            val startIndex = General.Random(0, preloadsArray.length() - 1)
                                            for (j in 0 until preloadsArray.length()) {
                                                // With 4 ids and a start of 2, the indices tried are
                                                // 2, 3, 0, 1.
                                                val tempIndex = (startIndex + j) % preloadsArray.length()
                                                tempId = preloadsArray.getString(tempIndex)
                                                val isDiscovrTrack = mCoverContentManager.isDiscovrTrackId(preloadsJSON, bucket, tempId)
                                                Log.d("TEST1292", "Fallback check - isDiscovrTrack: $isDiscovrTrack\t tempId: $tempId");
                                                if (!isDiscovrTrack) {
                                                    audioId = tempId
                                                    break
                                                }
                                            }
                                            Log.d("TEST1292", "Calling getAudio for bucket: $bucket\t tempAudioId: $audioId");
                                            // If every id in the bucket is a discovr id, the loop
                                            // keeps none, and GetAudio is still called with the
                                            // initial empty audioId.
                                            AudioUtil.GetAudio(createTopicUpdate(bucket, audioId), this)
                                        }
                                    }
                                    Log.d("TEST1292", "getNext(args): Returning TRUE")
                                    // Returning here skips the preload at the end, so a successful
                                    // selection never refreshes the catalogue.
                                    return true
                                }
                            }
                            ++i
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
        // Reached when no bucket had ids, when a preload was pending, or when an exception
        // occurred.
        if (allowPreload) {
            preload(mKey)
        }
        Log.d("TEST1292", "getNext(args): Returning FALSE")
        return false
    }

    /**
     * Normalises a fetched track into one JSON shape, stamps start and end times and a trace, and
     * delivers it on the main thread. A null or empty result produces onSecureAudioNext(null), and
     * nothing is delivered while no callback is set.
     */
    override fun onAudioResult(result: String?) {
        if (result != null) {
            Log.d("TEST1293", "onAudioResult received result (len=${result.length})")
        } else {
            Log.d("TEST1293", "onAudioResult received NULL result")
        }
        // Reset even when the result is empty or no callback is set.
        mNextTrackPreference = TrackPreference.ANY
        if (mSecureAudioCallback != null) {
            // All JSON processing and the callback run on the main looper, so the callback is
            // always invoked on the main thread.
            Handler(Looper.getMainLooper()).post {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        var json = JSONObject(result)
                        // Any non-empty result ends discovr fallback and clears the retry counter,
                        // even before it is known to be valid.
                        mDiscovrFallbackActive = false
                        
                        mDiscovrTrackFetchRetryCount = 0
                        
                        // A "data.track" object marks a discovr response, which is rewritten into
                        // the flat shape that cover content uses.
                        if (json.has("data") && json.getJSONObject("data").has("track")) {
                            json = transformDiscovrResponse(json)
                        } else {
                            // For cover content, secure_url becomes feed.stream_url when the feed
                            // or its stream_url is absent.
                            if (!json.has("feed")) {
                                val feed = JSONObject()
                                if (json.has("secure_url")) {
                                    feed.put("stream_url", json.getString("secure_url"))
                                }
                                json.put("feed", feed)
                            } else if (!json.getJSONObject("feed").has("stream_url") && json.has("secure_url")) {
                                json.getJSONObject("feed").put("stream_url", json.getString("secure_url"))
                            }
                            json.put("is_from_discovr", false)
                        }

                        // Throws when no stream_url was produced, for example after a failed
                        // transform returned an empty object; the catch then sends a null payload.
                        val streamUrl = json.getJSONObject("feed").getString("stream_url")
                        // Fetch metadata (track_length) for non-discovr tracks
                        if (!json.has("is_from_discovr") || !json.getBoolean("is_from_discovr")) {
                            // The thread starts after this runnable is already running on the main
                            // looper, so its posted track_length always lands after the end time
                            // below has been computed.
                            Thread {
                                var mmr: MediaMetadataRetriever? = null
                                try {
                                    mmr = MediaMetadataRetriever()
                                    mmr.setDataSource(streamUrl, java.util.HashMap())

                                    val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                    val duration = durationStr?.toLongOrNull() ?: 0L

                                    // Truncates, so 215400 ms becomes 215 seconds.
                                    val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(duration)

                                    Handler(Looper.getMainLooper()).post {
                                        try {
                                            json.put("track_length", durationSeconds)
                                        } catch (e: Exception) {
                                            Log.e("SecureAudio", "Error setting track_length: " + e.message)
                                            e.printStackTrace()
                                        }
                                    }
                                } catch (e: Exception) {
                                    Log.e("SecureAudio", "Exception in MediaMetadataRetriever: ")
                                } finally {
                                    if (mmr != null) {
                                        try {
                                            mmr.release()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }.start()
                        }

                        val payloadGenre = General.GetText(json, "track_genre")
                        // The result's track_genre is used as the bucket, so the trace lookup
                        // below only succeeds when it equals a selected bucket key.
                        val payload = createTopicUpdate(payloadGenre ?: "", General.GetText(json, "audio_id"))
                        payload.mAudio = json

                        val audioIdForTrace = General.GetText(json, "audio_id")
                        val isDiscovrTrace = json.has("is_from_discovr") && json.getBoolean("is_from_discovr")
                        val genreForTrace = General.GetText(json, "track_genre")

                        var trace = ""
                        if (mBucketTraces.containsKey(genreForTrace)) {
                            trace = mBucketTraces[genreForTrace] ?: ""
                        }

                        val idSource = if (isDiscovrTrace) "discovr_audio_id array" else "audio_id array"
                        val finalTrace = "Selected id $audioIdForTrace from $idSource. $trace"
                        General.Log.d("SecureAudio: onAudioResult trace: $finalTrace")
                        json.put("trace", finalTrace)

                        // If the start is 1000 seconds and General.GetText yields "215" for
                        // track_length, the end is 1215; with no usable length the end equals the
                        // start.
                        payload.mStartTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
                        var duration = General.GetText(payload.mAudio, "track_length")?.toIntOrNull() ?: 0
                        val startSeconds = payload.mStartTime?.toLongOrNull() ?: 0L
                        payload.mEndTime = (startSeconds + duration).toString()
                        mSecureAudioCallback?.onSecureAudioNext(payload)
                        try {
                            Log.d("TEST1293", "onAudioResult: Calling onSecureAudioNext with payload for audioId: ${General.GetText(json, "audio_id")}")
                        } catch (e: Exception) {}
                        return@post
                    }
                    // Reached for a null or empty result.
                    mSecureAudioCallback?.onSecureAudioNext(null)
                } catch (e: Exception) {
                    Log.d("TEST1293", "onAudioResult: Exception processing result: ${e.message}")
                    mSecureAudioCallback?.onSecureAudioNext(null)
                }
            }
        }
    }

    /**
     * Maps a discovr track onto the keys onAudioResult and the callback read, and returns an empty
     * object on any error.
     */
    private fun transformDiscovrResponse(discovrResponse: JSONObject): JSONObject {
        try {
            val track = discovrResponse.getJSONObject("data").getJSONObject("track")
            val transformed = JSONObject()

            // getInt throws when the id is missing or not numeric, which sends the whole transform
            // to the catch.
            transformed.put("audio_id", track.getInt("id").toString())
            transformed.put("title", if (track.has("title")) track.getString("title") else "")
            
            // Subtitle (Artist Name)
            var subtitle = ""
            // Only the first artist is used, both as subtitle and as artist name.
            if (track.has("artist_details") && track.getJSONArray("artist_details").length() > 0) {
                subtitle = track.getJSONArray("artist_details").getJSONObject(0).getString("name")
            }
            transformed.put("subtitle", subtitle)
            transformed.put("song_detail_artist_name", subtitle)
            transformed.put("song_detail_track_name", if (track.has("title")) track.getString("title") else "")
            
            // Album Name
            var albumName = ""
            // album_title wins when it is non-empty; otherwise album_name is used.
            if (track.has("album_title") && !TextUtils.isEmpty(track.getString("album_title"))) {
                albumName = track.getString("album_title")
            } else if (track.has("album_name") && !TextUtils.isEmpty(track.getString("album_name"))) {
                albumName = track.getString("album_name")
            }
            transformed.put("song_detail_album_name", albumName)

            transformed.put("album_art_url", if (track.has("album_art_url")) track.getString("album_art_url") else "")
            transformed.put("album_release_date", if (track.has("release_date")) track.getString("release_date") else "")
            transformed.put("lyrics", if (track.has("lyrics")) track.getString("lyrics") else "")

            var genre = ""
            if (track.has("genre_ids") && track.getJSONArray("genre_ids").length() > 0) {
                // genre_ids entries are objects, and the first one's name becomes track_genre.
                genre = track.getJSONArray("genre_ids").getJSONObject(0).getString("name")
            }
            transformed.put("track_genre", genre)

            var streamUrl = ""
            if (track.has("play_url") && !TextUtils.isEmpty(track.getString("play_url"))) {
                streamUrl = track.getString("play_url")
            }
            
            val feed = JSONObject()
            feed.put("stream_url", streamUrl)
            transformed.put("feed", feed)

            // Copied only when present; without it the end time in onAudioResult equals the start
            // time.
            if (track.has("track_length")) {
                 transformed.put("track_length", track.getInt("track_length"))
            }

            transformed.put("is_from_discovr", true)

            return transformed
        } catch (e: Exception) {
            General.Log.e("Error transforming discovr response: " + (if (e.message != null) e.message else e.toString()))
            // An empty object makes the feed lookup in onAudioResult throw, which delivers a null
            // payload.
            return JSONObject()
        }
    }

    /**
     * Without a network connection the id is kept and the caller gets a null payload; with one,
     * the failed id is removed from the preloads, and a discovr failure turns on fallback and
     * reselects instead of reporting.
     */
    override fun onAudioException(e: Exception?, audioIDArtistName: String?) {
        Log.d("TEST1293", "onAudioException called. Msg: ${e?.message} ID: $audioIDArtistName")
        var handled = false
        if (Network.IsNetworkAvailable()) {
            val isDiscovr = e is DiscovrAudioException
            try {
                val json = JSONObject()
                // A null id removes the key, so audioChanged then leaves the preloads unchanged.
                json.put("audio_id", audioIDArtistName)
                json.put("is_from_discovr", isDiscovr)
                audioChanged(json)
            } catch (ignored: Exception) {}

            // With the threshold at 0 and the counter never negative, this passes on the first
            // discovr failure that arrives while the network is available.
            if (isDiscovr && mDiscovrTrackFetchRetryCount >= DISCOVR_TRACK_FETCH_RETRY_COUNT) {
                mDiscovrTrackFetchRetryCount = 0
                mDiscovrFallbackActive = true
                lastFallbackReason = "discovr_api_unavailable"
                // Reselection runs with the stored buckets; the caller hears back only through a
                // later onAudioResult.
                getNext()
                handled = true
            }
        }
        // Cover failures and any failure while offline end here.
        if (!handled) {
            lastFallbackReason = "track_load_failure"
            mSecureAudioCallback?.onSecureAudioNext(null)
        }
    }

    /**
     * The per-type id callbacks are required by the interface but ignored; only the combined
     * result is used.
     */
    override fun onFormatsAudioIdsResult(result: String?) { }

    override fun onFormatsAudioIdsException(e: Exception?) { }

    override fun onStationsAudioIdsResult(result: String?) { }

    override fun onStationsAudioIdsException(e: Exception?) { }

    /**
     * The same catalogue is saved twice: the original copy and the working copy that audioChanged
     * later trims.
     */
    override fun onAllAudioIdsResult(result: String?) {
        if (result != null) {
            try {
                val resultsJSON = JSONObject(result)
                PreloadManager.getInstance().saveOriginalPreloads(resultsJSON.toString())
                PreloadManager.getInstance().savePreloads(resultsJSON.toString())
                mSecureAudioCallback?.onSecureAudioHasContent()
            } catch (e: Exception) {
                mSecureAudioCallback?.onSecureAudioLostContent()
            }
        }
        // A null result leaves the saved preloads unchanged but still ends the preload, so getNext
        // can run again.
        mPreloading = false
    }

    /**
     * Content is reported lost, but the stale preloads stay saved and remain usable by getNext.
     */
    override fun onAllAudioIdsException(e: Exception?) {
        mSecureAudioCallback?.onSecureAudioLostContent()
        mPreloading = false
    }

    /**
     * Counts discovr fetches started since the last reset.
     */
    private var mDiscovrTrackFetchRetryCount = 0

    /**
     * Builds the request payload for AudioUtil; only the bucket and audio id vary between calls,
     * and every other argument is fixed.
     */
    private fun createTopicUpdate(bucket: String?, audioId: String?): TopicUpdate {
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
            bucket,
            audioId,
            null,
            false,
            null
        )
    }

    companion object {
        private const val LIMIT_DICOVR_SONGS = false
        private const val MAX_DISCOVR_SONGS_ALLOWED = 4

        /**
         * The number of counted discovr fetches after which a discovr failure switches to
         * fallback.
         */
        private const val DISCOVR_TRACK_FETCH_RETRY_COUNT = 0

        /**
         * Prefix that marks the bucket pointing at a station.
         */
        const val FORMAT_STATION = "_STATION"

        /**
         * Returns an empty array instead of propagating any error from PreloadManager.
         */
        fun GetAllFormats(): JSONArray {
            return try {
                PreloadManager.getInstance().getFormats();
            } catch (e: Exception) {
                JSONArray()
            }
        }
    }
}
