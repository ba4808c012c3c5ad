/*
 * Plays radio stations for a car media session, from the station details in MediaSessionManager's
 * current metadata, and keeps that session's metadata and playback state in step with the audio.
 * playRadioStation builds an AudioStream and an AudioCoordinator, with this class as the
 * coordinator's listener; the coordinator then calls back with audio changes, skip availability
 * and errors. The skip and stop methods act on the coordinator from the last play, so each does
 * nothing to audio until playRadioStation has run. _source and _url hold what the latest audio
 * change reported; they are cleared on each play, block back and forward during PRELOAD or DJ
 * audio, and decide when the TSL timer starts.
 */
package com.miravo.cfr.service.car.session

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.text.TextUtils
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.service.car.MediaSessionManager
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.tsl.TSLManager
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.clip.audio.AudioCoordinator
import com.miravo.clip.audio.AudioStream
import com.miravo.clip.audio.IAudioCoordinator
import com.miravo.clip.audio.IAudioCoordinatorListener
import com.miravo.clip.audio.SecureAudio
import com.miravo.clip.mfcc.TypeClassifier
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Receives its own coordinator's callbacks, because playRadioStation passes this instance to
 * AudioCoordinator as the listener.
 */
class RadioStationSession(
    private val context: Context,
    private val mediaSessionManager: MediaSessionManager
) : IAudioCoordinatorListener {

    /**
     * Null before the first play and after a stop; the skip methods then change no audio but still
     * send their analytics events.
     */
    private var _audioCoordinator: IAudioCoordinator? = null
    /**
     * Last source string from audioCoordinatorAudioChanged; null after a play until a change
     * reports a source.
     */
    private var _source: String? = null
    private var _url: String? = null

    companion object {
        /**
         * Any string other than these two, null included, makes fromString return null, so that
         * audio counts as ordinary live audio and back and forward stay allowed.
         */
        private enum class MediaSource(val value: String) {
            PRELOAD("PRELOAD"),
            DJ("DJ");

            companion object {
                fun fromString(value: String?): MediaSource? {
                    return values().find { it.value == value }
                }
            }
        }
    }

    /**
     * Clearing both lets the next PRELOAD source or url after a new play count as the first one,
     * which restarts the TSL timer.
     */
    private fun initializePlaybackState() {
        _source = null
        _url = null
    }

    /**
     * Returns without doing anything when no station metadata is current; refreshMetadata is only
     * passed on to setPlaybackStateBuffering.
     */
    fun playRadioStation(refreshMetadata: Boolean) {
        val media = mediaSessionManager.mediaMetadataCurrentAudio ?: return

        initializePlaybackState()

        mediaSessionManager.setPlaybackStateBuffering(refreshMetadata)

        val subscribed = SubscriptionStatus.subscribed()

        val feedCode = media.getString("feed_code")
        val formatId = media.getString("format_id")
        // toBoolean gives true only for "true" in any letter case, so a missing or other value
        // turns commercial skipping off.
        val skipCommercials = media.getString("skip_commercials")?.toBoolean() ?: false

        // format_id must be present, or the !! throws before any audio is set up.
        val genres = MainActivity.getActiveGenres(feedCode, formatId!!, subscribed, skipCommercials, true)
        val history = ArrayList<String>()
        // Any exception while reading or parsing the bumpers JSON, a missing key included, gives
        // an empty list instead of stopping playback.
        val bumpers = try {
            val bumpersString = media.getString("bumpers")
            MainActivity.getStationBumpers(JSONArray(bumpersString))
        } catch (ex: Exception) { ArrayList() }

        val title = media.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
        val mediaUri = media.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
        val albumArtUri = media.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
        val talk = media.getString("talk")?.toBoolean() ?: false

        val debug = AppPreferences.debugEnabled

        val audioStream = AudioStream(
            feedCode,
            title,
            mediaUri,
            albumArtUri,
            talk,
            debug,
            skipCommercials
        )

        // feed_code must be present, or this throws; the database write itself runs in the
        // background.
        updateStationLastPlayed(feedCode!!)

        // The coordinator returned by loadStream is kept, so the skip, stop and error paths all
        // act on this stream.
        _audioCoordinator = AudioCoordinator(
            this@RadioStationSession,
            null,
            context.getString(R.string.app_city),
            genres,
            history,
            bumpers,
            subscribed,
            true,
            false
        ).loadStream(audioStream, false)

        // Shows the station's title and art with a connecting subtitle straight away; audio-change
        // callbacks replace this metadata later.
        mediaSessionManager.mediaSession?.let { mediaSession ->
            val metadata = MediaMetadataCompat.Builder()
            metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, media.description?.mediaId)
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, media.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, context.getString(R.string.car_connecting_to_station))
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, media.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
            mediaSession.setMetadata(metadata.build())
        }

        eventRadioStationPlay(feedCode)
    }

    /**
     * Close, the stop event and the stopped state happen only while a coordinator exists, so a
     * second call does nothing more.
     */
    fun stopRadioStation() {
        mediaSessionManager.mediaMetadataCurrentAudio ?: return

        _audioCoordinator?.let { audioCoordinator ->
            audioCoordinator.close()
            _audioCoordinator = null

            eventRadioStationStop()
            mediaSessionManager.setPlaybackStateStopped(true)
        }
    }

    /**
     * Back is ignored during PRELOAD or DJ audio, and no back event is logged then.
     */
    fun skipBackRadioStation() {
        val source = MediaSource.fromString(_source)
        if (source == MediaSource.PRELOAD || source == MediaSource.DJ) {
            return
        }

        _audioCoordinator?.back()

        eventRadioStationBack()
    }

    fun skipForwardRadioStation() {
        val source = MediaSource.fromString(_source)
        if (source == MediaSource.PRELOAD || source == MediaSource.DJ) {
            return
        }

        _audioCoordinator?.forward()

        eventRadioStationForward()
    }

    /**
     * Unlike back and forward, skip is not checked against the current source.
     */
    fun skipNextRadioStation() {
        _audioCoordinator?.skip()

        eventRadioStationNext()
    }

    /**
     * Joins the id of every format into one comma-separated string; the set drops repeated ids and
     * keeps their first-seen order. Any exception drops the play event without a report.
     */
    private fun eventRadioStationPlay(feedCode: String) {
        try {
            val allAudioFormats = SecureAudio.GetAllFormats()
            val platformFormats = run {
                val formats = mutableSetOf<String>()
                for (i in 0 until allAudioFormats.length()) {
                    formats.add(allAudioFormats.getJSONObject(i).getString("id"))
                }
                formats.joinToString(",")
            }
            val customFormats = AppPreferences.GetAudioFormatsAdded(feedCode).joinToString(",")
            val favoriteFeedCodes = AppPreferences.GetFavoriteStationFeedCodes()
            EventManager.eventModel.eventPlay(true, platformFormats, customFormats, favoriteFeedCodes)
        } catch (_error: Exception) { }
    }

    private fun eventRadioStationStop() {
        EventManager.eventModel.eventStop(true)
        TSLManager.stopTimer()
    }

    private fun eventRadioStationBack() {
        EventManager.eventModel.eventBack(true)
    }

    private fun eventRadioStationForward() {
        EventManager.eventModel.eventForward(true)
    }

    private fun eventRadioStationNext() {
        EventManager.eventModel.eventNext(true)
    }

    /**
     * The error event is sent only when there is a description, but the TSL timer is stopped in
     * every case.
     */
    private fun eventRadioStationError(error: Int, description: String?) {
        if (!description.isNullOrEmpty()) {
            EventManager.eventModel.eventAppError(true, error.toString(), description)
        }
        TSLManager.stopTimer()
    }

    /**
     * Runs on a new IO scope that nothing here holds or cancels, so the write can finish after the
     * session stops; failures are only printed.
     */
    private fun updateStationLastPlayed(feedCode: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val dao = AppDatabase.getDatabase(context.applicationContext).stationStateDao()
                dao.upsertStationStateLastPlayed(feedCode)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun audioCoordinatorStationOutToLunch(audioCoordinator: AudioCoordinator?, stationName: String) {
    }

    override fun audioCoordinatorStationCoffeeBreak(audioCoordinator: AudioCoordinator?, stationName: String) {
    }

    override fun audioCoordinatorStationRecovered(audioCoordinator: AudioCoordinator?, stationName: String) {
    }

    override fun audioCoordinatorMixerAvailable(audioCoordinator: AudioCoordinator?, available: Boolean) {
    }

    /**
     * Stops playback first, then puts a readable error into the session's subtitle and logs it.
     */
    override fun audioCoordinatorError(
        audioCoordinator: AudioCoordinator?,
        url: String?,
        code: Int,
        message: String?
    ) {
        val currentMedia = mediaSessionManager.mediaMetadataCurrentAudio

        stopRadioStation()

        var errorDescription = message
        // With no network the message is always the network one. Otherwise the raw message is kept
        // only when it is non-empty, the code is -1 and debug is on. For example, code 500 with
        // message "timeout" shows the generic station-unavailable text.
        if (!Network.IsNetworkAvailable()) {
            errorDescription = context.getString(R.string.car_network_unavailable)
        } else if (TextUtils.isEmpty(errorDescription) || code != -1 || !AppPreferences.debugEnabled) {
            errorDescription = context.getString(R.string.car_station_unavailable)
        }

        mediaSessionManager.mediaSession?.let { mediaSession ->
            val metadata = MediaMetadataCompat.Builder()
            metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMedia?.description?.mediaId)
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentMedia?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
            metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, errorDescription)
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, currentMedia?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
            mediaSession.setMetadata(metadata.build())
        }

        eventRadioStationError(code, errorDescription)
    }

    override fun audioCoordinatorClassification(
        audioCoordinator: AudioCoordinator?,
        source: String?,
        classification: List<TypeClassifier.Recognition>?
    ) {
    }

    override fun audioCoordinatorApproximateLiveCommercialBreakDetected(audioCoordinator: AudioCoordinator?) {
    }

    override fun audioCoordinatorCanGoBack(audioCoordinator: AudioCoordinator?, canGoBack: Boolean) {
        // Only subscribers get the back control changed here, and the playing state is republished
        // only when the value really changes.
        if (SubscriptionStatus.subscribed() && mediaSessionManager.skipBackEnabled != canGoBack) {
            mediaSessionManager.skipBackEnabled = canGoBack
            mediaSessionManager.setPlaybackStatePlaying()
        }
    }

    /**
     * Skip next needs all four: canSkip, a subscription, the station's skip_commercials flag and
     * the global preference. For example, canSkip true and subscribed but global off leaves skip
     * next disabled.
     */
    override fun audioCoordinatorCanSkip(audioCoordinator: AudioCoordinator?, canSkip: Boolean) {
        val currentMedia = mediaSessionManager.mediaMetadataCurrentAudio ?: return

        val isSkipCommercials = currentMedia.getString("skip_commercials")?.toBoolean() ?: false
        val globalSkipCommercials = Preferences.GetSkipCommercialsGlobally() ?: false

        var skipEnabled = canSkip && SubscriptionStatus.subscribed()
        if (!isSkipCommercials || !globalSkipCommercials) {
            skipEnabled = false
        }

        if (mediaSessionManager.skipNextEnabled != skipEnabled) {
            mediaSessionManager.skipNextEnabled = skipEnabled
            mediaSessionManager.setPlaybackStatePlaying()
        }
    }

    override fun audioCoordinatorCanGoForward(audioCoordinator: AudioCoordinator?, canGoForward: Boolean) {
        // Same rule as back: only subscribers, and only on an actual change.
        if (SubscriptionStatus.subscribed() && mediaSessionManager.skipForwardEnabled != canGoForward) {
            mediaSessionManager.skipForwardEnabled = canGoForward
            mediaSessionManager.setPlaybackStatePlaying()
        }
    }

    override fun audioCoordinatorPlayNext(audioCoordinator: AudioCoordinator?) {
    }

    /**
     * Passes null source and url, so the handler below also clears _source and _url.
     */
    override fun audioCoordinatorAudioChanged(audioCoordinator: AudioCoordinator?, secondsBehindLive: Long) {
        audioCoordinatorAudioChanged(audioCoordinator, null, null, secondsBehindLive)
    }

    /**
     * Resets the position to -1, republishes the station's own metadata and marks playing, then
     * hands on with no audio JSON.
     */
    override fun audioCoordinatorAudioChanged(
        audioCoordinator: AudioCoordinator?,
        source: String?,
        url: String?,
        secondsBehindLive: Long
    ) {
        mediaSessionManager.updatePlaybackPosition(-1, 1.0f)
        mediaSessionManager.mediaSession?.setMetadata(mediaSessionManager.mediaMetadataCurrentAudio)
        mediaSessionManager.setPlaybackStatePlaying()
        audioCoordinatorAudioChanged(audioCoordinator, source, url, secondsBehindLive, null)
    }

    override fun audioCoordinatorAudioChanged(
        audioCoordinator: AudioCoordinator?,
        source: String?,
        url: String?,
        secondsBehindLive: Long,
        audio: JSONObject?
    ) {
        // Starts the TSL timer for the first PRELOAD source, or the first url, seen since play
        // cleared the fields. For example, url "a" with _url null starts it, and a later url "b"
        // does not.
        if ((source != null && MediaSource.fromString(source) == MediaSource.PRELOAD && _source == null) ||
            (url != null && _url == null)
        ) {
            val currentMedia = mediaSessionManager.mediaMetadataCurrentAudio
            val feedCode = currentMedia?.getString("feed_code")
            feedCode?.let { TSLManager.startTimer(TSLManager.TSLAudioSource.Radio, feedCode) }
        }

        _source = source
        _url = url

        // Defaults used unless the audio is PRELOAD: duration 0 and position -1.
        var duration = 0L
        var skipTo = -1L

        audio?.let { audioJson ->
            if (MediaSource.fromString(source) == MediaSource.PRELOAD) {
                // Seconds become milliseconds, and a missing or non-numeric value counts as 0.
                val trackLength = General.GetText(audioJson, "track_length", "0")?.toLongOrNull() ?: 0
                duration = TimeUnit.SECONDS.toMillis(trackLength)

                val skipDuration = General.GetText(audioJson, "skip_to_seconds_remaining", "0")?.toLongOrNull() ?: 0
                skipTo = TimeUnit.SECONDS.toMillis(skipDuration)
            }

            // A positive skipTo is read as time remaining. For example, track_length 180 and
            // skip_to_seconds_remaining 30 give 180000 − 30000 = 150000 ms. Otherwise the position
            // is -1, or 0 when the PRELOAD field is zero or missing.
            if (skipTo > 0) {
                mediaSessionManager.updatePlaybackPosition(duration - skipTo, 1.0f)
            } else {
                mediaSessionManager.updatePlaybackPosition( skipTo, 1.0f)
            }

            // Track metadata comes from the audio JSON, with missing text as empty strings and
            // duration 0 for audio that is not PRELOAD.
            mediaSessionManager.mediaSession?.let { mediaSession ->
                val metadata = MediaMetadataCompat.Builder()
                metadata.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaSessionManager.mediaMetadataCurrentAudio?.description?.mediaId)
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, General.GetText(audioJson, "title") ?: "")
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, General.GetText(audioJson, "subtitle") ?: "")
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, General.GetText(audioJson, "album_art_url") ?: "")
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                mediaSession.setMetadata(metadata.build())
            }

        }
        // Without audio JSON the position goes to -1 and the metadata is left as it was.
        if (audio == null) {
            mediaSessionManager.updatePlaybackPosition(skipTo, 1.0f)
        }

        mediaSessionManager.setPlaybackStatePlaying()
    }
}
