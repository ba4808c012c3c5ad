/*
 * Forwards an ExoPlayer's metadata, playback-state and error events to one callback, passing
 * itself so that a callback shared by several players can tell which player and AudioStream raised
 * the event.
 */
package com.miravo.clip.audio

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

class ExoPlayerWrapper(audioStream: AudioStream?,  player: ExoPlayer, exoPlayerWrapperCallback: IExoPlayerWrapperCallback): Player.Listener {

    var exoPlayerWrapperCallback : IExoPlayerWrapperCallback

    var player: ExoPlayer
    var audioStream: AudioStream? = null

    init {
        this.audioStream = audioStream
        this.player = player
        this.exoPlayerWrapperCallback = exoPlayerWrapperCallback
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        exoPlayerWrapperCallback.onMediaMetadataChanged(this, mediaMetadata);
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // playWhenReady is read from the player at the moment the state changes and is sent along
        // with it.
        exoPlayerWrapperCallback.onPlaybackStateChanged(this, playbackState, player.playWhenReady)
    }

    override fun onPlayerError(error: PlaybackException) {
        exoPlayerWrapperCallback.onPlayerError(this,error)
    }

    /**
     * Implemented by the wrapper's owner; each method receives the wrapper that raised the event.
     */
    interface IExoPlayerWrapperCallback{
        fun onMediaMetadataChanged(exoPlayerWrapper: ExoPlayerWrapper, mediaMetadata: MediaMetadata)
        fun onPlaybackStateChanged(exoPlayerWrapper:ExoPlayerWrapper, playbackState: Int, playWhenReady: Boolean)
        fun onPlayerError(exoPlayerWrapper: ExoPlayerWrapper, error: PlaybackException)
    }
}
