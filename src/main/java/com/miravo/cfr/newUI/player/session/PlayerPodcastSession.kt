/*
 * Runs one podcast episode at a time. A play request first tears down any previous controller. It
 * then loads and updates the podcast and episode records on an IO thread, and back on the main
 * thread builds a fresh AudioPlayerController at a slightly rewound saved position. Controller
 * callbacks update the in-memory episode, persist its position and forward each change to the
 * listener as a PlayerPodcastState posted to the main looper. Commands such as pause, skip and
 * seek return early unless a controller, podcast and episode with a url are all present.
 */
package com.miravo.cfr.newUI.player.session

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.miravo.cfr.newUI.player.state.PlayerPodcastState
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_EPISODE
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.clip.utility.Network
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Self-contained podcast playback session.
 *
 * Owns the AudioPlayerController lifecycle (create → register → play at saved position →
 * stop → unregister) and episode DB persistence. Reports playback state changes via [listener].
 */
class PlayerPodcastSession(
    private var context: Context,
    private val listener: Listener
) : AudioPlayerController.IPlayerCallback, AudioPlayerController.IAudioPlayerControllerCallback {

    /**
     * Each state is delivered through notifyListener, so this callback always runs on the main
     * looper, posted after the call that produced it.
     */
    interface Listener {
        fun onPodcastStateChanged(state: PlayerPodcastState)
    }

    /**
     * Set only at the end of prepareAndPlayEpisode and cleared by stop or flush, so a null value
     * makes every playback command a no-op.
     */
    private var audioPlayerController: AudioPlayerController? = null
    var currentPodcast: PodcastModel? = null
        private set
    /**
     * Filled inside the database chain, so it stays null from the start of a play request until
     * the episode row is found.
     */
    var currentEpisode: EpisodeModel? = null
        private set

    /**
     * Holds the podcast/episode loading chain, which is disposed on every new play, stop or flush
     * so a stale load cannot start playback.
     */
    private var playDisposable: Disposable? = null
    /**
     * Tracks only the latest position write; each new write cancels the one before it.
     */
    private var positionDisposable: Disposable? = null

    // ─── Playback commands ────────────────────────────────────────────────────

    fun playPodcastEpisode(podcast: PodcastModel, episodeGuid: String) {
        // Must run before currentEpisode is cleared, because the flush stops the old controller
        // using the old episode's url.
        flushPreviousPlayback()
        currentEpisode = null
        currentPodcast = podcast
        val database = AppDatabase.getDatabase(context.applicationContext)
        playDisposable?.dispose()
        // The podcast is looked up by id and falls back to the passed podcast if absent. Its
        // stored key, bookmark and speed are copied onto the caller's object, both last-played
        // records are written, and the returned key is assigned to the episode before playback. On
        // an error the episode still plays if it was already found. An empty result from the chain
        // reports the podcast as unavailable.
        playDisposable = database.podcastDao()
            .maybeGetPodcastById(podcast.podcastId)
            .defaultIfEmpty(podcast)
            .subscribeOn(Schedulers.io())
            .flatMap { podcastFound ->
                podcast.dbKey = podcastFound.dbKey
                podcast.bookmarked = podcastFound.bookmarked
                podcast.playbackSpeed = podcastFound.playbackSpeed
                database.podcastDao().addPodcastLastPlayed(podcast)
            }
            .flatMap {
                database.episodeDao().maybeGetEpisodeByGuid(episodeGuid)
            }
            .flatMap { episode ->
                currentEpisode = episode
                database.episodeDao().addEpisodeLastPlayed(episode)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { key ->
                    currentEpisode?.dbKey = key
                    prepareAndPlayEpisode()
                },
                { if (currentEpisode == null) notifyPlaybackError("Podcast is currently unavailable.") else prepareAndPlayEpisode() },
                { notifyPlaybackError("Podcast is currently unavailable.") }
            )
    }

    fun stopPodcastEpisode() {
        playDisposable?.dispose()
        playDisposable = null
        positionDisposable?.dispose()
        positionDisposable = null
        // The disposables are always cancelled, but the controller is stopped, unregistered and
        // cleared only when podcast id, guid and url are all present.
        val apc = audioPlayerController ?: return
        val podcastId = currentPodcast?.podcastId ?: return
        val episodeGuid = currentEpisode?.guid ?: return
        val url = currentEpisode?.url ?: return
        apc.stop(url)
        apc.unregister(true)
        audioPlayerController = null
        // Sent after the controller is gone, with the completion check reading the last reported
        // position.
        eventPodcastEpisodeStop(podcastId, episodeGuid)
    }

    fun pausePodcastEpisode() {
        val apc = audioPlayerController ?: return
        val url = currentEpisode?.url ?: return
        apc.pause(url)
        TSLManager.stopTimer()
    }

    fun resumePodcastEpisode() {
        val apc = audioPlayerController ?: return
        val podcastId = currentPodcast?.podcastId ?: return
        val url = currentEpisode?.url ?: return
        apc.resume(url)
        TSLManager.startTimer(TSLManager.TSLAudioSource.Podcast, podcastId)
    }

    fun skipBackPodcastEpisode() {
        val apc = audioPlayerController ?: return
        val podcastId = currentPodcast?.podcastId ?: return
        val episode = currentEpisode ?: return
        val url = episode.url ?: return
        apc.seekBack(SEEK_BACK, url)
        // The analytics send 15 seconds while SEEK_BACK is 15000 ms. The reported position is the
        // one held before the seek takes effect.
        eventPodcastEpisodeSkip(podcastId, -15, episode.currentPosition, episode.guid)
    }

    fun skipForwardPodcastEpisode() {
        val apc = audioPlayerController ?: return
        val podcastId = currentPodcast?.podcastId ?: return
        val episode = currentEpisode ?: return
        val url = episode.url ?: return
        apc.seekForward(SEEK_FORWARD, url)
        eventPodcastEpisodeSkip(podcastId, 30, episode.currentPosition, episode.guid)
    }

    /**
     * Playback is not stopped here; the session only marks and announces the skip, and acting on
     * NextEpisode is left to the listener.
     */
    fun skipNextPodcastEpisode() {
        audioPlayerController ?: return
        val episode = currentEpisode ?: return
        episode.url ?: return
        if (isEpisodeNearlyComplete()) {
            // -1 marks the episode as completed
            episode.currentPosition = CURRENT_POSITION_FINISHED_EPISODE
            updateEpisodePosition(episode.guid, episode.currentDuration, CURRENT_POSITION_FINISHED_EPISODE)
        }
        notifyListener(PlayerPodcastState.NextEpisode)
        // Runs after the finished marker may have been set, so a completed episode reports
        // position 0 because -1 fails the positive check.
        eventPodcastEpisodeNext()
    }

    fun seekToPodcastEpisode(pos: Long) {
        val url = currentEpisode?.url ?: return
        // The Long position is narrowed to Int before it reaches the controller.
        audioPlayerController?.seekTo(pos.toInt(), url)
    }

    fun showPodcastNotification(activity: Activity, audio: JSONObject) {
        val apc = audioPlayerController ?: return
        apc.showNotification(activity, audio.toString())
    }

    fun source(): String {
        val title = currentEpisode?.title ?: "Unknown"
        // The title, or "Unknown" when there is none, is formatted and passed to playEpisode as
        // the source label.
        return UtilityHelper.stringFormatter(title, true).toString()
    }

    fun url(): String? = currentEpisode?.url

    // ─── Internal playback orchestration ──────────────────────────────────────

    private fun flushPreviousPlayback() {
        playDisposable?.dispose()
        playDisposable = null
        positionDisposable?.dispose()
        positionDisposable = null
        currentEpisode?.url?.let { audioPlayerController?.stop(it) }
        audioPlayerController?.unregister(true)
        audioPlayerController = null
        // The listening timer is stopped even when no controller existed.
        TSLManager.stopTimer()
    }

    private fun prepareAndPlayEpisode() {
        val episode = currentEpisode ?: return
        val podcast = currentPodcast ?: return
        val url = episode.url ?: return

        // Resume slightly before the saved position
        val resumePos = if (episode.currentPosition > 3000) {
            episode.currentPosition - 3000
        } else {
            episode.currentPosition
        }

        // The session is passed to both the constructor and register, matching the two callback
        // interfaces it implements. The field is assigned only after playEpisode has been called.
        val apc = AudioPlayerController(this)
        apc.register(this)
        apc.playEpisode(source(), url, podcast.playbackSpeed, resumePos)
        audioPlayerController = apc
        eventPodcastEpisodePlay(podcast.podcastId, episode.guid)
    }

    // ─── Analytics ────────────────────────────────────────────────────────────

    private fun eventPodcastEpisodePlay(podcastID: String, episodeID: String) {
        EventManager.getEventModel().eventUserEpisodePlay(podcastID, episodeID, null)
        // The timer is started here at the play request and again on onPlaying and on resume.
        TSLManager.startTimer(TSLManager.TSLAudioSource.Podcast, podcastID)
    }

    private fun eventEpisodeAudioStart() {
        val podcast = currentPodcast ?: return
        val episode = currentEpisode ?: return
        val rawPos = episode.currentPosition
        // Negative positions, including the finished marker, count as 0. Example: 42500 ms becomes
        // 42 seconds after integer division.
        val posSeconds = (if (rawPos > 0) rawPos else 0) / 1000
        EventManager.getEventModel().eventEpisodeAudioStart(
            posSeconds.toString(), "single", episode.podcastId, episode.guid, null
        )
        TSLManager.startTimer(TSLManager.TSLAudioSource.Podcast, podcast.podcastId)
    }

    private fun eventPodcastEpisodeStop(podcastID: String, episodeID: String) {
        // Passes true when the episode stopped before it was nearly complete.
        EventManager.getEventModel().eventEpisodeAudioStop(!isEpisodeNearlyComplete(), podcastID, episodeID, null)
        TSLManager.stopTimer()
    }

    /**
     * currentTime is in milliseconds and is reported in whole seconds, with non-positive values
     * sent as 0.
     */
    private fun eventPodcastEpisodeSkip(podcastID: String, skipTime: Int, currentTime: Int, episodeID: String) {
        EventManager.getEventModel().eventUserEpisodeSkip(
            skipTime.toString(),
            (if (currentTime > 0) currentTime / 1000 else 0).toString(),
            podcastID, episodeID, null
        )
    }

    private fun eventPodcastEpisodeNext() {
        currentPodcast ?: return
        val episode = currentEpisode ?: return
        val posM = episode.currentPosition
        EventManager.getEventModel().eventUserEpisodeNext(
            (if (posM > 0) posM / 1000 else 0).toString(),
            currentPodcast?.podcastId, episode.guid, null
        )
    }

    private fun eventPodcastEpisodeError(description: String?) {
        if (!description.isNullOrEmpty()) {
            // Empty or null descriptions skip the error event, but the timer is stopped either
            // way.
            EventManager.getEventModel().eventAppError("0", description)
        }
        TSLManager.stopTimer()
    }

    private fun updateEpisodePosition(episodeId: String, currentDuration: Int, currentPosition: Int) {
        // The write runs on the IO thread, and both its result and any error are ignored.
        positionDisposable?.dispose()
        positionDisposable = AppDatabase.getDatabase(context.applicationContext)
            .episodeDao()
            .updateEpisodePosition(episodeId, currentDuration, currentPosition)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {},
                {}
            )
    }

    private fun isEpisodeNearlyComplete(): Boolean {
        // Any exception during the calculation falls back to false.
        return runCatching {
            val duration = currentEpisode?.currentDuration ?: 0
            val currentPosition = currentEpisode?.currentPosition ?: 0
            // Complete when the duration is known and past 97% of (duration − 1000) or under 30 s from the end. Example:
            // duration 600000, position 583000 gives 583000 / 599000 = 97.3% → 97, not over 97,
            // but 17000 ms remain, so true. Anything thrown yields false.
            val completePercent = (currentPosition.toFloat() / (duration - 1000) * 100).toInt()
            duration > 0 && (completePercent > 97 || duration - currentPosition < 30000)
        }.getOrDefault(false)
    }

    // ─── AudioPlayerController.IPlayerCallback ────────────────────────────────

    override fun onPlaying(url: String?, contentLength: String?) {
        eventEpisodeAudioStart()
        notifyPlaying()
    }

    override fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) {
        notifyMetadata(audioPlayerMetadata)
    }

    override fun onPosition(position: AudioPlayerController.AudioPlayerPosition?, contentLength: String?) {
        val episode = currentEpisode ?: return
        position ?: return
        // Non-positive positions are ignored, so they never overwrite a stored position or
        // finished marker. Every positive update is written to the database and forwarded.
        if (position.position > 0) {
            episode.currentDuration = position.duration
            episode.currentPosition = position.position
            updateEpisodePosition(episode.guid, position.duration, position.position)
            notifyPosition(position, contentLength)
        }
    }

    override fun onPaused(url: String?) {
        notifyPaused()
    }

    override fun onResumed(url: String?) {
        notifyResumed()
    }

    override fun onStopped(url: String?) {
        // Stopping first clears the controller but keeps currentEpisode, so the completion check
        // below can still read its position. The stop event is therefore evaluated before the
        // finished marker is written.
        stopPodcastEpisode()
        currentEpisode?.let {
            if (isEpisodeNearlyComplete()) {
                it.currentPosition = CURRENT_POSITION_FINISHED_EPISODE
                updateEpisodePosition(it.guid, it.currentDuration, CURRENT_POSITION_FINISHED_EPISODE)
            }
        }
        notifyStopped()
    }

    override fun onError(url: String?) {
        // The full stop path runs first, so the listener gets Stopped before the error. Both are
        // posted to the same looper, which keeps that order.
        onStopped(url)
        // The message depends only on whether the network is reachable at the moment of the error.
        val desc = if (!Network.IsNetworkAvailable()) {
            "Network is currently unavailable."
        } else {
            "Podcast is currently unavailable."
        }
        eventPodcastEpisodeError(desc)
        notifyPlaybackError(desc)
    }

    // ─── AudioPlayerController.IAudioPlayerControllerCallback ─────────────────

    override fun duck() {}
    override fun isPaused(): Boolean = false
    override fun isPlaying(): Boolean = true
    override fun pause() {}
    override fun resume() {}
    override fun unduck() {}

    // ─── Notify listener ──────────────────────────────────────────────────────

    private fun notifyPlaying() {
        notifyListener(PlayerPodcastState.Playing)
    }

    private fun notifyMetadata(metadata: AudioPlayerController.AudioPlayerMetadata) {
        notifyListener(PlayerPodcastState.Metadata(metadata))
    }

    private fun notifyPosition(
        position: AudioPlayerController.AudioPlayerPosition,
        extra: String?
    ) {
        notifyListener(PlayerPodcastState.Position(position, extra))
    }

    private fun notifyPaused() {
        notifyListener(PlayerPodcastState.Paused)
    }

    private fun notifyResumed() {
        notifyListener(PlayerPodcastState.Resumed)
    }

    private fun notifyStopped() {
        notifyListener(PlayerPodcastState.Stopped)
    }

    private fun notifyPlaybackError(message: String) {
        notifyListener(PlayerPodcastState.Error(message))
    }

    private fun notifyListener(state: PlayerPodcastState) {
        // A post is used even on the main thread, so the listener never runs inside the caller's
        // stack and states arrive in the order they were sent.
        Handler(Looper.getMainLooper()).post { listener.onPodcastStateChanged(state) }
    }

    companion object {
        /**
         * Both values are in milliseconds and match the 15 and 30 seconds sent to analytics.
         */
        private const val SEEK_BACK = 15000L
        private const val SEEK_FORWARD = 30000L
    }
}
