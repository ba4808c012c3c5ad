/*
 * Plays a music station through an AudioPlayerController and mirrors its progress into the media
 * session held by MediaSessionManager. playMusicStation records the station as last played and
 * starts the player only if the station is found in the database. Player events come back through
 * the callback overrides: onPlaying marks playback as playing, onMetadata replaces the displayed
 * details, and onStopped and onError both go through stopMusicStation. The controller field is the
 * shared state: it is set when playback starts and cleared on stop.
 */
package com.miravo.cfr.service.car.session

import android.content.Context
import android.support.v4.media.MediaMetadataCompat

import com.miravo.cfr.R
import com.miravo.cfr.service.car.MediaSessionManager
import com.miravo.cfr.service.car.metadata.MusicStationMetadata
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.clip.utility.Network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import timber.log.Timber

class MusicStationSession(
    private val context: Context,
    private val mediaSessionManager: MediaSessionManager): AudioPlayerController.IPlayerCallback, AudioPlayerController.IAudioPlayerControllerCallback {

    /**
     * Non-null only between a successful playMusicStation and the next stopMusicStation, which
     * does nothing while it is null.
     */
    private var audioPlayerController: AudioPlayerController? = null

    override fun duck() { /* Empty */ }

    /**
     * Always reports not paused; pause and resume do nothing in this class.
     */
    override fun isPaused(): Boolean {
        return false
    }

    override fun isPlaying(): Boolean {
        return mediaSessionManager.getIsPlaying()
    }

    override fun pause() { /* Empty */ }

    override fun resume() { /* Empty */ }

    override fun unduck() { /* Empty */ }

    fun playMusicStation(refresh: Boolean) {
        // With no current audio item nothing happens, not even the buffering state.
        val mediaMetadata = mediaSessionManager.getMediaMetadataCurrentAudio() ?: return

        mediaSessionManager.setPlaybackStateBuffering(refresh)

        // The station id key must be present, or this throws a NullPointerException.
        val stationId = mediaMetadata.getString(MusicStationMetadata.METADATA_KEY_MUSIC_STATION_ID)!!
        // Playback starts only if the station's broadcast row exists; otherwise the call ends
        // after the buffering state has been set.
        val channelBroadcastUpdated = updateMusicStationLastPlayed(stationId)
        if (channelBroadcastUpdated) {
            val title = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
            val url = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)

            // The session is passed to the controller as both the constructor argument and the
            // registered listener, so player events can reach the overrides below.
            val audioPlayerController = AudioPlayerController(this)
            audioPlayerController.register(this)
            audioPlayerController.playMusicStation(title, url!!)
            this.audioPlayerController = audioPlayerController

            mediaSessionManager.getMediaSession()?.also {

                val metadataBuilder = MediaMetadataCompat.Builder()
                metadataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                    mediaMetadata.description?.mediaId)
                metadataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
                // Until onMetadata arrives, the subtitle shows a connecting message, while the
                // title and art come from the selected item.
                metadataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                    context.getString(R.string.car_connecting_to_station))
                metadataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))

                it.setMetadata(metadataBuilder.build())
            }

            eventMusicStationStart(stationId)
        }
    }

    fun stopMusicStation() {
        val mediaMetadata = mediaSessionManager.getMediaMetadataCurrentAudio() ?: return

        // Without a media URI there is nothing to stop, and the controller is kept.
        val url = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) ?: return

        // Clearing the field here makes a second call do nothing, for example if onStopped follows
        // an explicit stop.
        audioPlayerController?.also {
            it.stop(url)
            it.unregister(true)
            audioPlayerController = null

            val stationId = mediaMetadata.getString(MusicStationMetadata.METADATA_KEY_MUSIC_STATION_ID)!!
            eventMusicStationStop(stationId)
            mediaSessionManager.setPlaybackStateStopped(true)
        }
    }

    private fun eventMusicStationStart(musicStationId: String) {
        EventManager.getEventModel().eventChannelAudioStart(true, null, musicStationId,  null)
        TSLManager.startTimer(TSLManager.TSLAudioSource.ExclusiveStation, musicStationId)
    }

    private fun eventMusicStationStop(musicStationId: String) {
        EventManager.getEventModel().eventChannelAudioStop(true, null, musicStationId,  null)
        TSLManager.stopTimer()
    }

    /**
     * An empty or null message sends no app-error event; for example, "" becomes null and only the
     * timer stops. Non-empty text is sent with code "0".
     */
    private fun eventMusicStationError(errorMessage: String?) {
        val errorMessageToSend = errorMessage?.let {
            if (0 < it.length) it else null
        }

        errorMessageToSend?.also {
            EventManager.getEventModel().eventAppError(true, "0", it)
        }

        TSLManager.stopTimer()
    }

    /**
     * Returns true only when the broadcast row exists, after stamping it as last played. A missing
     * row returns false and changes no state; any exception is logged, marks playback stopped and
     * returns false.
     */
    private fun updateMusicStationLastPlayed(musicStationId: String): Boolean {
        return try {
            // runBlocking blocks the calling thread until both database calls on Dispatchers.IO
            // finish, so the caller gets a plain Boolean.
            runBlocking(Dispatchers.IO) {
                val appDatabase = AppDatabase.getDatabase(context.applicationContext)
                val channelBroadcastModel = appDatabase.channelBroadcastDao().maybeGetBroadcastById(musicStationId).blockingGet()
                channelBroadcastModel?.also {
                    AppDatabase.getDatabase(context.applicationContext).channelBroadcastDao().addBroadcastLastPlayed(it).blockingGet()
                }
                channelBroadcastModel != null
            }
        } catch (e: Exception) {
            Timber.e(e)
            mediaSessionManager.setPlaybackStateStopped(true)
            false
        }
    }

    override fun onPlaying(url: String?, contentLength: String?) {
        mediaSessionManager.setPlaybackStatePlaying()
    }

    /**
     * Rebuilds the metadata from scratch: only the media id comes from the selected item, while
     * the title, subtitle and art come from the stream and replace the connecting placeholder.
     */
    override fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) {
        val mediaMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()

        mediaSessionManager.getMediaSession()?.also {
            val metadataBuilder = MediaMetadataCompat.Builder()
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                mediaMetadata?.description?.mediaId)
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                audioPlayerMetadata.title)
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                audioPlayerMetadata.artist)
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                audioPlayerMetadata.imageUrl)
            metadataBuilder.putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                0)

            it.setMetadata(metadataBuilder.build())
        }
    }

    override fun onPaused(url: String?) { /* Empty */ }

    override fun onPosition(position: AudioPlayerController.AudioPlayerPosition?, contentLength: String?) {
        Timber.d("")
    }

    override fun onResumed(url: String?) { /* Empty */ }

    override fun onStopped(url: String?) {
        stopMusicStation()
    }

    override fun onError(url: String?) {
        // Read before onStopped runs; the error metadata below reuses its id, title and art.
        val mediaMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()

        onStopped(url)

        // Separates a station fault from a lost connection: if the network is available the
        // station is reported unavailable, otherwise the network is.
        val subTitleError = if (Network.IsNetworkAvailable()) {
            context.getString(R.string.car_station_unavailable)
        } else {
            context.getString(R.string.car_network_unavailable)
        }

        mediaSessionManager.getMediaSession()?.also {
            val metadataBuilder = MediaMetadataCompat.Builder()
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                mediaMetadata?.description?.mediaId)
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                subTitleError)

            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))

            it.setMetadata(metadataBuilder.build())
        }

        // The same subtitle text is also sent as the analytics error message.
        eventMusicStationError(subTitleError)
    }
}
