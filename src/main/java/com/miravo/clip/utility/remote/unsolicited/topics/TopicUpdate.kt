/*
 * Extends the base topic with native start and end times, domain, level, a commercial-free flag,
 * an audio JSON object and a downloaded flag, on the same JSON round trip. The JSON constructor
 * parses the base fields in the superclass first, then this class's fields in a separate try
 * block, so a failure in one stage does not block the other. The companion clone turns any topic,
 * such as a reset, into an update. It fills the extra fields with defaults when the source lacks
 * them.
 */
package com.miravo.clip.utility.remote.unsolicited.topics

import org.json.JSONObject

// MARK: - TopicUpdate

class TopicUpdate: Topic {
    // MARK: Variables
    var mNativeStartTime: String? = null
    var mNativeEndTime: String? = null
    var mDomain: String? = null
    var mLevel: String? = null
    var mCommercialFree = false
    var mAudio: JSONObject? = null
    var mDownloaded = false

    // MARK: Constructor
    constructor(
        domain: String?, level: String?,
        stationCode: String?, commercialFree: Boolean,
        nativeStartTime: String?, startTime: String?,
        nativeEndTime: String?, endTime: String?, endTimeWasTrimmed: Boolean,
        key: String?, value: String?, audioId: String?, audio: JSONObject?,
        downloaded: Boolean, playlistId: String?
    ) : super(stationCode, startTime, endTime, endTimeWasTrimmed, key, value, audioId, playlistId) {
        mNativeStartTime = nativeStartTime
        mNativeEndTime = nativeEndTime
        mDomain = domain
        mLevel = level
        mCommercialFree = commercialFree
        mAudio = audio
        mDownloaded = downloaded
    }

    /**
     * The superclass has already parsed its fields by the time this body runs. As in the base, the
     * native times are optional and parsing stops at the first missing or mistyped required key.
     * For example, a missing domain leaves level, audio and both flags at their defaults.
     */
    constructor(topicUpdateJSON: JSONObject) : super(topicUpdateJSON) {
        mNativeStartTime = null
        mNativeEndTime = null
        mDomain = null
        mLevel = null
        mCommercialFree = false
        mAudio = null
        mDownloaded = false
        try {
            mNativeStartTime = if (topicUpdateJSON.has("native_start_time")) {
                topicUpdateJSON.getString("native_start_time")
            } else {
                null
            }
            mNativeEndTime = if (topicUpdateJSON.has("native_end_time")) {
                topicUpdateJSON.getString("native_end_time")
            } else {
                null
            }
            mDomain = topicUpdateJSON.getString("domain")
            mLevel = topicUpdateJSON.getString("level")
            mCommercialFree = topicUpdateJSON.getBoolean("commercial_free")
            mAudio = topicUpdateJSON.getJSONObject("audio")
            mDownloaded = topicUpdateJSON.getBoolean("downloaded")
        } catch (ignore: Exception) {
        }
    }

    // MARK: Public Static Methods
    companion object {
        /**
         * Builds a new TopicUpdate from the source's values. For a non-update source such as
         * TopicReset, domain and level become empty strings rather than null, both flags become
         * false, and the native times and audio become null. The audio object is passed by
         * reference, so the source and the copy share it.
         */
        fun clone( topic:Topic ): TopicUpdate{ //force cast to specific inherited class:
            val isTopicUpdate: Boolean = topic is TopicUpdate //is topic of type of TopicUpdate

            return TopicUpdate(
                if(isTopicUpdate){(topic as TopicUpdate).mDomain      }else{""   },
                if(isTopicUpdate){(topic as TopicUpdate).mLevel       }else{""   },
                topic.mStationCode, //inherited
                if(isTopicUpdate){(topic as TopicUpdate).mCommercialFree}else{false},
                if(isTopicUpdate){(topic as TopicUpdate).mNativeStartTime}else{null },
                topic.mStartTime, //inherited
                if(isTopicUpdate){(topic as TopicUpdate).mNativeEndTime }else{null  },
                topic.mEndTime, //inherited
                topic.mEndTimeWasTrimmed,
                topic.mKey, //inherited
                topic.mValue, //inherited
                topic.mAudioId, //inherited
                if(isTopicUpdate){(topic as TopicUpdate).mAudio}else{ null },
                if(isTopicUpdate){(topic as TopicUpdate).mDownloaded}else{false},
                topic.mPlaylistId
            )
        }
    }

    override fun toJSON(): JSONObject? {
        // Adds this class's keys to the object built by the base, with null fields dropped as in
        // the base. If the base returned null, the result stays null.
        val returnJSON: JSONObject? = super.toJSON()
        if (returnJSON != null) {
            try {
                returnJSON.put("native_start_time", mNativeStartTime)
                returnJSON.put("native_end_time", mNativeEndTime)
                returnJSON.put("domain", mDomain)
                returnJSON.put("level", mLevel)
                returnJSON.put("commercial_free", mCommercialFree)
                returnJSON.put("audio", mAudio)
                returnJSON.put("downloaded", mDownloaded)
            } catch (ignore: Exception) { }
        }
        return returnJSON
    }
}
