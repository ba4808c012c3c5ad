package com.miravo.clip.audio

/**
 * Swaps the wrapper's player for a new one at the given sample rate, stopping and releasing the
 * old player before starting the new one.
 */
class PlayerRestartRunnable// Constructor
	(
    /**
	 * ExoPlayer wrapper
	 */
    private val exoPlayerWrapper: ExoPlayerWrapper,

    /**
	 * The audio player service
	 */
    private val service: AudioPlayerService,

    /**
	 * Audio stream
	 */
    private val audioStream: AudioStream,

    /**
	 * The sample rate
	 */
    private val sampleRate: Int
) : Runnable
{
	//--------------------------------------
	// Runnable implementation
	//--------------------------------------

	// run
	override fun run()
	{
		// Kill the existing player
		exoPlayerWrapper.player.stop()
		exoPlayerWrapper.player.release()

		// Restart the ExoPlayer with the given sample rate
		service.startExoPlayer(audioStream, sampleRate)
	}
}
