/*
 * Plays one on-demand episode through an AudioPlayerController and keeps the episode's progress in
 * the Room database while it plays. playMusicCastEpisode first merges the stored channel and
 * episode rows into the passed-in models and records them as last played, then starts the
 * controller on the main thread. The controller reports back through the callback overrides, which
 * update the in-memory episode, write its position asynchronously and forward a
 * PlayerMusicCastState to the listener. Next-track seconds learned from stream metadata are kept
 * between calls so skipNextMusicCastEpisode can seek to them.
 */
package com.miravo.cfr.newUI.player.session

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.miravo.cfr.newUI.player.state.PlayerMusicCastState
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.AudioPlayerController.AudioPlayerMetadata
import com.miravo.cfr.utility.AudioPlayerController.AudioPlayerPosition
import com.miravo.cfr.utility.AudioPlayerController.IAudioPlayerControllerCallback
import com.miravo.cfr.utility.AudioPlayerController.IPlayerCallback
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_OD_EPISODE
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.clip.utility.Network
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * ## Player Music Cast
 *
 * Plays a music cast episode for the player and stores its playback state in the database.
 */
class PlayerMusicCastSession(
    private var context: Context,
    private val musicCast: ChannelOnDemandModel,
    private val musicCastEpisode: ChannelODEpisodeModel,
    private val listener: Listener
) : IPlayerCallback, IAudioPlayerControllerCallback {
    /**
     * Non-null only between startPlayback and a stop that finds a URL; the pause, resume, skip and
     * notification calls do nothing while it is null.
     */
    private var audioPlayerController : AudioPlayerController? = null
    private var playDisposable: Disposable? = null
    private var positionDisposable: Disposable? = null

    /**
     * Start of the next track in seconds, taken from stream metadata; 0 means none is known, so a
     * skip does nothing.
     */
    private var nextTrackSeconds: Long = 0

    /**
     * Last track start that was skipped to; onMetadata will not re-arm the same value, so repeated
     * metadata cannot trigger a second skip to the same point.
     */
    private var lastNextTrackSeconds: Long = 0

    interface Listener {
        fun onMusicCastStateChanged(state: PlayerMusicCastState)
    }

    /**
     * Resets the track state so a new play never inherits a skip target from an earlier run.
     */
    private fun initializePlaybackState() {
        nextTrackSeconds = 0
        lastNextTrackSeconds = 0
    }

    // region Audio Controller
    // ------------------------------------------------------------------------

    /**
     * Plays the music cast episode.
     */
    fun playMusicCastEpisode()
    {
        initializePlaybackState()

        // Disposing any earlier chain keeps two lookups from each starting a controller.
        playDisposable?.dispose()

        val db = AppDatabase.getDatabase(context.applicationContext)

        // The io scheduler applies to the whole upstream chain, so all DAO calls run off the main
        // thread; an absent row falls back to the passed-in model.
        playDisposable = db.channelOnDemandDao().maybeGetOnDemandById(musicCast.channelId)
            .defaultIfEmpty(musicCast)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Copies stored fields into the model so the last-played write updates the
                // existing row instead of losing its key and bookmark.
                musicCast.dbKey = it.dbKey
                musicCast.bookmarked = it.bookmarked
                db.channelOnDemandDao().addOnDemandLastPlayed(musicCast)
            }
            .flatMap {
                // The previous step yields the channel's key, which is stored back on the model.
                musicCast.dbKey = it
                db.channelOnDemandEpisodeDao().maybeOnDemandEpisodeById(musicCastEpisode.id)
                    .defaultIfEmpty(musicCastEpisode)
            }
            .flatMap {
                // Restores saved progress, so startPlayback resumes where the episode was left.
                musicCastEpisode.dbKey = it.dbKey
                musicCastEpisode.currentDuration = it.currentDuration
                musicCastEpisode.currentPosition = it.currentPosition
                musicCastEpisode.bookmarked = it.bookmarked
                db.channelOnDemandEpisodeDao().addOnDemandEpisodeLastPlayed(musicCastEpisode)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                musicCastEpisode.dbKey = it
                startPlayback()
            },{
                // A database failure still starts playback, using whatever fields were merged
                // before the failing step.
                startPlayback()
            })
    }

    private fun startPlayback()
    {
        // Nothing plays when the episode has no URL. Example: duration "600", currentPosition
        // 120000 ms, currentDuration 5000000 give contentLength 600000, start 120 s and scaled
        // offset (120/600)*5000000 = 1000000.
        musicCastEpisode.url?.let { url ->
            val contentLength = musicCastEpisode.duration?.toIntOrNull()?.times(1000) ?: 0
            val currentPosition = musicCastEpisode.currentPosition / 1000
            val currentDuration = musicCastEpisode.duration?.toIntOrNull()?.let {
                // A zero or unparsable duration yields offset 0 instead of dividing by zero.
                if(it > 0){ it } else null
            }?.let {
                ((currentPosition.toDouble() / it) * musicCastEpisode.currentDuration).toInt()
            } ?: 0

            // The session is both the player callback and the controller callback, so all playback
            // events come back to the overrides below.
            audioPlayerController = AudioPlayerController(this).also {
                it.register(this)
                it.playMusicCast(source(),
                    url,
                    contentLength,
                    currentPosition,
                    currentDuration)
            }
            // Reports the start position in milliseconds, before it is converted to seconds.
            eventMusicCastEpisodePlay(musicCast.channelId, musicCastEpisode.id, musicCastEpisode.currentPosition)
        }
    }

    /**
     * Stops the music cast episode.
     */
    fun stopMusicCastEpisode()
    {
        // Cancels pending database work before the controller is released.
        playDisposable?.dispose()
        playDisposable = null

        positionDisposable?.dispose()
        positionDisposable = null

        // Stop and unregister the audio player controller.
        audioPlayerController?.let {
            // The controller is stopped, released and the stop event sent only when the episode
            // has a URL.
            musicCastEpisode.url?.let { url ->
                it.stop(url)
                it.unregister(true)
                audioPlayerController = null

                eventMusicCastEpisodeStop()
            }
        }
    }

    /**
     * Pauses the music cast episode.
     */
    fun pauseMusicCastEpisode()
    {
        audioPlayerController?.let {
            musicCastEpisode.url?.let { url ->
                it.pause(url)

                // The timer is stopped and started again alongside pause and resume.
                TSLManager.stopTimer()
            }
        }
    }

    /**
     * Resumes the music cast episode.
     */
    fun resumeMusicCastEpisode()
    {
        audioPlayerController?.let {
            musicCastEpisode.url?.let { url ->
                it.resume(url)

                TSLManager.startTimer(TSLManager.TSLAudioSource.ExclusiveCast, musicCast.channelId)
            }
        }
    }

    /**
     * Skip to the next track in the music cast episode.
     * The next track is skipped using any metadata time information
     * supplied in the music cast episode audio stream.
     */
    fun skipNextMusicCastEpisode() {
        // Seeks only when a target ahead of the current second is known and a duration string
        // exists. Example: target 180, duration "600", currentDuration 5000000 give percent 30 and
        // offset 1500000.
        musicCastEpisode.let {
            it.url?.let { url ->
                if (it.currentPosition / 1000 < nextTrackSeconds && !TextUtils.isEmpty(it.duration)) {

                    val durationInSeconds = it.duration?.toIntOrNull() ?: 0
                    val percent = (nextTrackSeconds.toDouble() / durationInSeconds.toDouble()) * 100.0
                    val currentDuration = ((percent / 100.0) * it.currentDuration).toInt()

                    audioPlayerController?.seekTo(nextTrackSeconds.toInt(), currentDuration, url)

                    // Remembering the target and clearing it means the button works once per track
                    // until new metadata arrives.
                    lastNextTrackSeconds = nextTrackSeconds
                    nextTrackSeconds = 0
                }
            }
        }
    }

    /**
     * Show the music cast episode audio player notification.
     * @param activity parent activity for the notification intent.
     * @param audio metadata to supply to the notification to display.
     */
    fun showMusicCastNotification(activity : Activity, audio : JSONObject)
    {
        // Passes the metadata to the controller as a JSON string; nothing happens before playback
        // starts.
        audioPlayerController?.showNotification(activity, audio.toString())
    }

    // endregion

    // region - View Data
    // ------------------------------------------------------------------------

    /**
     * The music cast being played.
     */
    fun musicCast() : ChannelOnDemandModel {
        return musicCast
    }

    /**
     * The music cast episode being played.
     */
    fun musicCastEpisode() : ChannelODEpisodeModel {
        return musicCastEpisode
    }

    /**
     * Position in seconds of the next track, or 0 when none is known.
     */
    fun nextTrackSeconds() : Long {
        return nextTrackSeconds
    }

    /**
     * Formatted source name for the audio player for the music cast episode.
     */
    fun source() : String {
        // Formats the subtitle; the result labels the stream in startPlayback.
        return UtilityHelper.stringFormatter(musicCastEpisode.subtitle, true).toString()
    }

    /**
     * URL name for the audio player for the music cast episode.
     */
    fun url() : String? {
        return musicCastEpisode.url
    }

    // endregion

    // region - Events
    // ------------------------------------------------------------------------

    private fun eventMusicCastEpisodePlay(
        channelId: String,
        episodeId: String,
        currentPosition: Int
    )
    {
        // The position is sent in milliseconds as a string.
        EventManager.eventModel.eventChannelAudioStart(channelId, episodeId, currentPosition.toString())

        TSLManager.startTimer(TSLManager.TSLAudioSource.ExclusiveCast, channelId)
    }

    private fun eventMusicCastEpisodeStop()
    {
        EventManager.eventModel.eventChannelAudioStop(musicCast.channelId, musicCastEpisode.id, musicCastEpisode.currentPosition.toString())

        TSLManager.stopTimer()
    }

    private fun eventMusicCastEpisodeError(message: String?)
    {
        // Only a non-null, non-empty message is logged, but the timer stops in every case.
        message?.let {
            it.ifEmpty { null }?.let {
                EventManager.eventModel.eventAppError("0", it)
            }
        }
        TSLManager.stopTimer()
    }

    // endregion

    // region - Database
    // ------------------------------------------------------------------------

    private fun updateMusicCastEpisodePosition(
        id: String,
        duration: Int,
        position: Int
    ) {
        // Each write cancels the previous one, so only the newest position is guaranteed to be
        // attempted.
        positionDisposable?.dispose()

        // Save music cast episode info to database.
        val db = AppDatabase.getDatabase(context.applicationContext)

        // Write results and errors are both ignored; playback does not depend on them.
        positionDisposable = db.channelOnDemandEpisodeDao().updateOnDemandEpisodePosition(id, duration, position)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // DO NOTHING
            },{
                // DO NOTHING
            })
    }

    /**
     * True once the position in ms passes duration*1000; unparsable or missing durations count as
     * not ended.
     */
    private fun hasMusicCastEpisodeEnded(): Boolean = try {
        musicCastEpisode.duration?.toInt()?.times(1000)?.minus(musicCastEpisode.currentPosition)?.let { it < 0 } ?: false
    } catch (e: Throwable) {
        false
    }

    /**
     * Example: duration "600" and position 585000 give remaining 15000, under 30000, so true even
     * though percent is 585000/599000*100 = 97, not above 97.
     */
    private fun isMusicCastEpisodeNearlyComplete(): Boolean = try {
        musicCastEpisode.duration?.let { song_time ->
            val song_duration = song_time.toInt() * 1000
            val song_position = musicCastEpisode.currentPosition
            val remaining = song_duration - song_position

            val percent = (((song_position.toFloat() / (song_duration - 1000)) * 100)).toInt()
            percent > 97 || remaining < 30000
        } ?: false
    } catch (e: Throwable) {
        false
    }

    // endregion

    // region - IAudioPlayerController
    // ------------------------------------------------------------------------

    override fun onPlaying(url: String?, length: String?)
    {
        // The controller's length string is stored as currentDuration and saved at once with the
        // current position.
        length?.let { contentLength ->
            musicCastEpisode.let {
                it.currentDuration = contentLength.toInt()

                updateMusicCastEpisodePosition(it.id,
                    it.currentDuration,
                    it.currentPosition)
            }
        }

        notifyPlaying()
    }

    override fun onMetadata(url: String?, metadata: AudioPlayerMetadata)
    {
        musicCastEpisode.let {
            // Example: position 119500 ms gives 120; a track of 180 with duration "600" passes 120
            // <= 180 < 600 and becomes the skip target.
            metadata.nextTrack?.let { next_track ->
                if (it.duration != null) {
                    val track = next_track.toInt()
                    // The extra second keeps a track boundary at or just behind the playhead from
                    // being offered as a skip target.
                    val position = (it.currentPosition / 1000) + 1

                    val endTime = it.duration?.toIntOrNull() ?: 0
                    if (position <= track && track < endTime) {
                        val long = track.toLong()
                        if (long != lastNextTrackSeconds) {
                            nextTrackSeconds = long
                        }
                    }
                }
            }
        }

        // The listener gets the metadata whether or not a skip target was set.
        notifyMetadata(metadata)
    }

    override fun onPosition(position: AudioPlayerPosition?, length: String?)
    {
        position?.let {
            // Position updates of zero or less are ignored entirely, including for the listener.
            if (position.position > 0) {
                musicCastEpisode.let { it ->
                    it.currentDuration = length?.toInt() ?: it.currentDuration
                    it.currentPosition = position.position

                    if (hasMusicCastEpisodeEnded()) {
                        // onStopped may mark the episode finished; the following write then saves
                        // that value, since it cancels the earlier pending write.
                        onStopped(it.url)
                    }

                    updateMusicCastEpisodePosition(it.id,
                        it.currentDuration,
                        it.currentPosition)
                }

                notifyPosition(position, length)
            }
        }
    }

    override fun onStopped(url: String?)
    {
        // Stopping first releases the controller and cancels pending writes before the final
        // position is decided.
        stopMusicCastEpisode()

        musicCastEpisode.let {
            if(isMusicCastEpisodeNearlyComplete())
            {
                // An episode close to its end is saved as finished rather than at its last
                // position.
                it.currentPosition = CURRENT_POSITION_FINISHED_OD_EPISODE
                updateMusicCastEpisodePosition(it.id, it.currentDuration, it.currentPosition)
            }
        }

        notifyStopped()
    }

    override fun onError(url: String?)
    {
        // Listeners receive Stopped before Error, because both are posted to the main looper in
        // this order.
        onStopped(url)

        // The message depends on connectivity at the moment the error arrives.
        val error = if(!Network.IsNetworkAvailable()){ "Network is currently unavailable." }else{ "Music cast is currently unavailable." }
        eventMusicCastEpisodeError(error)

        notifyPlaybackError(error)
    }

    override fun onResumed(url: String?)
    {
        // Not Implemented
    }

    override fun onPaused(url: String?)
    {
        // Not Implemented
    }

    override fun isPaused(): Boolean
    {
        // Not Implemented
        return false
    }

    /**
     * Reports playing in every case, whatever the controller's actual state.
     */
    override fun isPlaying(): Boolean
    {
        // Not Implemented - Always pass the music cast as being playing.
        return true
    }

    override fun pause()
    {
        // Not Implemented
    }

    override fun resume()
    {
        // Not Implemented
    }

    override fun duck()
    {
        // Not Implemented
    }

    override fun unduck()
    {
        // Not Implemented
    }

    // endregion

    // region - Notify
    // ------------------------------------------------------------------------

    private fun notifyPlaying()
    {
        notifyListener(PlayerMusicCastState.Playing)
    }

    private fun notifyMetadata(metadata: AudioPlayerMetadata)
    {
        notifyListener(PlayerMusicCastState.Metadata(metadata))
    }

    private fun notifyPosition(position: AudioPlayerPosition, length: String?)
    {
        notifyListener(PlayerMusicCastState.Position(position, length))
    }

    private fun notifyStopped()
    {
        notifyListener(PlayerMusicCastState.Stopped)
    }

    private fun notifyPlaybackError(message: String)
    {
        notifyListener(PlayerMusicCastState.Error(message))
    }

    private fun notifyListener(state: PlayerMusicCastState)
    {
        // Posting always delivers on the main thread, asynchronously even when already there, and
        // keeps states in the order they were sent.
        Handler(Looper.getMainLooper()).post {
            listener.onMusicCastStateChanged(state)
        }
    }

    // endregion
}
