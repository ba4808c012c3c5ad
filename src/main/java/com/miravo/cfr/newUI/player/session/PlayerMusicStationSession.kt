/*
 * Plays one music station through an AudioPlayerController and reports its progress to a Listener
 * as PlayerMusicStationState values. playMusicStation first records the station as last played in
 * the local database and reloads the stored row. Only then does it build and register a controller
 * and fire start analytics. Player callbacks come back through the two implemented interfaces and
 * are turned into Playing, Metadata, Stopped or Error states. stopMusicStation cancels any pending
 * database work, tears down the controller and fires stop analytics.
 */
package com.miravo.cfr.newUI.player.session

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.miravo.cfr.newUI.player.state.PlayerMusicStationState
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.clip.utility.Network
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class PlayerMusicStationSession(
    private var context: Context,
    private var musicStation: ChannelBroadcastModel,
    private val listener: Listener
) : AudioPlayerController.IPlayerCallback, AudioPlayerController.IAudioPlayerControllerCallback {

    interface Listener {
        fun onMusicStationStateChanged(state: PlayerMusicStationState)
    }

    /**
     * Set only once playback has started. While it is null, stopMusicStation does nothing beyond
     * cancelling the database chain, so no stop event is sent.
     */
    private var audioPlayerController: AudioPlayerController? = null
    private var playDisposable: Disposable? = null

    fun playMusicStation(resume: Boolean) {
        // Disposing the earlier chain drops its callbacks, so a lookup still in flight from a
        // previous call cannot start playback.
        playDisposable?.dispose()

        val channelBroadcastDao = AppDatabase.getDatabase(context).channelBroadcastDao()
        // The insert and the lookup by channelId run on the io scheduler, and the result is
        // handled on the main thread.
        playDisposable = channelBroadcastDao.addBroadcastLastPlayed(musicStation)
            .subscribeOn(Schedulers.io())
            .flatMap {
                channelBroadcastDao.maybeGetBroadcastById(musicStation.channelId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Swaps in the stored copy of the station, so source(), url() and the analytics
                // read the database values.
                musicStation = it
                startPlayback(resume)
            }, {
                // If the insert or lookup fails, playback still starts with the station given to
                // the constructor.
                startPlayback(resume)
            })
    }

    private fun startPlayback(resume: Boolean) {
        val audioPlayerController = AudioPlayerController(this)
        audioPlayerController.register(this)
        audioPlayerController.playMusicStation(source(), url())
        this.audioPlayerController = audioPlayerController

        // A resumed station fires no start event and starts no TSL timer.
        if (!resume) {
            eventMusicStationStart(musicStation.channelId)
        }
    }

    fun stopMusicStation() {
        playDisposable?.dispose()
        playDisposable = null

        // The local copy lets the null check smart-cast the mutable property.
        val audioPlayerController = audioPlayerController
        if (audioPlayerController != null) {
            audioPlayerController.stop(url())
            audioPlayerController.unregister(true)
            this.audioPlayerController = null

            // The stop event fires only when a controller existed, so a second call to stop
            // reports nothing.
            eventMusicStationStop(musicStation.channelId)
        }
    }

    fun showMusicStationNotification(activity: Activity, audio: JSONObject) {
        audioPlayerController?.showNotification(activity, audio.toString())
    }

    fun musicStation(): ChannelBroadcastModel = musicStation
    fun source(): String = UtilityHelper.stringFormatter(musicStation.title, true).toString()
    fun url(): String = musicStation.url

    private fun eventMusicStationStart(channelId: String) {
        EventManager.eventModel.eventChannelAudioStart(null, channelId, null)
        TSLManager.startTimer(TSLManager.TSLAudioSource.ExclusiveStation, channelId)
    }

    private fun eventMusicStationStop(channelId: String?) {
        EventManager.eventModel.eventChannelAudioStop(null, channelId, null)
        TSLManager.stopTimer()
    }

    private fun eventMusicStationError(message: String?) {
        // A null or empty message skips the error event, but the TSL timer is still stopped.
        if (!message.isNullOrEmpty()) {
            EventManager.eventModel.eventAppError("0", message)
        }
        TSLManager.stopTimer()
    }

    override fun duck() {
    }

    /**
     * These fixed answers tell the controller the session is never paused and always playing.
     */
    override fun isPaused(): Boolean = false

    override fun isPlaying(): Boolean = true

    override fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) {
        notifyMetadata(audioPlayerMetadata)
    }

    override fun onPaused(url: String?) {
    }

    override fun onPlaying(url: String?, contentLength: String?) {
        notifyPlaying()
    }

    override fun onPosition(position: AudioPlayerController.AudioPlayerPosition?, contentLength: String?) {
    }

    override fun onResumed(url: String?) {
    }

    override fun onStopped(url: String?) {
        // Tears down the session before the listener hears Stopped.
        stopMusicStation()
        notifyStopped()
    }

    override fun onError(url: String?) {
        // The stop path runs first, so the listener receives Stopped and then Error. The message
        // depends only on whether the network is reachable now.
        onStopped(url)
        val message = if (!Network.IsNetworkAvailable()) {
            "Network is currently unavailable."
        } else {
            "Station is currently unavailable."
        }
        eventMusicStationError(message)

        notifyPlaybackError(message)
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun unduck() {
    }

    private fun notifyPlaying() {
        notifyListener(PlayerMusicStationState.Playing)
    }

    private fun notifyMetadata(audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) {
        notifyListener(PlayerMusicStationState.Metadata(audioPlayerMetadata))
    }

    private fun notifyStopped() {
        notifyListener(PlayerMusicStationState.Stopped)
    }

    private fun notifyPlaybackError(message: String) {
        notifyListener(PlayerMusicStationState.Error(message))
    }

    private fun notifyListener(state: PlayerMusicStationState) {
        // Deliver state changes on the main thread
        Handler(Looper.getMainLooper()).post {
            listener.onMusicStationStateChanged(state)
        }
    }
}
