package com.miravo.clip.audio

import android.text.TextUtils

import com.miravo.clip.utility.General

import org.json.JSONArray
import org.json.JSONObject

/**
 * Playback request for one stream. toJSON and the JSONObject constructor use the same keys, so an
 * instance can be stored and rebuilt.
 */
class AudioStream
{
	//----------------------------------------------
	// Public variables
	//----------------------------------------------

	// Feed code (Source of the content)
	@JvmField
	var feedCode: String? = null

	// Source of the content
	@JvmField
	var source: String? = null

	// Stream URL as received and as resolved
	@JvmField
	var origionalUrl: String? = null
	var resolvedUrl: String? = null

	// Station Graphic
	@JvmField
	var stationImageUrl: String? = null

	// Is this a talk stream?
	var talk = false

	// Should this stream be logged?
	var log = false

	// Bumpers for this audio stream(Bumpers used to introduce and close the stream)
	@JvmField
	var introBumperUrls: MutableList<String> = ArrayList()
	@JvmField
	var outroBumperUrls: MutableList<String> = ArrayList()

	// Should we skip commercials in the content?
	@JvmField
	var skipCommercials = false

	// Start of the range
	var rangeFrom = 0

	// End of the range
	var rangeThrough = 0

	// Playback speed
	var playbackSpeed = 0.0f

	// Content length
	var contentLength: String? = null

	// The content will seek to this point
	@JvmField
	var seekTo: Long = 0

	// Should the seek be silent?
	@JvmField
	var seekToSilently = false

	// Should we bypass the fade boundaries?
	@JvmField
	var skipFade = false

	// Should we duck the current audio?
	@JvmField
	var duckCurrentAudio = false

	// Should we pause the audio
	var pause = false

	// Is this audio transitory?
	var transitory = false

	// Is this on-demand audio?
	var onDemand = false

	// On-demand start position in seconds
	var onDemandStartSeconds: Long = 0

	// Should we trim the cache used to store audio streams?
	var trimCache = false

	// Should the audio be classified?
	var classify = false

	//----------------------------------------------
	// Constructor
	//----------------------------------------------

	// Constructor
	constructor(feedCode: String?, source: String?, url: String?, skipCommercials: Boolean)
	{
		// Defaults
		this.feedCode = feedCode
		this.source = source
		origionalUrl = url
		resolvedUrl = url
		// Image URL and bumper lists start empty rather than null.
		stationImageUrl = ""
		introBumperUrls = ArrayList()
		outroBumperUrls = ArrayList()
		this.skipCommercials = skipCommercials
	}

	// Constructor
	constructor(
        feedCode: String?,
        source: String?,
        url: String?,
        stationImageUrl: String?,
        talk: Boolean,
        log: Boolean,
        skipCommercials: Boolean
	)
		: this(feedCode, source, url, skipCommercials)
	{
		// Runs after the delegated constructor, so this replaces its empty image URL.
		this.stationImageUrl = stationImageUrl
		this.talk = talk
		this.log = log
	}

	// Constructor
	constructor(
        feedCode: String?,
        source: String?,
        url: String?,
        skipCommercials: Boolean,
        classify: Boolean
	)
		: this(feedCode, source, url, skipCommercials)
	{
		this.classify = classify
	}

	// Constructor
	constructor(topicJSON: JSONObject)
	{
		// Keys are read in order. A missing or mistyped key throws, which stops parsing at that
		// point. Earlier fields stay set, later ones keep their defaults, and nothing is thrown to
		// the caller.
		try
		{
			feedCode = getNullableString(topicJSON, "feed_code")
			source = getNullableString(topicJSON, "source")
			// The key spelling must match the one written by toJSON.
			origionalUrl = getNullableString(topicJSON, "origional_url")
			resolvedUrl = getNullableString(topicJSON, "resolved_url")
			stationImageUrl = getNullableString(topicJSON, "station_image_url")
			talk = topicJSON.optBoolean("talk")
			log = topicJSON.optBoolean("log")
			introBumperUrls = General.GetArrayList(topicJSON, "intro_bumper_urls").toMutableList()
			outroBumperUrls = General.GetArrayList(topicJSON, "outro_bumper_urls").toMutableList()
			rangeFrom = topicJSON.getInt("range_from")
			rangeThrough = topicJSON.getInt("range_through")
			val playbackSpeedText = topicJSON.getString("playback_speed")
			// Speed is stored as text. Non-numeric text throws here and ends parsing like a
			// missing key.
			playbackSpeed = playbackSpeedText.toFloat()

			// Is there a content length?
			if (topicJSON.has("content_length"))
			{
				// The only optional key. When it is absent, the value is an empty string, not
				// null.
				contentLength = topicJSON.getString("content_length")
			}
			else
			{
				// No content length
				contentLength = ""
			}

			seekTo = topicJSON.getLong("seek_to")
			seekToSilently = topicJSON.getBoolean("seek_to_silently")
			skipCommercials = topicJSON.getBoolean("skip_commercials")
			skipFade = topicJSON.getBoolean("skip_fade")
			duckCurrentAudio = topicJSON.getBoolean("duck_current_audio")
			pause = topicJSON.getBoolean("pause")
			transitory = topicJSON.getBoolean("transitory")
			onDemand = topicJSON.getBoolean("on_demand")
			onDemandStartSeconds = topicJSON.getLong("on_demand_start_seconds")
			trimCache = topicJSON.getBoolean("trim_cache")
			classify = topicJSON.getBoolean("classify")
		}
		catch(exception: Exception)
		{
			// Noop
		}
	}

	//----------------------------------------------
	// Public methods
	//----------------------------------------------

	// toJSON
	fun toJSON(): JSONObject?
	{
		var json: JSONObject? = null

		try
		{
			json = JSONObject()
			// put with a null value removes the key, so a null String field is left out. Reading
			// it back then restores it as null.
			json.put("feed_code", feedCode)
			json.put("source", source)
			json.put("origional_url", origionalUrl)
			json.put("resolved_url", resolvedUrl)
			json.put("station_image_url", stationImageUrl)
			json.put("talk", talk)
			json.put("log", log)
			json.put("intro_bumper_urls", JSONArray(introBumperUrls))
			json.put("outro_bumper_urls", JSONArray(outroBumperUrls))
			json.put("range_from", rangeFrom)
			json.put("range_through", rangeThrough)
			// Written as text to match the toFloat parse in the constructor.
			json.put("playback_speed", playbackSpeed.toString())

			// Is there a content length to speak of?
			if (TextUtils.isEmpty(contentLength))
			{
				// Nothing to store
				json.put("content_length", "")
			}
			else
			{
				// Store it
				json.put("content_length", contentLength)
			}

			json.put("seek_to", seekTo)
			json.put("seek_to_silently", seekToSilently)
			json.put("skip_commercials", skipCommercials)
			json.put("skip_fade", skipFade)
			json.put("duck_current_audio", duckCurrentAudio)
			json.put("pause", pause)
			json.put("transitory", transitory)
			json.put("on_demand", onDemand)
			json.put("on_demand_start_seconds", onDemandStartSeconds)
			json.put("trim_cache", trimCache)
			json.put("classify", classify)
		}
		catch(exception: Exception)
		{
			// Noop
		}

		// If a put fails partway, the partly filled object is still returned.
		return json
	}

	// toJSONString
	fun toJSONString(): String

	{
		// toJSON is nullable; on null, toString yields the text "null".
		return toJSON().toString()
	}

	// Reads a string key, giving null when the key is absent or null
	private fun getNullableString(json: JSONObject, key: String): String?
	{
		return if (json.isNull(key)) null else json.getString(key)
	}
}
