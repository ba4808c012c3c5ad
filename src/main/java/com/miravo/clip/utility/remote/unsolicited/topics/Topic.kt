/*
 * Holds one topic record (station code, time range, trim flag, key/value pair, audio and playlist
 * ids) and converts it to and from an org.json object under snake_case keys. Both directions
 * swallow exceptions, so bad input yields a partly filled object, not an error.
 */
package com.miravo.clip.utility.remote.unsolicited.topics

import org.json.JSONObject

// MARK: - Topic

open class Topic {
    // MARK: Variables
    var mStationCode: String?
    var mStartTime: String?
    var mEndTime: String?
    var mEndTimeWasTrimmed: Boolean = false
    var mKey: String?
    var mValue: String?
    var mAudioId: String?
    var mPlaylistId: String?

    // MARK: Constructor
    constructor(stationCode:String?, startTime:String?, endTime:String?, endTimeWasTrimmed: Boolean, key:String?, value:String?, audioId:String?, playlistId:String?){
        mStationCode = stationCode
        mStartTime = startTime
        mEndTime = endTime
        mEndTimeWasTrimmed = endTimeWasTrimmed
        mKey = key
        mValue = value
        mAudioId = audioId
        mPlaylistId = playlistId
    }
    /**
     * Fields are read in the order below. The first required key that is missing or mistyped stops
     * parsing, leaving that field and all later ones at the defaults set first.
     */
    constructor(topicJSON: JSONObject){
        mStationCode = null
        mStartTime = null
        mEndTime = null
        mEndTimeWasTrimmed = false
        mKey = null
        mValue = null
        mAudioId = null
        mPlaylistId = null

        try {
            mStationCode = topicJSON.getString("station_code")
            // Only the two time keys are optional here.
            mStartTime = if (topicJSON.has("start_time")) {topicJSON.getString("start_time")}else{null}
            mEndTime = if (topicJSON.has("end_time")) {topicJSON.getString("end_time")}else{null}
            mEndTimeWasTrimmed = topicJSON.getBoolean("end_time_was_trimmed")
            mKey = topicJSON.getString("key")
            mValue = topicJSON.getString("value")
            mAudioId = topicJSON.getString("audio_id")
            mPlaylistId = topicJSON.getString("playlist_id")
        } catch (ignore: Exception) { }
    }

    // MARK: Methods
    open fun toJSON(): JSONObject? {
        var returnJSON: JSONObject? = null
        try {
            returnJSON = JSONObject()
            // In org.json, putting a null value removes the key, so null fields are absent from
            // the output. For example, a null mKey makes a later JSON read stop at key, leaving
            // value, audio id and playlist id null.
            returnJSON.put("station_code", mStationCode)
            returnJSON.put("start_time", mStartTime)
            returnJSON.put("end_time", mEndTime)
            returnJSON.put("end_time_was_trimmed", mEndTimeWasTrimmed)
            returnJSON.put("key", mKey)
            returnJSON.put("value", mValue)
            returnJSON.put("audio_id", mAudioId)
            returnJSON.put("playlist_id", mPlaylistId)
        } catch (ignore: Exception) { }
        return returnJSON
    }
}
