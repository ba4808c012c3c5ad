/*
 * Starts loading a stream. It refreshes the feed's prediction model, loads the feed's artist and
 * short-cast audio, and registers a new analyzer wrapper whose load it starts. It then arms a
 * fallback timeout and records the stream, the wrapper and the full-song flag as pending.
 */
package com.miravo.clip.audio

import com.miravo.clip.audio.AudioCoordinator.StreamAnalyzerWrapper
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.mfcc.network.ModelType
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences

internal fun AudioCoordinator.loadStreamBody(stream: AudioStream, playFullSong: Boolean)
{
    val skipTalk = Preferences.GetSkipTalkGlobally()
    // A null preference counts as off and picks the ternary model; a null feed code is passed as
    // an empty string.
    PredictiveModelManager.refresh(if (skipTalk==true) ModelType.BINARY_MODEL else ModelType.TERNARY_MODEL, stream.feedCode ?: "")

    loadDiscoverArtistAudio(stream.feedCode ?: "")
    loadShortCastAudio(stream.feedCode ?: "")

    val streamAnalyzerWrapper = StreamAnalyzerWrapper(StreamAnalyzer(), stream)
    mStreamAnalyzerWrappers.add(streamAnalyzerWrapper)

    // Cleared before loading so that availability left from an earlier stream cannot cancel this
    // load's timeout.
    mIsRadioAvailable = false
    streamAnalyzerWrapper.streamAnalyzer.load(stream, mStationBumpers, mSubscribed, mCar, this)

    // If the station has not become available in time, fall back to the next content.
    mLoadTimeoutRunnable = Runnable {
        mLoadTimeoutRunnable = null
        if (!mIsRadioAvailable && !mStationOffline) {
            General.Log.d("AudioCoordinator: station load timeout — starting fallback content.")
            playNext()
        }
    }
    mainHandler.postDelayed(mLoadTimeoutRunnable!!, LOAD_TIMEOUT_MS)

    // Remember the stream that is being loaded.
    mPendingAudioStream = stream
    mPendingStreamWrapper = streamAnalyzerWrapper
    mPendingPlayFullSong = playFullSong
}
