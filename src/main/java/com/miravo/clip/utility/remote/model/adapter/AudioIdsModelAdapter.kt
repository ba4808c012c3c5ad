/*
 * Fetches audio ids for formats, stations or both, filters them and hands them to the listener.
 * Every request ends in an AudioIdsTask on AsyncTask's shared thread pool with this adapter as its
 * callback, so answers come back through onAudioIdsResult or onAudioIdsException. mQueryType picks
 * the listener method. For ALL, the formats request runs first, its result is stored, and only
 * then is the stations request chained, so one combined reply follows both answers.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask
import android.text.TextUtils

import com.miravo.clip.utility.remote.model.task.AudioIdsTask

import org.json.JSONArray
import org.json.JSONObject

class AudioIdsModelAdapter constructor(private val mListener: IAudioIdsModelCallback?) : IAudioIdsModel, IAudioIdsAdapterModelCallback {

    /**
     * Saved by getAllAudioIds so the stations request, sent only after the formats result arrives,
     * reuses the same key and bucket filter.
     */
    private var mKey: String? = null
    private var mBuckets: String? = null
    /**
     * Routes each result and exception; while NONE, onAudioIdsResult and onAudioIdsException
     * forward nothing.
     */
    private var mQueryType = QueryType.NONE
    /**
     * Null means the formats leg of an ALL query is still pending; once set, the next ALL result
     * is taken as the stations leg.
     */
    private var mAllFormats: JSONArray? = null
    private var mAllStations: JSONArray? = null

    override fun getAllAudioIds(key: String?) {
        mQueryType = QueryType.ALL
        mKey = key
        getFormatsAudioIds(key)
    }

    override fun getAllAudioIds(key: String?, buckets: String?) {
        mQueryType = QueryType.ALL
        if (TextUtils.isEmpty(buckets)) {
            mKey = key
            getFormatsAudioIds(key)
        } else {
            mKey = key
            mBuckets = buckets
            getFormatsAudioIds(key, buckets)
        }
    }

    override fun getFormatsAudioIds(key: String?) {
        // Only NONE is replaced, so the formats request that getAllAudioIds starts keeps the ALL
        // type, as does the stations request chained later.
        mQueryType = if (mQueryType == QueryType.NONE) QueryType.FORMAT else mQueryType
        // Every request hands the task four parameters: the constant, a URL template, the key and
        // a second value, here an empty string.
        AudioIdsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR, FORMATS_AUDIO_IDS_URL, key ?: "", "")
    }

    override fun getFormatsAudioIds(key: String?, formats: String?) {
        mQueryType = if (mQueryType == QueryType.NONE) QueryType.FORMAT else mQueryType
        AudioIdsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR,
                FORMATS_AUDIO_IDS_URL_BUCKETS, key ?: "", formats ?: "")
    }

    override fun getStationsAudioIds(key: String?) {
        mQueryType = if (mQueryType == QueryType.NONE) QueryType.STATION else mQueryType
        AudioIdsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR, STATIONS_AUDIO_IDS_URL, key ?: "", "")
    }

    override fun getStationsAudioIds(key: String?, stations: String?) {
        mQueryType = if (mQueryType == QueryType.NONE) QueryType.STATION else mQueryType
        AudioIdsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR,
                STATIONS_AUDIO_IDS_URL_BUCKETS, key ?: "", stations ?: "")
    }

    // Keeps only the formats that have audio ids or discovr audio ids; returns the input unchanged if it can't be parsed
    private fun filterFormats(formats: String): String {
        return try {
            val formatsArray = JSONObject(formats).getJSONArray("formats")
            val filteredArray = JSONArray()
            for (i in 0 until formatsArray.length()) {
                val format = formatsArray.getJSONObject(i)
                // A format is kept when either list is non-empty, e.g. audio_ids [1] is kept,
                // audio_ids [] alone is dropped and discovr_audio_ids [2] alone is kept.
                val hasAudioIds = format.has("audio_ids") && format.getJSONArray("audio_ids").length() > 0
                val hasDiscovrAudioIds = format.has("discovr_audio_ids") && format.getJSONArray("discovr_audio_ids").length() > 0
                if (hasAudioIds || hasDiscovrAudioIds) {
                    filteredArray.put(format)
                }
            }
            // The rebuilt object holds only the formats key; any other top-level fields of the
            // response are dropped, and the same holds for stations below.
            JSONObject().put("formats", filteredArray).toString()
        } catch (e: Exception) {
            formats
        }
    }

    // Keeps only the stations that have audio ids or discovr audio ids; returns the input unchanged if it can't be parsed
    private fun filterStations(stations: String): String {
        return try {
            val stationsArray = JSONObject(stations).getJSONArray("stations")
            val filteredArray = JSONArray()
            for (i in 0 until stationsArray.length()) {
                val station = stationsArray.getJSONObject(i)
                val hasAudioIds = station.has("audio_ids") && station.getJSONArray("audio_ids").length() > 0
                val hasDiscovrAudioIds = station.has("discovr_audio_ids") && station.getJSONArray("discovr_audio_ids").length() > 0
                if (hasAudioIds || hasDiscovrAudioIds) {
                    filteredArray.put(station)
                }
            }
            JSONObject().put("stations", filteredArray).toString()
        } catch (e: Exception) {
            stations
        }
    }

    override fun onAudioIdsResult(result: String?) {
        try {
            // With no listener nothing is stored or forwarded, so in ALL mode the stations request
            // is never sent.
            if (null != mListener) {
                if (mQueryType == QueryType.ALL) {
                    // First ALL leg; if filterFormats returned unparseable text unchanged, the
                    // JSONObject constructor throws and the stations request is not sent.
                    if (null == mAllFormats) {
                        if (null == result) mAllFormats = JSONArray()
                        else mAllFormats = JSONObject(filterFormats(result)).getJSONArray("formats")
                        // A null key is passed on as is; the station request substitutes an empty
                        // string for it.
                        if (TextUtils.isEmpty(mBuckets)) getStationsAudioIds(mKey)
                        else getStationsAudioIds(mKey, mBuckets)
                    } else if (null == mAllStations) {
                        // Second ALL leg: a null result becomes an empty stations list, as a null
                        // first result became an empty formats list.
                        if (null == result) mAllStations = JSONArray()
                        else mAllStations = JSONObject(filterStations(result)).getJSONArray("stations")
                        // Sends one object such as {"formats":[f1],"stations":[s1,s2]}, only after
                        // both arrays are filled.
                        mListener.onAllAudioIdsResult(JSONObject().put("formats", mAllFormats).
                                put("stations", mAllStations).toString())
                    }
                } else if (mQueryType == QueryType.FORMAT) {
                    // A null result is forwarded as null; otherwise the filtered JSON, which is
                    // the raw text if filtering could not parse it.
                    if (null == result) mListener.onFormatsAudioIdsResult(result)
                    else mListener.onFormatsAudioIdsResult(filterFormats(result))
                } else if (mQueryType == QueryType.STATION) {
                    if (null == result) mListener.onStationsAudioIdsResult(result)
                    else mListener.onStationsAudioIdsResult(filterStations(result))
                }
            }
        } catch (e: Exception) {
            // Unparseable results are reported as exceptions
            onAudioIdsException(e)
        }
    }

    override fun onAudioIdsException(e: Exception?) {
        if (null != mListener) {
            // Routing follows mQueryType, so a failure in either ALL leg reaches
            // onAllAudioIdsException; exceptions thrown by the listener's own result methods also
            // arrive here.
            when (mQueryType) {
                QueryType.ALL -> {
                    mListener.onAllAudioIdsException(e)
                }
                QueryType.FORMAT -> {
                    // Only the FORMAT branch drops a null exception; ALL and STATION forward null
                    // as is.
                    if (null != e) mListener.onFormatsAudioIdsException(e)
                }
                QueryType.STATION -> {
                    mListener.onStationsAudioIdsException(e)
                }
                else -> { }
            }
        }
    }

    /**
     * NONE until the first request on this adapter; FORMAT and STATION send single filtered
     * results, ALL the combined one.
     */
    private enum class QueryType {
        NONE, ALL, FORMAT, STATION
    }

    companion object {
        private const val STATUS_USING_PARALLEL_EXECUTOR = "0"
        /**
         * URL and ENVT_PARAM are public; the four templates below are built from them once, when
         * the companion object initialises.
         */
        val URL = "https://api.audio-service.example"
        val ENVT_PARAM = ""
        private val STATIONS_AUDIO_IDS_URL = URL + "/stations/audio_ids?audios_key=%s&key=%s" + ENVT_PARAM
        private val STATIONS_AUDIO_IDS_URL_BUCKETS = URL + "/stations/audio_ids?audios_key=%s&buckets=%s&key=%s" + ENVT_PARAM
        private val FORMATS_AUDIO_IDS_URL = URL + "/stations/format_audio_ids?audios_key=%s&key=%s" + ENVT_PARAM
        private val FORMATS_AUDIO_IDS_URL_BUCKETS = URL + "/stations/format_audio_ids?audios_key=%s&buckets=%s&key=%s" + ENVT_PARAM
    }
}
