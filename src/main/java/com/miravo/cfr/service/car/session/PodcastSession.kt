/*
 * Drives podcast episode playback for a media session: it reads the episode from the session's
 * current audio metadata and records it as last played in the app database. It then starts an
 * AudioPlayerController from the saved position less a short rewind. Transport commands update the
 * session's shown position, and they reach the player only while a controller is held and the
 * metadata has a media URI. The controller reports back through the callback overrides: onPosition
 * persists progress and republishes metadata, onStopped marks nearly finished episodes complete
 * and tears down, and onError also shows an error subtitle. The listening timer starts on play and
 * stops on stop or error.
 */
package com.miravo.cfr.service.car.session

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import com.miravo.cfr.R
import com.miravo.cfr.service.car.MediaSessionManager
import com.miravo.cfr.service.car.utility.MediaModelConverter
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_EPISODE
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.clip.utility.Network
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Implements both callback interfaces of AudioPlayerController; each controller is built with this
 * instance and registered with it, so player events land in the overrides below. All database work
 * blocks the calling thread through runBlocking while it runs on the IO dispatcher.
 */
class PodcastSession(private val context: Context, private val mediaSessionManager: MediaSessionManager) : AudioPlayerController.IPlayerCallback, AudioPlayerController.IAudioPlayerControllerCallback {
    /**
     * Times are in milliseconds; SEEK_BACK and SEEK_FORWARD match the -15 and 30 second skip
     * amounts sent to analytics.
     */
    companion object {
        // rewind applied to the saved position when playback is resumed
        private const val BUFFER_PADDING = 3000
        // seek intervals
        private const val SEEK_BACK: Long = 15000
        private const val SEEK_FORWARD: Long = 30000
    }
    // properties
    private var audioPlayerController: AudioPlayerController? = null
    /**
     * The URL the held controller was started with, kept so that the next playPodcastEpisode can
     * stop that controller by URL before replacing it.
     */
    private var audioPlayerUrl: String? = null
    // media session processors
    fun playPodcastEpisode(refreshMetadata: Boolean) {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        // Nothing happens without current metadata; refreshMetadata is only passed through to the
        // buffering state. The start sequence also depends on the podcast and episode last-played
        // writes succeeding, so a podcast that is missing from the database never starts playing.
        if (currentMetadata != null) {
            // reset playback state
            mediaSessionManager.setPlaybackStateBuffering(refreshMetadata)
            // update last played components
            val podcastId = currentMetadata.getString("podcast_id")!!
            if (this.updatePodcastLastPlayed(podcastId)) {
                // Resolves the stored episode by GUID and falls back to the model converted from
                // metadata, so currentPosition is the last saved progress when a row exists.
                val podcast = this.getPodcastEpisode()
                if (this.updateEpisodeLastPlayed(podcast)) {
                    // get metadata fields
                    val podcastEpisodeTitle = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
                    val podcastAudioUrl = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)!!
                    // build last played position (saved position less padding, not below zero)
                    var lastPosition = podcast.currentPosition - BUFFER_PADDING
                    // Example: a saved position of 120000 resumes at 117000, while a saved
                    // position of 2000 gives -1000, which is clamped to 0 so playback starts from
                    // the beginning.
                    if (lastPosition < 0) { lastPosition = 0 }
                    // stop and release any controller still held from an earlier episode
                    val previousController = this.audioPlayerController
                    val previousUrl = this.audioPlayerUrl
                    // Clearing the field first means no reference to the old controller is left
                    // while it is stopped and unregistered.
                    this.audioPlayerController = null
                    if (previousController != null) {
                        if (previousUrl != null) previousController.stop(previousUrl)
                        previousController.unregister(true)
                    }
                    // start audio player controller
                    val apController = AudioPlayerController(this)
                    apController.register(this)
                    apController.playEpisode(podcastEpisodeTitle, podcastAudioUrl, 1.0.toFloat(), lastPosition)
                    // set controller instance
                    this.audioPlayerController = apController
                    this.audioPlayerUrl = podcastAudioUrl
                    // set playback actions
                    mediaSessionManager.setSkipBackEnabled(true)
                    mediaSessionManager.setSkipForwardEnabled(true)
                    mediaSessionManager.setSkipNextEnabled(true)
                    mediaSessionManager.setSeekToEnabled(true)
                    // set position state
                    mediaSessionManager.updatePlaybackPosition(lastPosition.toLong(), 1.0.toFloat())
                    // update metadata
                    val mediaSession = mediaSessionManager.getMediaSession()
                    // Rebuilds the session metadata from the current fields but takes the duration
                    // from the resolved episode's currentDuration.
                    if (mediaSession != null) {
                        val metadata = MediaMetadataCompat.Builder()
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMetadata.description?.mediaId)
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
                        metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, podcast.currentDuration.toLong())
                        mediaSession.setMetadata(metadata.build())
                    }
                    // log start podcast event
                    this.eventPodcastEpisodePlay(podcastId, podcast.guid)
                }
            }
        }
    }

    /**
     * Does nothing unless there is current metadata with a media URI and a held controller.
     * Otherwise it stops and unregisters the controller, drops the reference, logs the stop (which
     * also stops the listening timer) and marks the session stopped. onStopped ends with this
     * call.
     */
    fun stopPodcastEpisode() {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        if (currentMetadata != null) {
            // make sure valid audio url/controller
            val podcastAudioUrl = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            if (podcastAudioUrl != null && this.audioPlayerController != null) {
                // stop episode
                this.audioPlayerController!!.stop(podcastAudioUrl)
                this.audioPlayerController!!.unregister(true)
                this.audioPlayerController = null
                // log stop podcast event
                val podcast = this.getPodcastEpisode()
                // The episode is resolved again through the database by GUID, so the logged guid
                // is the stored one when a row exists.
                this.eventPodcastEpisodeStop(currentMetadata.getString("podcast_id")!!, podcast.guid)
                // update playback state
                mediaSessionManager.setPlaybackStateStopped(false)
            }
        }
    }

    /**
     * Moves the shown position back by SEEK_BACK from the last saved position and logs the skip
     * against the position before the move. It then asks the held controller to seek back by the
     * same amount. Current metadata must be present, since it is dereferenced with a double-bang.
     */
    fun skipBackPodcastEpisode() {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        // skip podcast episode back
        val podcast = this.getPodcastEpisode()
        var lastPosition = podcast.currentPosition - SEEK_BACK
        // Example: a saved position of 10000 minus 15000 is -5000, which is clamped to 0; a saved
        // position of 60000 gives 45000.
        if (lastPosition < 0) { lastPosition = 0 }
        mediaSessionManager.updatePlaybackPosition(lastPosition, 1.0.toFloat())
        // log skip back podcast episode event
        this.eventPodcastEpisodeSkip(
            currentMetadata!!.getString("podcast_id")!!, -15,
            podcast.currentPosition, podcast.guid
        )
        // seek back podcast on player
        val podcastAudioUrl = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
        // The player seek is relative, by SEEK_BACK, so it acts on the player's own position
        // rather than on the saved one used for the shown position.
        if (podcastAudioUrl != null && this.audioPlayerController != null) {
            this.audioPlayerController!!.seekBack(SEEK_BACK, podcastAudioUrl)
        }
        // set playback state
        mediaSessionManager.setPlaybackStatePlaying()
    }

    /**
     * Mirrors skipBackPodcastEpisode in the forward direction, except that the shown position is
     * capped at the episode duration and the player seek is skipped when metadata is absent.
     */
    fun skipForwardPodcastEpisode() {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        // skip podcast episode forward
        val podcast = this.getPodcastEpisode()
        // Example: a saved position of 590000 plus 30000 is 620000, which is capped to a 600000
        // duration; a saved position of 100000 gives 130000.
        val lastPosition = (podcast.currentPosition + SEEK_FORWARD).coerceAtMost(podcast.currentDuration.toLong())
        mediaSessionManager.updatePlaybackPosition(lastPosition, 1.0.toFloat())
        // log skip forward podcast episode event
        this.eventPodcastEpisodeSkip(
            mediaSessionManager.getMediaMetadataCurrentAudio()!!.getString("podcast_id")!!, 30,
            podcast.currentPosition, podcast.guid
        )
        // seek forward podcast on player
        if (currentMetadata != null) {
            val podcastAudioUrl = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            if (podcastAudioUrl != null && this.audioPlayerController != null) {
                this.audioPlayerController!!.seekForward(SEEK_FORWARD, podcastAudioUrl)
            }
        }
        // set playback state
        mediaSessionManager.setPlaybackStatePlaying()
    }

    /**
     * Seeks the held controller to the episode's duration, which is its end, and logs a next event
     * with the saved position. Without metadata or a media URI it does nothing; without a
     * controller only the event is logged.
     */
    fun skipNextPodcastEpisode() {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        if (currentMetadata != null) {
            // make sure valid audio url
            val podcastAudioUrl = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            if (podcastAudioUrl != null) {
                // get last position
                val podcast = this.getPodcastEpisode()
                // seek to end of podcast
                if (this.audioPlayerController != null) {
                    this.audioPlayerController!!.seekTo(podcast.currentDuration, podcastAudioUrl)
                }
                // log next episode event
                val podcastId = mediaSessionManager.getMediaMetadataCurrentAudio()!!.getString("podcast_id")!!
                this.eventPodcastEpisodeNext(podcastId, podcast.currentPosition, podcast.guid)
            }
        }
    }

    /**
     * The session's shown position is updated even when there is no metadata or controller. The
     * player takes an Int position, so pos is narrowed with toInt.
     */
    fun seekToPodcastEpisode(pos: Long) {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        // seek to position on podcast
        mediaSessionManager.updatePlaybackPosition(pos, 1.0.toFloat())
        if (currentMetadata != null) {
            val podcastAudioUrl = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            if (podcastAudioUrl != null && this.audioPlayerController != null) {
                this.audioPlayerController!!.seekTo(pos.toInt(), podcastAudioUrl)
            }
        }
        // set playback state
        mediaSessionManager.setPlaybackStatePlaying()
    }

    // analytics
    private fun eventPodcastEpisodePlay(podcastId: String, episodeGuid: String) {
        // fire play event
        EventManager.eventModel.eventUserEpisodePlay(true, podcastId, episodeGuid, null)
        // start listening timer
        TSLManager.startTimer(TSLManager.TSLAudioSource.Podcast, podcastId)
    }

    /**
     * Stopping the listening timer here pairs with the timer started in eventPodcastEpisodePlay.
     */
    private fun eventPodcastEpisodeStop(podcastId: String, episodeGuid: String) {
        // fire stop event
        EventManager.eventModel.eventEpisodeAudioStop(true, false, podcastId, episodeGuid, null)
        // stop listening timer
        TSLManager.stopTimer()
    }

    /**
     * startTime is in milliseconds and is logged in whole seconds, and zero or negative values log
     * 0. Example: 45500 logs "45".
     */
    private fun eventPodcastEpisodeSkip(podcastId: String, skipTime: Int, startTime: Int, episodeGuid: String) {
        // fire skip event
        EventManager.eventModel.eventUserEpisodeSkip(
            true, skipTime.toString(),
            (if (startTime > 0) startTime / 1000 else 0).toString(), podcastId, episodeGuid, null
        )
    }

    /**
     * Uses the same conversion as the skip event: a lastPlayed of 125999 logs "125", and a
     * negative value logs "0".
     */
    private fun eventPodcastEpisodeNext(podcastId: String, lastPlayed: Int, episodeGuid: String) {
        // fire next event
        EventManager.eventModel.eventUserEpisodeNext(
            (if (lastPlayed > 0) lastPlayed / 1000 else 0).toString(),
            podcastId, episodeGuid, null
        )
    }

    /**
     * A null or empty description fires no error event, but the listening timer is stopped either
     * way.
     */
    private fun eventPodcastEpisodeError(episodeError: String?) {
        // fire error event
        if (episodeError != null && episodeError.isNotEmpty()) {
            EventManager.eventModel.eventAppError(true, "0", episodeError)
        }
        // stop listening timer
        TSLManager.stopTimer()
    }

    // utility
    private fun getPodcastEpisode(): EpisodeModel {
        // get the current media session metadata
        val metadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        // return converted episode
        return this.getEpisode(MediaModelConverter().convertPodcastEpisodeMetadataToModel(metadata!!))
    }

    /**
     * Returns true only when the podcast row exists and the last-played write runs without
     * throwing. Any exception, including one from the lookup, gives false and blocks playback in
     * playPodcastEpisode.
     */
    private fun updatePodcastLastPlayed(podcastId: String): Boolean {
        return try {
            runBlocking(Dispatchers.IO) {
                // make sure podcast exists
                val podcast = AppDatabase.getDatabase(context.applicationContext)
                    .podcastDao()
                    .maybeGetPodcastById(podcastId)
                    .blockingGet()

                if (podcast != null) {
                    AppDatabase.getDatabase(context.applicationContext)
                        .podcastDao()
                        .addPodcastLastPlayed(podcast)
                        .blockingGet()
                }

                return@runBlocking podcast != null
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Prefers the database copy of the episode, matched by GUID, so its saved position and
     * duration win over the metadata values. A missing row or any exception returns the argument
     * unchanged.
     */
    private fun getEpisode(podcastEpisode: EpisodeModel): EpisodeModel {
        try {
            runBlocking(Dispatchers.IO) {
                // get episode instance
                return@runBlocking AppDatabase.getDatabase(context.applicationContext)
                    .episodeDao()
                    .maybeGetEpisodeByGuid(podcastEpisode.guid)
                    .blockingGet()
            }.let { episode ->
                // return stored episode
                if (episode != null) return episode
            }
        } catch (e: Exception) { }
        // return original model (fallback)
        return podcastEpisode
    }

    /**
     * Writes the resolved episode as last played and reports whether the DAO returned a non-null
     * result. Exceptions give false, which stops playPodcastEpisode from starting the player.
     */
    private fun updateEpisodeLastPlayed(podcastEpisode: EpisodeModel): Boolean {
        return try {
            // get episode instance
            val episode = this.getEpisode(podcastEpisode)
            // update save state
            runBlocking(Dispatchers.IO) {
                return@runBlocking AppDatabase.getDatabase(context.applicationContext)
                    .episodeDao()
                    .addEpisodeLastPlayed(episode)
                    .blockingGet() != null
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns true when the DAO result is greater than zero; an exception is swallowed and
     * reported as false. Callers in this class ignore the result.
     */
    private fun updateEpisodePosition(
        episodeGuid: String,
        episodeDuration: Int,
        episodePosition: Int
    ): Boolean {
        try {
            // update episode position
            return runBlocking(Dispatchers.IO) {
                return@runBlocking AppDatabase.getDatabase(context.applicationContext)
                    .episodeDao()
                    .updateEpisodePosition(episodeGuid, episodeDuration, episodePosition)
                    .blockingGet() > 0
            }
        } catch (e: Exception) { }
        // return failed result
        return false
    }

    /**
     * Treats an episode as finished when it is more than 97 percent through a duration shortened
     * by one second, or when it is within 30000 ms of the end. Example: a duration of 600000 and a
     * position of 585000 give 585000/599000*100 = 97.6, truncated to 97, which fails the first
     * test, but the 15000 ms remaining passes the second.
     */
    private fun isEpisodeNearlyComplete(episode: EpisodeModel): Boolean {
        // check status of podcast
        try {
            // get current duration/position
            val currentDuration = episode.currentDuration
            val currentPosition = episode.currentPosition
            // get percent complete
            val percentComplete = ((currentPosition.toFloat() / (currentDuration - 1000)) * 100).toInt()
            // check for nearly complete
            if (percentComplete > 97 || currentDuration - currentPosition < 30000) {
                return true
            }
        } catch (e: Throwable) { }
        // return default (Not complete)
        return false
    }

    // overrides
    override fun unduck() { }

    /**
     * The ducking callbacks take no action in this session.
     */
    override fun duck() { }

    override fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) { }

    override fun onPaused(url: String?) { }

    override fun onResumed(url: String?) { }

    /**
     * Answers from the session manager's playing flag, not from the controller.
     */
    override fun isPlaying(): Boolean {
        return mediaSessionManager.getIsPlaying()
    }

    /**
     * Always reports false; the pause and resume hooks below are also empty.
     */
    override fun isPaused(): Boolean { return false }

    override fun pause() { }

    override fun resume() { }

    /**
     * Every playing report sets the session to playing; onPosition does the same on each position
     * update.
     */
    override fun onPlaying(url: String?, episodeGuid: String?) {
        // set playback state
        mediaSessionManager.setPlaybackStatePlaying()
    }

    /**
     * Each position report saves the position and duration under the metadata's
     * podcast_episode_guid, moves the session's shown position and republishes metadata with the
     * reported duration. A null position is ignored; current metadata must exist, since it is
     * dereferenced with a double-bang.
     */
    override fun onPosition(position: AudioPlayerController.AudioPlayerPosition?, episodeGuid: String?) {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        // check position progress
        if (position != null) {
            // update last position
            this.updateEpisodePosition(
                currentMetadata!!.getString("podcast_episode_guid")!!,
                position.duration,
                position.position
            )
            // update position state
            mediaSessionManager.updatePlaybackPosition(position.position.toLong(), 1.0.toFloat())
            // update metadata
            val mediaSession = mediaSessionManager.getMediaSession()
            if (mediaSession != null) {
                val metadata = MediaMetadataCompat.Builder()
                metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMetadata.description?.mediaId)
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, position.duration.toLong())
                // set playback state
                mediaSessionManager.setPlaybackStatePlaying()
                mediaSession.setMetadata(metadata.build())
            }
        }
    }

    /**
     * Resolves the episode from the database. When isEpisodeNearlyComplete holds, it saves the
     * position as CURRENT_POSITION_FINISHED_EPISODE and clears the persisted last audio. It then
     * always calls stopPodcastEpisode, which logs the stop and marks the session stopped only if a
     * controller is still held.
     */
    override fun onStopped(url: String?) {
        // get last stopped episode
        val podcast = this.getPodcastEpisode()
        // check that finished episode playback
        if (isEpisodeNearlyComplete(podcast)) {
            // mark episode as complete
            this.updateEpisodePosition(podcast.guid, podcast.currentDuration, CURRENT_POSITION_FINISHED_EPISODE)
            // remove persisted audio
            mediaSessionManager.clearLastAudio()
        }
        // finish session
        this.stopPodcastEpisode()
    }

    /**
     * Metadata is read before onStopped runs so that the error metadata can reuse its id, title
     * and art. The subtitle is replaced by the error message, and no duration is set.
     */
    override fun onError(url: String?) {
        // get current metadata
        val currentMetadata = mediaSessionManager.getMediaMetadataCurrentAudio()
        // stop playback
        this.onStopped(url)
        // get error description
        val errorDescription =
            if (!Network.IsNetworkAvailable()) {
                // The string is chosen by network availability: the network message when offline,
                // otherwise the podcast-unavailable message.
                context.getString(R.string.car_network_unavailable)
            }
            else {
                context.getString(R.string.car_podcast_unavailable)
            }
        // update session metadata
        val mediaSession = mediaSessionManager.getMediaSession()
        if (mediaSession != null) {
            val metadata = MediaMetadataCompat.Builder()
            metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMetadata?.description?.mediaId)
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentMetadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, errorDescription)
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, currentMetadata?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
            mediaSession.setMetadata(metadata.build())
        }
        // log error event
        this.eventPodcastEpisodeError(errorDescription)
    }
}
