/*
 * Plays one on-demand episode through the car media session. playMusicCastEpisode reads the
 * current audio metadata from MediaSessionManager, records last-played rows in the app database,
 * starts a fresh AudioPlayerController and publishes metadata and position. The controller then
 * calls back onPlaying, onPosition, onMetadata, onStopped and onError, which save the position
 * through the episode DAO, track a skip-next offset and rebuild session metadata. Nearly every
 * path reads mediaSessionManager.mediaMetadataCurrentAudio, and getMusicCastEpisode requires it to
 * be non-null. Each database helper blocks its caller with runBlocking on IO and turns any
 * exception into false or a fallback model.
 */
package com.miravo.cfr.service.car.session

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.text.TextUtils
import com.miravo.cfr.R
import com.miravo.cfr.service.car.MediaSessionManager
import com.miravo.cfr.service.car.utility.MediaModelConverter
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_OD_EPISODE
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.clip.utility.Network
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.runBlocking

/**
 * Serves as both callback interfaces of AudioPlayerController: it is passed to the constructor and
 * to register, so one instance receives the player events and answers isPlaying/isPaused.
 */
class MusicCastSession(
    private val context: Context,
    private val mediaSessionManager: MediaSessionManager,
) : AudioPlayerController.IPlayerCallback,
   AudioPlayerController.IAudioPlayerControllerCallback {

    /**
     * Holds at most one controller. It is replaced on every play and set to null on stop, so a
     * null value means nothing here is playing.
     */
    private var audioPlayerController: AudioPlayerController? = null
    /**
     * Holds the last metadata built in onMetadata. It is pushed to the session again after a skip
     * or when the skip-next flag changes.
     */
    private var mediaMetadataCurrentState: MediaMetadataCompat? = null
    /**
     * Holds the offset in seconds of the next track reported by onMetadata. Zero means there is no
     * pending skip target; skipNextMusicCastEpisode resets it to zero after use.
     */
    private var nextTrackSeconds = 0L
    /**
     * Holds the offset last skipped to. onMetadata refuses to re-arm this same offset, so a
     * repeated nextTrack report cannot bring the skip button back.
     */
    private var lastNextTrackSeconds = 0L

    /**
     * Runs at the start of every play so that skip offsets and cached metadata from the previous
     * episode do not leak into the new one.
     */
    private fun initializePlaybackState() {
        nextTrackSeconds = 0L
        lastNextTrackSeconds = 0L
        mediaMetadataCurrentState = null
    }

    /**
     * Does nothing when there is no current audio metadata. refreshMetadata goes to the buffering
     * state and also decides whether the session metadata is rebuilt below.
     */
    fun playMusicCastEpisode(refreshMetadata: Boolean) {
        val mediaMetadataCurrent = mediaSessionManager.mediaMetadataCurrentAudio
        if (mediaMetadataCurrent != null) {
            initializePlaybackState()
            mediaSessionManager.setPlaybackStateBuffering(refreshMetadata)

            // The !! throws if the metadata has no music_cast_id string.
            val onDemandId = mediaMetadataCurrent.getString("music_cast_id")!!
            // Returns before any player is created when the show row is missing or the database
            // call fails. The episode lookup and the player are then skipped.
            if (!updateMusicCastLastPlayed(onDemandId)) return

            val onDemandEpisode = getMusicCastEpisode()
            // Also aborts when the episode row cannot be marked as last played.
            if (!updateMusicCastEpisodeLastPlayed(onDemandEpisode)) return

            val displayTitle = mediaMetadataCurrent.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE) ?: ""
            val episodeUrl = mediaMetadataCurrent.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) ?: ""
            // Here duration is a string of seconds and currentPosition is in milliseconds. With
            // duration "600" and currentPosition 300000, episodeDuration is 600000 ms,
            // episodeSeconds is 300 and episodePercentage is 50.0.
            val episodeDuration = ((onDemandEpisode.duration?.toIntOrNull() ?: 0) * 1000)
            val episodeSeconds = onDemandEpisode.currentPosition / 1000
            val episodeTotalSeconds = onDemandEpisode.duration?.toIntOrNull() ?: 0
            val episodePercentage = if (episodeTotalSeconds > 0) episodeSeconds.toDouble() / episodeTotalSeconds * 100 else 0.0
            // This scales the saved fraction onto currentDuration, the content length stored by
            // onPlaying/onPosition. At 50.0 percent and a currentDuration of 2000000, the player
            // gets 1000000 as its resume offset. An unparsable duration yields 0.
            val episodePercentageSaved = ((episodePercentage / 100) * onDemandEpisode.currentDuration).toInt()

            // Stop and release any controller still held from an earlier play of this episode.
            this.audioPlayerController?.let {
                // The field is cleared before stop. If a callback from stop reaches
                // stopMusicCastEpisode, it finds no controller to stop or report twice.
                this.audioPlayerController = null
                it.stop(episodeUrl)
                it.unregister(true)
            }
            val audioPlayerController = AudioPlayerController(this)
            audioPlayerController.register(this)
            audioPlayerController.playMusicCast(
                displayTitle,
                episodeUrl,
                episodeDuration,
                episodeSeconds,
                episodePercentageSaved,
            )
            this.audioPlayerController = audioPlayerController
            // Reports the saved start position right away, before any onPosition tick arrives.
            mediaSessionManager.updatePlaybackPosition(onDemandEpisode.currentPosition.toLong(), PLAYBACK_SPEED_1_0X)

            // Build play state to update metadata
            if (refreshMetadata) {
                // Skipped when the session is null. The duration put into the metadata is the
                // millisecond value computed above.
                mediaSessionManager.mediaSession?.let { mediaSession ->
                    mediaSession.setMetadata(
                        MediaMetadataCompat.Builder()
                            .also {
                                it.putString(
                                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                                    mediaMetadataCurrent.description?.mediaId,
                                )
                                it.putString(
                                    MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                                    mediaMetadataCurrent.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
                                )
                                it.putString(
                                    MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                                    mediaMetadataCurrent.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE),
                                )
                                it.putString(
                                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                    mediaMetadataCurrent.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                                )
                                it.putLong(
                                    MediaMetadataCompat.METADATA_KEY_DURATION,
                                    episodeDuration.toLong(),
                                )
                            }.build(),
                    )
                }
            }

            // Analytics event
            eventMusicCastEpisodePlay(
                onDemandId,
                onDemandEpisode.id,
                onDemandEpisode.currentPosition,
            )
        }
    }

    /**
     * Stops only when the metadata, its media URI and a live controller all exist, so calling it
     * twice sends a single stop event.
     */
    fun stopMusicCastEpisode() {
        val mediaMetadataCurrent = mediaSessionManager.mediaMetadataCurrentAudio
        if (mediaMetadataCurrent != null) {
            val episodeUrl = mediaMetadataCurrent.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            if (episodeUrl != null) {
                audioPlayerController?.let { audioPlayerController ->
                    audioPlayerController.stop(episodeUrl)
                    audioPlayerController.unregister(true)
                    this.audioPlayerController = null

                    // Reads the episode again after the stop so that the analytics event carries
                    // the latest stored position.
                    val onDemandEpisode = getMusicCastEpisode()
                    val onDemandId = mediaMetadataCurrent.getString("music_cast_id")!!
                    eventMusicCastEpisodeStop(
                        onDemandId,
                        onDemandEpisode.id,
                        onDemandEpisode.currentPosition,
                    )

                    // Sets the stopped state only on the path that actually stopped a controller.
                    mediaSessionManager.setPlaybackStateStopped(false)
                }
            }
        }
    }

    /**
     * Seeks forward to the offset armed by onMetadata. Nothing happens unless the current second
     * is still before that offset and the episode has a non-empty duration.
     */
    fun skipNextMusicCastEpisode() {
        val mediaMetadataCurrent = mediaSessionManager.mediaMetadataCurrentAudio
        val onDemandEpisode = getMusicCastEpisode()

        val episodeSeconds = onDemandEpisode.currentPosition / 1000
        if (episodeSeconds < nextTrackSeconds && !TextUtils.isEmpty(onDemandEpisode.duration)) {
            val episodeTotalSeconds = onDemandEpisode.duration?.toIntOrNull() ?: 0
            // Converts the target second into the same scale used by playMusicCastEpisode. With
            // nextTrackSeconds 180, a duration of "600" and a currentDuration of 2000000, the
            // player gets 600000.
            val episodePercentage = (nextTrackSeconds.toDouble() / episodeTotalSeconds * 100)
            val episodePercentageSaved = ((episodePercentage / 100) * onDemandEpisode.currentDuration).toInt()

            if (mediaMetadataCurrent != null) {
                val episodeUrl = mediaMetadataCurrent.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                if (episodeUrl != null) {
                    audioPlayerController?.seekTo(
                        nextTrackSeconds.toInt(),
                        episodePercentageSaved,
                        episodeUrl,
                    )
                }
            }

            // Remembers the offset it used and disarms it, so the same nextTrack report cannot arm
            // it again.
            lastNextTrackSeconds = nextTrackSeconds
            nextTrackSeconds = 0
            mediaSessionManager.updatePlaybackPosition(onDemandEpisode.currentPosition.toLong(), PLAYBACK_SPEED_1_0X)

            // Update playback current state
            if (mediaMetadataCurrentState != null) {
                // Pushes the metadata cached by onMetadata back to the session together with the
                // playing state. Nothing is pushed if no metadata has arrived yet.
                mediaSessionManager.mediaSession?.setMetadata(mediaMetadataCurrentState)

                mediaSessionManager.setPlaybackStatePlaying()
            }
        }
    }

    /**
     * When the controller supplies a content length, it is stored as the episode's
     * currentDuration, and the saved position is kept.
     */
    override fun onPlaying(url: String?, contentLength: String?) {
        contentLength?.let {
            getMusicCastEpisode().let {
                // contentLength must be a decimal integer, because toInt has no fallback here.
                updateMusicCastEpisodePosition(it.id, contentLength.toInt(), it.currentPosition)
            }
        }
        mediaSessionManager.setPlaybackStatePlaying()
    }

    override fun onPaused(url: String?) {
    }

    override fun onResumed(url: String?) {
    }

    /**
     * Used both when the player stops and when onPosition detects the end. Only an episode past
     * the near-complete threshold is marked finished and has its last audio cleared.
     */
    override fun onStopped(url: String?) {
        getMusicCastEpisode().let {
            if (isMusicCastEpisodeNearlyComplete(it)) {
                updateMusicCastEpisodePosition(it.id, it.currentDuration, CURRENT_POSITION_FINISHED_OD_EPISODE)
                mediaSessionManager.clearLastAudio()
            }
        }
        // Always ends by releasing the controller and sending the stop event through
        // stopMusicCastEpisode.
        stopMusicCastEpisode()
    }

    override fun onError(url: String?) {
        // Reads the metadata before onStopped runs, so the error metadata is built from the values
        // held before the stop path.
        val mediaMetadataCurrent = mediaSessionManager.mediaMetadataCurrentAudio
        onStopped(url)

        // Chooses the subtitle text by network availability. The same text is sent to analytics.
        val displayDescription = if (!Network.IsNetworkAvailable()) {
            context.getString(R.string.car_network_unavailable)
        } else {
            context.getString(R.string.car_music_cast_unavailable)
        }

        // Update playback current state with error
        mediaSessionManager.mediaSession?.let { mediaSession ->
            mediaSession.setMetadata(
                MediaMetadataCompat.Builder()
                    .also {
                        it.putString(
                            MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                            mediaMetadataCurrent?.description?.mediaId,
                        )
                        it.putString(
                            MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                            mediaMetadataCurrent?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
                        )
                        it.putString(
                            MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                            displayDescription,
                        )
                        it.putString(
                            MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                            mediaMetadataCurrent?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                        )
                    }.build(),
            )
        }

        // Analytics for an error on play
        eventMusicCastEpisodeError(displayDescription)
    }

    /**
     * Handles each metadata update from the stream: it may arm a skip-next offset, refreshes the
     * position, and rebuilds and caches the session metadata.
     */
    override fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) {
        val mediaMetadataCurrent = mediaSessionManager.mediaMetadataCurrentAudio
        val onDemandEpisode = getMusicCastEpisode()

        audioPlayerMetadata.nextTrack?.let { nextTrack ->
            onDemandEpisode.duration?.let {
                val nextTrackSeconds = nextTrack.toInt()
                val onDemandSeconds = onDemandEpisode.currentPosition / 1000
                val onDemandDurationSeconds = onDemandEpisode.duration?.toIntOrNull() ?: 0
                // Accepts a nextTrack only if it is at least one second ahead of the current
                // position and before the end. At position 120000 ms with a duration of "600", a
                // nextTrack of "180" passes and a nextTrack of "600" does not.
                if (onDemandSeconds + 1 <= nextTrackSeconds && nextTrackSeconds < onDemandDurationSeconds) {
                    // Blocks the offset that was just skipped to, so it cannot be armed again.
                    if (nextTrackSeconds.toLong() != lastNextTrackSeconds) {
                        this.nextTrackSeconds = nextTrackSeconds.toLong()
                    }
                }
            }
        }

        mediaSessionManager.updatePlaybackPosition(onDemandEpisode.currentPosition.toLong(), PLAYBACK_SPEED_1_0X)

        // Update metadata with the current title/artist/artwork
        val displayTitle = audioPlayerMetadata.title ?: mediaMetadataCurrent?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
        val displaySubtitle = audioPlayerMetadata.artist ?: mediaMetadataCurrent?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
        val duration = (onDemandEpisode.duration?.toIntOrNull() ?: 0) * 1000
        // The title and subtitle fall back to the session's current values when the stream sends
        // none. The artwork always comes from the stream, even when that value is null.
        mediaMetadataCurrentState = MediaMetadataCompat.Builder()
            .also {
                it.putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                    mediaMetadataCurrent?.description?.mediaId,
                )
                it.putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                    displayTitle,
                )
                it.putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                    displaySubtitle,
                )
                it.putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                    audioPlayerMetadata.imageUrl,
                )
                it.putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION,
                    duration.toLong(),
                )
            }.build()
        mediaSessionManager.mediaSession?.let { mediaSession ->
            mediaSession.setMetadata(mediaMetadataCurrentState)
        }
    }

    /**
     * Ignores null or zero positions. Otherwise it updates the in-memory episode model and acts on
     * it.
     */
    override fun onPosition(position: AudioPlayerController.AudioPlayerPosition?, contentLength: String?) {
        // Store playback position
        if (position != null && position.position > 0) {
            getMusicCastEpisode().apply {
                contentLength?.let {
                    // When present, contentLength overwrites the model's currentDuration before
                    // anything is saved.
                    currentDuration = contentLength.toInt()
                }
                currentPosition = position.position

                // Check if audio playback duration has ended
                if (hasMusicCastEpisodeEnded(this)) {
                    // Past the end, this goes through the finish-and-stop path. The code below
                    // still runs if the session reports that it is playing.
                    onStopped(url)
                }

                // Saves and republishes only while the session is playing, so updates that arrive
                // while paused or stopped write nothing.
                if (mediaSessionManager.getIsPlaying()) {
                    // Store audio playback position (used to resume where they left off)
                    updateMusicCastEpisodePosition(id, currentDuration, currentPosition)

                    // Update playback position state
                    mediaSessionManager.updatePlaybackPosition(currentPosition.toLong(), PLAYBACK_SPEED_1_0X)

                    // Determine if show skip next button (show only if skipping to offset > current playback position)
                    val currentSeconds = currentPosition / 1000
                    // The button is enabled only while the current second is before the armed
                    // offset. With no offset armed (0), it is always off.
                    val enableSkipNext = (currentSeconds < nextTrackSeconds)
                    // Metadata is pushed again only when the flag changes, not on every position
                    // tick.
                    if (mediaSessionManager.skipNextEnabled != enableSkipNext) {
                        mediaSessionManager.skipNextEnabled = enableSkipNext

                        // Rebuild play state
                        mediaMetadataCurrentState?.let {
                            mediaSessionManager.mediaSession?.setMetadata(mediaMetadataCurrentState)
                        }
                    }

                    // Update player state
                    mediaSessionManager.setPlaybackStatePlaying()
                }
            }
        }
    }

    override fun pause() {
    }

    override fun duck() {
    }

    override fun resume() {
    }

    override fun unduck() {
    }

    /**
     * Playing state is owned by MediaSessionManager. Paused is never reported by this class.
     */
    override fun isPlaying() = mediaSessionManager.getIsPlaying()
    override fun isPaused() = false

    /**
     * Sends the start event and starts an ExclusiveCast listening timer keyed by the show id.
     * eventMusicCastEpisodeStop and eventMusicCastEpisodeError stop that timer.
     */
    private fun eventMusicCastEpisodePlay(channelId: String, episodeId: String, currentPosition: Int) {
        EventManager.getEventModel().eventChannelAudioStart(true, channelId, episodeId, currentPosition.toString())
        TSLManager.startTimer(TSLManager.TSLAudioSource.ExclusiveCast, channelId)
    }

    private fun eventMusicCastEpisodeStop(channelId: String?, episodeId: String?, currentPosition: Int) {
        EventManager.getEventModel().eventChannelAudioStop(true, channelId, episodeId, currentPosition.toString())
        TSLManager.stopTimer()
    }

    private fun eventMusicCastEpisodeError(message: String?) {
        // Only a non-empty message becomes an app-error event with code "0". The timer is stopped
        // in either case.
        message?.takeIf { it.isNotEmpty() }?.let {
            EventManager.getEventModel().eventAppError(true, "0", message)
        }
        TSLManager.stopTimer()
    }

    /**
     * Builds a model from the current metadata, then prefers the stored row with the same id. The
     * !! requires current audio metadata to exist.
     */
    private fun getMusicCastEpisode(): ChannelODEpisodeModel {
        val metadataCurrent = mediaSessionManager.mediaMetadataCurrentAudio
        val onDemandEpisodeModel = MediaModelConverter().convertMusicCastEpisodeMetadataToModel(metadataCurrent!!)
        return getMusicCastEpisode(onDemandEpisodeModel)
    }

    private fun updateMusicCastLastPlayed(musicCastId: String): Boolean {
        try {
            // Blocks the calling thread until the lookup and the insert finish. It returns true
            // only when the show row exists, and false is returned on any exception.
            return runBlocking(IO) {
                val retrieveOnDemand = AppDatabase.getDatabase(context.applicationContext).channelOnDemandDao().maybeGetOnDemandById(musicCastId).blockingGet()
                if (retrieveOnDemand != null) {
                    AppDatabase.getDatabase(context.applicationContext).channelOnDemandDao().addOnDemandLastPlayed(retrieveOnDemand).blockingGet()
                }
                return@runBlocking retrieveOnDemand != null
            }
        } catch (ignore: Exception) {
        }
        return false
    }

    /**
     * Returns the stored episode when one is found. It falls back to the given model when the
     * lookup yields null or throws, so callers always get an object.
     */
    private fun getMusicCastEpisode(episode: ChannelODEpisodeModel): ChannelODEpisodeModel {
        try {
            runBlocking(IO) {
                return@runBlocking AppDatabase.getDatabase(context.applicationContext).channelOnDemandEpisodeDao().maybeOnDemandEpisodeById(episode.id).blockingGet()
            }?.let {
                return it
            }
        } catch (ignore: Exception) {
        }
        return episode
    }

    private fun updateMusicCastEpisodeLastPlayed(episode: ChannelODEpisodeModel): Boolean {
        try {
            // Marks the freshest copy of the episode and reports whether the DAO returned a
            // non-null result. Any exception yields false.
            val updateEpisode = getMusicCastEpisode(episode)
            runBlocking(IO) {
                return@runBlocking AppDatabase.getDatabase(context.applicationContext).channelOnDemandEpisodeDao().addOnDemandEpisodeLastPlayed(updateEpisode).blockingGet() != null
            }.let {
                return it
            }
        } catch (ignore: Exception) {
        }
        return false
    }

    private fun updateMusicCastEpisodePosition(episodeId: String?, currentDuration: Int, currentPosition: Int): Boolean {
        try {
            runBlocking(IO) {
                // True when at least one row was updated. An unknown episodeId or an exception
                // yields false.
                return@runBlocking AppDatabase.getDatabase(context.applicationContext).channelOnDemandEpisodeDao().updateOnDemandEpisodePosition(
                    episodeId,
                    currentDuration,
                    currentPosition,
                ).blockingGet() > 0
            }.let {
                return it
            }
        } catch (ignore: Exception) {
        }
        return false
    }

    /**
     * The duration string is in seconds and the position in milliseconds. With a duration of
     * "600", the episode has ended only when currentPosition is above 600000. A non-numeric
     * duration is caught and yields false.
     */
    private fun hasMusicCastEpisodeEnded(episode: ChannelODEpisodeModel): Boolean {
        try {
            episode.duration?.let {
                val duration = it.toInt() * 1000
                return (duration - episode.currentPosition) < 0
            }
        } catch (ignore: Throwable) {
        }
        return false
    }

    private fun isMusicCastEpisodeNearlyComplete(episode: ChannelODEpisodeModel): Boolean {
        try {
            episode.duration?.let {
                val durationMilliseconds = it.toInt() * 1000
                val percentThresholdFactor = 0.97f
                val secondsThresholdOfLength = 30 * 1000
                // The percentage uses one second less than the length. With a duration of "600"
                // and a position of 585000: 585000/599000 gives 97 after truncation, which is not
                // above 97. The remaining 15000 ms is below 30000, so the result is true.
                val currentPct = (episode.currentPosition.toFloat() / (durationMilliseconds - 1000) * 100).toInt()
                val remainingSeconds = durationMilliseconds - episode.currentPosition

                // Either rule alone is enough. At a position of 100000 the percentage is 16 and
                // 500000 ms remain, so the result is false.
                val hasAlmostFinished = currentPct > (percentThresholdFactor * 100) || remainingSeconds < secondsThresholdOfLength
                return hasAlmostFinished
            }
        } catch (ignore: Throwable) {
        }
        return false
    }

    companion object {
        /**
         * The single speed passed to every updatePlaybackPosition call in this class.
         */
        const val PLAYBACK_SPEED_1_0X = 1.0f
    }
}
