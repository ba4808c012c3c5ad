/*
 * Plays one short voiceover sample picked by playPlaybackModeToggledSample and reports its
 * lifecycle to a Listener as PlayerSampleState values. The sample and audioPlayerController fields
 * together encode three states. The session is idle when sample is null, ready when a sample is
 * held without a controller, and playing when both are set. playSample builds a new controller for
 * each play and registers this object for its callbacks. stopSample, or an onStopped callback,
 * tears the controller down and clears both fields. Every state change reaches the listener
 * through a post to the main looper.
 */
package com.miravo.cfr.newUI.player.session

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.miravo.cfr.newUI.player.state.PlayerSampleState
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.AudioPlayerController
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.clip.audio.DJAudio
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate

import org.json.JSONObject

class PlayerSampleSession(private val listener: Listener) :
    AudioPlayerController.IPlayerCallback,
    AudioPlayerController.IAudioPlayerControllerCallback {
    /**
     * The listener is always invoked on the main thread, because notifyListener posts each call
     * there.
     */
    interface Listener {
        fun onSampleStateChanged(state: PlayerSampleState)
    }

    /**
     * Holds the selected voiceover from the moment it is chosen until stopSample, even before
     * playback starts.
     */
    private var sample: TopicUpdate? = null
    /**
     * Set only while a sample plays, so whether it is null separates playing from merely ready.
     */
    private var audioPlayerController: AudioPlayerController? = null

    fun playPlaybackModeToggledSample(adReduction: Boolean,
                                      title: String,
                                      subtitle: String,
                                      playImmediately: Boolean) {
        try {
            // With ad reduction the choice is between a first-time welcome voiceover and a repeat
            // voiceover; otherwise the live voiceover is requested.
            val topicUpdate: TopicUpdate? = if (adReduction) {
                // Subscribers outside a trial are marked as having heard the welcome, so the check
                // below sends them straight to the repeat voiceover.
                if (SubscriptionStatus.subscribed() && !SubscriptionStatus.isTrialInProgress()) {
                    AppPreferences.WelcomeAdReducedPlayed()
                }

                if (AppPreferences.PlayedWelcomeAdReduced()) {
                    DJAudio.GetNext(
                        DJAudio.Event.ENABLE_AD_REDUCE_VOICEOVER,
                        false,
                        title,
                        subtitle,
                        false)
                } else {
                    DJAudio.GetNext(
                        DJAudio.Event.WELCOME_AD_REDUCE_VOICEOVER,
                        false,
                        title,
                        subtitle,
                        false).also {
                        // The welcome is marked as played right after it is fetched, so later
                        // calls take the repeat branch above.
                        AppPreferences.WelcomeAdReducedPlayed()
                    }
                }
            } else {
                DJAudio.GetNext(
                    DJAudio.Event.ENABLE_LIVE_VOICEOVER,
                    false,
                    title,
                    subtitle,
                    false)
            }

            if (topicUpdate != null) {
                val sampleUrl = getSampleUrl(topicUpdate)
                // A topic without a usable URL is ignored, and any current sample is left
                // untouched.
                if (!TextUtils.isEmpty(sampleUrl)) {
                    // The previous sample is stopped first so its controller is released before
                    // the field is overwritten.
                    if (isSampleActive()) {
                        stopSample()
                    }
                    sample = topicUpdate
                    // When playback is deferred, the sample stays ready until playSample is
                    // called.
                    if (playImmediately) {
                        playSample()
                    } else {
                        notifyPlaybackReady()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun playSample() {
        if (sample != null) {
            val sampleUrl = getSampleUrl(sample!!)
            if (sampleUrl != null) {
                // Each play gets a new controller, and this object is registered as both its
                // player callback and its controller callback.
                val audioPlayerController = AudioPlayerController(this)
                audioPlayerController.register(this)
                audioPlayerController.playSample(
                    getSampleSource(sample!!),
                    sampleUrl,
                    AudioPlayerController.AudioSampleInterruptType.SAMPLE_DUCK_AUDIO)
                // The controller is stored after playback starts, which moves the session from
                // ready to playing.
                this.audioPlayerController = audioPlayerController
            }

            // An empty image URL still sends the playing notification, while null from a parse
            // failure suppresses it.
            val sampleImageUrl = getSampleImageUrl(sample!!)
            if (sampleImageUrl != null) {
                notifyPlaying(sampleImageUrl)
            }
        }
    }

    /**
     * When a controller exists, it is stopped by the sample's URL and unregistered. sample is
     * always cleared afterwards, which returns the session to idle.
     */
    fun stopSample() {
        if (sample != null) {
            val sampleUrl = getSampleUrl(sample!!)
            if (sampleUrl != null && audioPlayerController != null) {
                audioPlayerController!!.stop(sampleUrl)
                audioPlayerController!!.unregister(true)
                audioPlayerController = null
            }
        }

        sample = null
    }

    private fun isSampleActive(): Boolean {
        return isSampleReadyToPlay() || isPlayingSample()
    }

    fun isSampleReadyToPlay(): Boolean {
        return sample != null && audioPlayerController == null
    }

    private fun isPlayingSample(): Boolean {
        return sample != null && audioPlayerController != null
    }

    private fun getSampleSource(topicUpdate: TopicUpdate?): String? {
        return topicUpdate?.mStationCode
    }

    /**
     * Reads audio.feed.file_url. Returns an empty string when the topic has no audio, and null
     * when the JSON lookup throws, for example when feed or file_url is absent.
     */
    private fun getSampleUrl(topicUpdate: TopicUpdate?): String? {
        var sourceUrl: String?
        try {
            val audio = topicUpdate?.mAudio
            sourceUrl = ""

            if (audio != null) {
                val feed = audio.getJSONObject("feed")
                if (feed != null) {
                    sourceUrl = feed.getString("file_url")
                    if (sourceUrl == null)
                        sourceUrl = ""
                }
            }
        } catch (ex: Exception) {
            sourceUrl = null
        }
        return sourceUrl
    }

    /**
     * optString gives an empty string for a missing album_art_url instead of throwing.
     */
    private fun getSampleImageUrl(topicUpdate: TopicUpdate?): String? {
        var sourceUrl: String?
        try {
            val audio = topicUpdate?.mAudio
            sourceUrl = ""

            if (audio != null) {
                sourceUrl = audio.optString("album_art_url")
                if (sourceUrl == null)
                    sourceUrl = ""
            }
        } catch (ex: Exception) {
            sourceUrl = null
        }
        return sourceUrl
    }

    /**
     * The session is cleared before the stopped state is posted, so the listener never sees a
     * stale sample or controller.
     */
    override fun onStopped(url: String?) {
        stopSample()
        notifyStopped()
    }

    override fun onPaused(url: String?) {
    }

    override fun onResumed(url: String?) {
    }

    override fun onPlaying(url: String?, contentLength: String?) {
    }

    override fun onPosition(position: AudioPlayerController.AudioPlayerPosition?, contentLength: String?) {
    }

    override fun onMetadata(url: String?, audioPlayerMetadata: AudioPlayerController.AudioPlayerMetadata) {
    }

    override fun onError(url: String?) {
    }

    override fun pause() {
        TODO("Not yet implemented")
    }

    override fun resume() {
        TODO("Not yet implemented")
    }

    /**
     * Duck and unduck requests are only forwarded to the listener as states; this class changes no
     * volume itself.
     */
    override fun duck() {
        notifyDuck()
    }

    override fun unduck() {
        notifyUnduck()
    }

    override fun isPaused(): Boolean {
        return false
    }

    override fun isPlaying(): Boolean {
        return true
    }

    private fun notifyPlaybackReady() {
        notifyListener(PlayerSampleState.playbackReady)
    }

    private fun notifyPlaying(imageUrl: String) {
        notifyListener(PlayerSampleState.playing(imageUrl))
    }

    private fun notifyStopped() {
        notifyListener(PlayerSampleState.stopped)
    }

    private fun notifyDuck() {
        notifyListener(PlayerSampleState.duck)
    }

    private fun notifyUnduck() {
        notifyListener(PlayerSampleState.unduck)
    }

    private fun notifyListener(state: PlayerSampleState) {
        // A Handler on the main looper delivers each state to the listener on the UI thread after
        // the current call returns, whatever thread called.
        Handler(Looper.getMainLooper()).post {
            listener.onSampleStateChanged(state)
        }
    }
}
