package com.miravo.clip.audio

import android.content.Context

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.SonicAudioProcessor
import com.google.android.exoplayer2.audio.TeeAudioProcessor

/**
 * Renderers factory that tees decoded audio to the service's buffer sink when the stream asks for
 * classification; other streams get the default sink.
 */
class SampleRateRenderersFactory// Constructor
	(
     /**
      * Audio stream
      */
     private val audioStream: AudioStream,

     /**
      * The audio player service
      */
     private val service: AudioPlayerService,

     /**
      * The sample rate
      */
     private val sampleRate: Int,

     /**
	  * Application context
	  */
     context: Context
 ) : DefaultRenderersFactory(context)
{
	//--------------------------------------
	// Overrides
	//--------------------------------------

	// buildAudioSink
	override fun buildAudioSink(
		context: Context,
		enableFloatOutput: Boolean,
		enableAudioTrackPlaybackParams: Boolean,
		enableOffload: Boolean
	): AudioSink?
	{
		// Is the audio to be classified?
		if (audioStream.classify)
		{
			// Tee the audio data to the service's buffer sink for classification
			val byteCruncher = TeeAudioProcessor(service.createAudioBufferSink(
					audioStream)
			)

			// Sample rate change being performed?
			if (sampleRate != AudioPlayerService.SAMPLE_RATE_NO_CHANGE)
			{
				// Sonic sits before the tee in the chain, so the classifier receives audio already
				// converted to the new sample rate.
				val sonicProcessor = SonicAudioProcessor()
				sonicProcessor.setOutputSampleRateHz(sampleRate)

				// Return adjusted audio sink
				val nonMixingAudioSink = DefaultAudioSink.Builder()
					.setAudioProcessorChain(DefaultAudioSink.DefaultAudioProcessorChain(sonicProcessor, byteCruncher))
					.build()
				// On the classify paths the float output, playback params and offload flags are
				// not passed to the builder.
				return nonMixingAudioSink
			}

			// Return an audio sink fed through the byte cruncher only
			val cruncherAudioSink = DefaultAudioSink.Builder()
				.setAudioProcessorChain(DefaultAudioSink.DefaultAudioProcessorChain(byteCruncher))
				.build()
			return cruncherAudioSink
		}

		// Build an audio sink
		val audioSink = super.buildAudioSink(
			context,
			enableFloatOutput,
			enableAudioTrackPlaybackParams,
			enableOffload
		)

		// Return the audio sink
		return audioSink
	}
}
