package com.miravo.clip.audio

import com.miravo.clip.utility.remote.model.adapter.AudioIdsModelAdapter
import com.miravo.clip.utility.remote.model.adapter.AudioModelAdapter
import com.miravo.clip.utility.remote.model.adapter.AudioPreloadsModelAdapter
import com.miravo.clip.utility.remote.model.adapter.IAudioIdsModelCallback
import com.miravo.clip.utility.remote.model.adapter.IAudioModelCallback
import com.miravo.clip.utility.remote.model.adapter.IAudioPreloadsModelCallback
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate

import java.util.Locale

/**
 * Stateless entry points. Each call builds a fresh adapter and does not keep it, so results reach
 * the caller only through the listener.
 */
object AudioUtil
{
	//====================================================
	// Enum class -----------------
	//====================================================
	// Supported audio formats
	enum class AudioFormat
	{
		//============================================
		// Enum objects -----------------
		//============================================
		// AAC
		AAC,

		// MP3
		MP3,

		// M4A
		M4A,

		// WMA
		WMA,

		// WAV
		WAV,

		// FLAC
		FLAC;

		//============================================
		// Public methods -----------------
		//============================================
		// format
		// Return the lowercase version of this enum object.
		val format: String get()
		{
			// For example, FLAC gives "flac". None of the names contains an I, so the default
			// locale cannot change the result.
			return name.lowercase(Locale.getDefault())
		}
	}

	//====================================================
	// Public static methods -----------------
	//====================================================
	// GetAudioPreloads
	// Go get the preloads.
	fun GetAudioPreloads(key: String?, listener: IAudioPreloadsModelCallback?)
	{
		val adapter = AudioPreloadsModelAdapter(listener)
		// Bracket syntax calls the adapter's get operator with the key.
		adapter[key]
	}

	// GetAudioPreloads
	// Go get the preloads for the given genres.
	fun GetAudioPreloads(key: String?, genres: String?, listener: IAudioPreloadsModelCallback?)
	{
		val adapter = AudioPreloadsModelAdapter(listener)
		adapter[key, genres]
	}

	// GetAllAudioPreloads
	// Go get all audio identifiers.
	@JvmStatic
    fun GetAllAudioPreloads(key: String?, listener: IAudioIdsModelCallback?)
	{
		val adapter = AudioIdsModelAdapter(listener)
		adapter.getAllAudioIds(key)
	}

	// GetAllAudioPreloads
	// Go get all audio identifiers for the given buckets.
	fun GetAllAudioPreloads(key: String?, buckets: String?, listener: IAudioIdsModelCallback?)
	{
		val adapter = AudioIdsModelAdapter(listener)
		adapter.getAllAudioIds(key, buckets)
	}

	// GetAudio
	// Fetch the audio for a station code, track name and artist name.
	fun GetAudio(
		stationCode: String?,
		trackName: String?,
		artistName: String?,
		listener: IAudioModelCallback?
	)
	{
		val adapter = AudioModelAdapter(listener)
		// The first argument is true here. The topic-update overload passes false, a null track
		// name and the audio id in the fourth position.
		adapter[true, stationCode, trackName, artistName]
	}

	// GetAudio
	// Fetch the audio for the station code and audio identifier of a topic update.
	@JvmStatic
    fun GetAudio(topicUpdate: TopicUpdate, listener: IAudioModelCallback?)
	{
		val adapter = AudioModelAdapter(listener)
		adapter[false, topicUpdate.mStationCode, null, topicUpdate.mAudioId]
	}

	/**
	 * Fetch the audio of a topic update from DISCOVR.
	 * @param topicUpdate Topic update
	 * @param listener Callback interface that can be attached to handle the results of the request.
	 * (Can be null)
	 */
	@JvmStatic
    fun GetDiscovrAudio(topicUpdate: TopicUpdate, listener: IAudioModelCallback?)
	{
		// The listener may be null, as with the other calls.
		val adapter = DiscovrAudioTask(listener)

		// Execute with the audio identifier
		adapter.execute(topicUpdate.mAudioId)
	}
}
