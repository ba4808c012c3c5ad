package com.miravo.clip.audio

import org.json.JSONArray
import org.json.JSONObject

/**
 * Selects audio IDs for cover content from preload JSON.
 * Prefers Discovr tracks that were not played recently and falls back to the general `audio_ids`.
 */
class CoverContentManager {
    
    // Discovr tracks are always preferred
    fun shouldUseDiscovrTracks(): Boolean {
        return true
    }

    /**
     * Determines which array of audio IDs should be used based on whether Discovr should be prioritized.
     * If Discovr is preferred and available, the tracks not played recently are returned.
     */
    @JvmOverloads
    fun selectAudioIdsArray(
        preload: JSONObject,
        shouldUseDiscovr: Boolean,
        traceBuilder: StringBuilder? = null
    ): JSONArray {
        if (shouldUseDiscovr && preload.has("discovr_audio_ids")) {
            val discovrArray = preload.getJSONArray("discovr_audio_ids")
            if (discovrArray.length() > 0) {
                val filtered = JSONArray()
                for (i in 0 until discovrArray.length()) {
                    // Each ID is read as an int and compared by its decimal string, and recently
                    // played tracks are dropped, so a non-int entry throws to the caller.
                    if (!CoverContentSessionManager.wasDiscovrTrackPlayedRecently(discovrArray.getInt(i).toString())) {
                        filtered.put(discovrArray.getInt(i))
                    }
                }
                if (filtered.length() > 0) {
                    traceBuilder?.append("it fits the condition.. repeat the tracks after MINUTES_BEFORE_REPEAT. ")
                    return filtered
                }
                traceBuilder?.append("all the discovr tracks have been consumed. ")
                // Every Discovr track was played recently, so fall back to the general list, or to
                // an empty array when `audio_ids` is absent.
                return if (preload.has("audio_ids")) preload.getJSONArray("audio_ids") else JSONArray()
            } else {
                traceBuilder?.append("no discovr tracks available. ")
                return if (preload.has("audio_ids")) preload.getJSONArray("audio_ids") else JSONArray()
            }
        } else {
            if (!shouldUseDiscovr) traceBuilder?.append("Discovr disabled. ")
            else if (!preload.has("discovr_audio_ids")) traceBuilder?.append("No discovr_audio_ids field. ")
            
            return if (preload.has("audio_ids")) {
                preload.getJSONArray("audio_ids")
            } else {
                traceBuilder?.append("No audio_ids found. ")
                JSONArray()
            }
        }
    }

    /**
     * Determines whether a given audio ID exists within the `discovr_audio_ids` array of a specific format or station.
     */
    fun isDiscovrTrackId(preloadsJSON: JSONObject, bucket: String, audioId: String): Boolean {
        try {
            // A missing `formats` or `stations` key acts as an empty list, so only the other one
            // is searched.
            val foundFormats = if (preloadsJSON.has("formats")) preloadsJSON.getJSONArray("formats") else JSONArray()
            val foundStations = if (preloadsJSON.has("stations")) preloadsJSON.getJSONArray("stations") else JSONArray()
            
            for (f in 0 until foundFormats.length()) {
                val format = foundFormats.getJSONObject(f)
                if (format.has("id") && format.getString("id") == bucket) {
                    if (format.has("discovr_audio_ids")) {
                        val ids = format.getJSONArray("discovr_audio_ids")
                        for (i in 0 until ids.length()) {
                            if (ids.getInt(i).toString() == audioId) return true
                        }
                    }
                    // Only the first format whose id equals `bucket` is checked, and stations are
                    // still searched afterwards.
                    break
                }
            }
            
            for (s in 0 until foundStations.length()) {
                val station = foundStations.getJSONObject(s)
                if (station.has("id") && station.getString("id") == bucket) {
                    if (station.has("discovr_audio_ids")) {
                        val ids = station.getJSONArray("discovr_audio_ids")
                        for (i in 0 until ids.length()) {
                            if (ids.getInt(i).toString() == audioId) return true
                        }
                    }
                    break
                }
            }
        } catch (e: Exception) {}
        return false
    }

    /**
     * Iterates through the cached `preloadsJSON` and removes a specified `audioId` so it is not repeated.
     */
    fun removePlayedTrack(preloadsJSON: JSONObject, audioId: String, isDiscovrTrack: Boolean) {
        if (isDiscovrTrack) {
            return // Discovr tracks are not removed from the preloads
        }
        try {
            // Every top-level value must be an array of objects, and one that is not throws and
            // silently stops the whole removal.
            for (key in preloadsJSON.keys()) {
                val arr = preloadsJSON.getJSONArray(key)
                for (i in 0 until arr.length()) {
                    val preload = arr.getJSONObject(i)
                    if (preload.has("audio_ids")) {
                        val audioIdsArray = preload.getJSONArray("audio_ids")
                        for (j in 0 until audioIdsArray.length()) {
                            // Here IDs are compared as strings, while the Discovr lookups compare
                            // int values.
                            if (audioIdsArray.getString(j) == audioId) {
                                // This edits `preloadsJSON` in place and removes only the first
                                // match across all arrays, so later duplicates stay.
                                audioIdsArray.remove(j)
                                return
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Checks whether a preload object contains any playable audio IDs.
     */
    fun hasAvailableTracks(preload: JSONObject): Boolean {
        val arr = if (preload.has("audio_ids")) preload.getJSONArray("audio_ids") else JSONArray()
        val discArr = if (preload.has("discovr_audio_ids")) preload.getJSONArray("discovr_audio_ids") else JSONArray()
        // This is true even if every Discovr track was played recently, because the recent-play
        // filter is not applied here.
        return arr.length() > 0 || discArr.length() > 0
    }
}
