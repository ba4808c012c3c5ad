/*
 * Connects a MediaSessionCompat to four per-type playback objects (radio station, podcast episode,
 * music cast episode, music station) and publishes their state to media controllers. A controller
 * request arrives on the session callback, a media id is checked and resolved to metadata by
 * canPlayAudio and getCurrentAudio, and playAudio or stopAudio then dispatches on currentMediaType
 * to the matching session object. Those objects call back into setPlaybackStateBuffering,
 * setPlaybackStatePlaying, setPlaybackStateStopped and the skip/seek setters, which update shared
 * flags, audio focus and the published PlaybackStateCompat. createMediaSession must run first; it
 * builds the session objects and restores the last persisted media id.
 */
package com.miravo.cfr.service.car

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.KeyEvent

import com.miravo.cfr.R
import com.miravo.cfr.service.car.session.MusicCastSession
import com.miravo.cfr.service.car.session.MusicStationSession
import com.miravo.cfr.service.car.session.PodcastSession
import com.miravo.cfr.service.car.session.RadioStationSession
import com.miravo.cfr.service.car.tabs.FaidrRadioTab
import com.miravo.cfr.service.car.tabs.PodcastTab
import com.miravo.cfr.service.car.tabs.RadioStationTab
import com.miravo.cfr.service.car.utility.MediaUtils
import com.miravo.cfr.utility.analytics.UserSessionManager
import com.miravo.clip.utility.Preferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class MediaSessionManager(private val context: Context) : AudioManager.OnAudioFocusChangeListener {

    /**
     * Media ids have the form "type|id" or "type|id|scheduleId", for example
     * "podcast_episode|123|456", and the type part is one of these constants.
     */
    companion object {
        const val MEDIA_MUSIC_STATION_MEDIA_ID = "music_station"
        const val MEDIA_RADIO_STATION_MEDIA_ID = "radio_station"
        const val MEDIA_PODCAST_MEDIA_ID = "podcast"
        const val MEDIA_PODCAST_EPISODE_MEDIA_ID = "podcast_episode"
        const val MEDIA_MUSIC_CAST_MEDIA_ID = "music_cast"
        const val MEDIA_MUSIC_CAST_EPISODE_MEDIA_ID = "music_cast_episode"
        const val MEDIA_ID_DELIMITER = "|"
        const val METADATA_KEY_LAST_PLAYED = "last_played"
        /**
         * NONE is the starting value, and no playback object is chosen for it, so play, stop and
         * skip do nothing until a media id has resolved.
         */
        private enum class MediaType {
            NONE, RADIO_STATION, PODCAST_EPISODE, MUSIC_CAST_EPISODE, MUSIC_STATION
        }
    }

    /**
     * Used both as the session tag and as the log tag in onAudioFocusChange.
     */
    private val MEDIA_SESSION_TAG = "MediaSessionManager"
    private val CUSTOM_ACTION_SKIP_FORWARD = "CUSTOM_ACTION_SKIP_FORWARD"
    private val CUSTOM_ACTION_SKIP_BACK = "CUSTOM_ACTION_SKIP_BACK"
    private val CUSTOM_ACTION_SKIP_NEXT = "CUSTOM_ACTION_SKIP_NEXT"
    private val CUSTOM_ACTION_BLANK = "CUSTOM_ACTION_BLANK"
    /**
     * Shared-preference key holding the media id last started by playAudioFromMediaId, read back
     * by restoreLastAudio.
     */
    private val LAST_MEDIA_ID = "last_media_id"
    /**
     * Milliseconds restoreLastAudio waits before publishing a stopped state for an episode, unless
     * buffering or playback has begun by then.
     */
    private val READY_TO_PLAY_DELAY = 3000L
    /**
     * Searched by exact media id before any type-specific lookup in canPlayAudio and
     * getCurrentAudio.
     */
    internal val mediaMetadataCurrentList = mutableListOf<MediaMetadataCompat>()
    /**
     * Only these four prefixes resolve to a MediaType. Any other prefix, including the plain
     * podcast and music cast ids, leaves the type unchanged in getCurrentAudio and makes
     * canPlayAudio report false for ids not already in the list.
     */
    private val mediaTypeMap: Map<String, MediaType> = mapOf(
        MEDIA_RADIO_STATION_MEDIA_ID to MediaType.RADIO_STATION,
        MEDIA_PODCAST_EPISODE_MEDIA_ID to MediaType.PODCAST_EPISODE,
        MEDIA_MUSIC_CAST_EPISODE_MEDIA_ID to MediaType.MUSIC_CAST_EPISODE,
        MEDIA_MUSIC_STATION_MEDIA_ID to MediaType.MUSIC_STATION
    )

    private var audioFocusRequest: AudioFocusRequest? = null
    private var currentMediaId: String? = null
    private var currentMediaType: MediaType = MediaType.NONE
    private var isBuffering = false
    private var isPlaying = false
    /**
     * Stays false until restoreLastAudio has settled, and onPlay checks it before starting
     * playback.
     */
    private var isReadyToPlay = false
    /**
     * Metadata loaded by canPlayAudio for an id missing from mediaMetadataCurrentList;
     * getCurrentAudio prefers it over the list.
     */
    private var mediaMetadataAdHocAudio: MediaMetadataCompat? = null
    internal var mediaMetadataCurrentAudio: MediaMetadataCompat? = null
    internal var mediaSession: MediaSessionCompat? = null
    /**
     * The most recent id asked for through playAudioFromMediaId, so a lookup that finishes after a
     * newer request can be ignored.
     */
    private var nextMediaId: String? = null
    internal var skipBackEnabled = false
    internal var skipForwardEnabled = false
    internal var skipNextEnabled = false
    private var seekToEnabled = false

    /**
     * -1 is PlaybackStateCompat's unknown-position value; it is published together with
     * playbackSpeed on each state change.
     */
    private var playbackPosition: Long = -1L
    private var playbackSpeed: Float = 1.0f

    private var radioStationSession: RadioStationSession? = null
    private var podcastSession: PodcastSession? = null
    private var musicCastSession: MusicCastSession? = null
    private var musicStationSession: MusicStationSession? = null

    /**
     * Each session object receives this manager so it can report state changes back through the
     * public setters.
     */
    private fun initializeSessionContext() {
        radioStationSession = RadioStationSession(context, this)
        podcastSession = PodcastSession(context, this)
        musicCastSession = MusicCastSession(context, this)
        musicStationSession = MusicStationSession(context, this)
    }

    /**
     * Builds the session and its callback only once, but restoreLastAudio runs on every call, even
     * when the session already exists.
     */
    fun createMediaSession(): MediaSessionCompat.Token {
        if (mediaSession == null) {
            initializeSessionContext()
            val session = MediaSessionCompat(context, MEDIA_SESSION_TAG)
            session.setCallback(
                object : MediaSessionCompat.Callback() {
                    override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {
                        // Marks the manager ready before the lookup, so a later onPlay resumes
                        // directly even if restore has not finished.
                        isReadyToPlay = true
                        playAudioFromMediaId(mediaId)
                    }
                    override fun onPlay() {
                        // Before restore has finished there is nothing to resume, so the session
                        // publishes playing and then stopped with the current metadata, which
                        // leaves it in the stopped state.
                        if (isReadyToPlay) {
                            playAudio(false)
                        } else {
                            setPlaybackStatePlaying()
                            setPlaybackStateStopped(true)
                        }
                    }
                    override fun onPause() {}
                    override fun onPlayFromSearch(query: String?, extras: Bundle?) {}
                    // The system previous and next commands map to the time-skip methods; skipNext
                    // is reached only through the custom action or the media-next key.
                    override fun onSkipToPrevious() {
                        skipBack()
                    }
                    override fun onSkipToNext() {
                        skipForward()
                    }
                    override fun onSeekTo(position: Long) {
                        seekTo(position)
                    }
                    override fun onStop() {
                        stopAudio()
                    }
                    // Each custom action runs only if its flag is set, so a disabled button drawn
                    // by buildState does nothing when pressed. Unknown actions, including the
                    // blank one, go to the default handler.
                    override fun onCustomAction(action: String?, extras: Bundle?) {
                        when (action) {
                            CUSTOM_ACTION_SKIP_BACK -> {
                                if (skipBackEnabled) {
                                    skipBack()
                                }
                            }
                            CUSTOM_ACTION_SKIP_FORWARD -> {
                                if (skipForwardEnabled) {
                                    skipForward()
                                }
                            }
                            CUSTOM_ACTION_SKIP_NEXT -> {
                                if (skipNextEnabled) {
                                    skipNext()
                                }
                            }
                            else -> super.onCustomAction(action, extras)
                        }
                    }
                    override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
                        mediaButtonEvent?.let { event ->
                            val keyEvent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                event.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                event.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as? KeyEvent
                            }
                            // A key press sends a down event and an up event, so acting only on
                            // ACTION_DOWN runs skipNext once per press. The media-next key is
                            // consumed even when skip-next is disabled, so the default handling
                            // never turns it into onSkipToNext.
                            if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
                                when (keyEvent.keyCode) {
                                    KeyEvent.KEYCODE_MEDIA_NEXT -> {
                                        if (skipNextEnabled) {
                                            skipNext()
                                        }
                                        return true
                                    }
                                }
                            }
                        }
                        // Every other key goes to the default handling, which turns media keys
                        // into calls such as onPlay or onSkipToPrevious.
                        return super.onMediaButtonEvent(mediaButtonEvent)
                    }
                }
            )
            session.isActive = true
            mediaSession = session
        }
        restoreLastAudio()
        // Not null here, because the block above assigns the session whenever it was missing.
        return mediaSession!!.sessionToken
    }

    fun getMediaSession(): MediaSessionCompat? {
        return mediaSession
    }

    /**
     * Clearing the field makes the next createMediaSession build a new session and new per-type
     * session objects.
     */
    fun releaseMediaSession() {
        mediaSession?.release()
        mediaSession = null
    }

    /**
     * Calls persistLastAudio with its default null, which clears the stored id so the next restore
     * finds nothing.
     */
    fun clearLastAudio() {
        persistLastAudio()
    }

    private fun persistLastAudio(mediaId: String? = null) {
        Preferences.SetSharedPreference(LAST_MEDIA_ID, mediaId)
    }

    /**
     * An empty stored value counts as no value. With no usable id, or an id that can no longer be
     * played, the manager only becomes ready. With a playable id, the metadata is loaded and
     * published as stopped so controllers show the last item.
     */
    private fun restoreLastAudio() {
        val mediaId = Preferences.GetSharedPreference(LAST_MEDIA_ID, null).let {
            if (it.isNullOrEmpty()) null else it
        }
        if (mediaId != null) {
            canPlayAudio(mediaId) { canPlay ->
                if (canPlay) {
                    mediaMetadataCurrentAudio = getCurrentAudio(mediaId)
                    mediaMetadataCurrentAudio?.let { metadata ->
                        currentMediaId = mediaId
                        when (currentMediaType) {
                            // Stations are published as stopped straight away. Episodes wait
                            // READY_TO_PLAY_DELAY, and the stopped state is skipped if a play
                            // request started buffering or playback in the meantime, so a restore
                            // cannot overwrite live playback.
                            MediaType.RADIO_STATION, MediaType.MUSIC_STATION -> {
                                setPlaybackStateStopped(true)
                                isReadyToPlay = true
                            }
                            else -> {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    if (!isBuffering && !isPlaying) {
                                        setPlaybackStateStopped(true)
                                        isReadyToPlay = true
                                    }
                                }, READY_TO_PLAY_DELAY)
                            }
                        }
                    }
                } else {
                    isReadyToPlay = true
                }
            }
        } else {
            isReadyToPlay = true
        }
    }

    /**
     * The check against nextMediaId drops the result of an older lookup that finishes after a
     * newer request. For example, if "radio_station|1" loads slowly and "radio_station|2" is
     * requested in the meantime, only id 2 plays.
     */
    private fun playAudioFromMediaId(mediaId: String) {
        nextMediaId = mediaId
        canPlayAudio(mediaId) { canPlay ->
            if (canPlay && mediaId == nextMediaId) {
                // Asking again for the current id resumes it only when it is idle, so a repeated
                // request does not restart audio that is buffering or playing.
                if (mediaId == currentMediaId) {
                    if (!isBuffering && !isPlaying) {
                        playAudio(false)
                    }
                } else {
                    // The stop has to come before getCurrentAudio, because that call changes
                    // currentMediaType; in the other order the wrong playback object would be
                    // asked to stop.
                    stopAudio()
                    mediaMetadataCurrentAudio = getCurrentAudio(mediaId)
                    mediaMetadataCurrentAudio?.let {
                        currentMediaId = mediaId
                        // Only ids that resolved to metadata are stored, so restoreLastAudio gets
                        // back a media id that has played before.
                        persistLastAudio(mediaId)
                        playAudio(true)
                    }
                }
            }
        }
    }

    /**
     * isNewAudio tells the playback object whether to start the item fresh or resume it; it is
     * true only when playAudioFromMediaId switches items.
     */
    private fun playAudio(isNewAudio: Boolean) {
        UserSessionManager.setAudioPlaying()
        when (currentMediaType) {
            MediaType.RADIO_STATION -> {
                radioStationSession?.playRadioStation(isNewAudio)
            }
            MediaType.PODCAST_EPISODE -> {
                podcastSession?.playPodcastEpisode(isNewAudio)
            }
            MediaType.MUSIC_CAST_EPISODE -> {
                musicCastSession?.playMusicCastEpisode(isNewAudio)
            }
            MediaType.MUSIC_STATION -> {
                musicStationSession?.playMusicStation(isNewAudio)
            }
            else -> {}
        }
    }

    /**
     * Stops whichever playback object matches the current type. This is also the audio-focus-loss
     * response, and it does not change the published state itself.
     */
    fun stopAudio() {
        UserSessionManager.updateAudioStopTime()
        when (currentMediaType) {
            MediaType.RADIO_STATION -> {
                radioStationSession?.stopRadioStation()
            }
            MediaType.PODCAST_EPISODE -> {
                podcastSession?.stopPodcastEpisode()
            }
            MediaType.MUSIC_CAST_EPISODE -> {
                musicCastSession?.stopMusicCastEpisode()
            }
            MediaType.MUSIC_STATION -> {
                musicStationSession?.stopMusicStation()
            }
            else -> {}
        }
    }

    /**
     * The time-skip methods only act while playing, and only radio stations and podcast episodes
     * support them; other types ignore the call.
     */
    fun skipBack() {
        if (isPlaying) {
            when (currentMediaType) {
                MediaType.RADIO_STATION -> {
                    radioStationSession?.skipBackRadioStation()
                }
                MediaType.PODCAST_EPISODE -> {
                    podcastSession?.skipBackPodcastEpisode()
                }
                else -> {}
            }
        }
    }

    fun skipForward() {
        if (isPlaying) {
            when (currentMediaType) {
                MediaType.RADIO_STATION -> {
                    radioStationSession?.skipForwardRadioStation()
                }
                MediaType.PODCAST_EPISODE -> {
                    podcastSession?.skipForwardPodcastEpisode()
                }
                else -> {}
            }
        }
    }

    /**
     * Skip-next also covers music cast episodes, but not music stations.
     */
    fun skipNext() {
        if (isPlaying) {
            when (currentMediaType) {
                MediaType.RADIO_STATION -> {
                    radioStationSession?.skipNextRadioStation()
                }
                MediaType.PODCAST_EPISODE -> {
                    podcastSession?.skipNextPodcastEpisode()
                }
                MediaType.MUSIC_CAST_EPISODE -> {
                    musicCastSession?.skipNextMusicCastEpisode()
                }
                else -> {}
            }
        }
    }

    /**
     * Seeking is passed on only for podcast episodes while playing; every other case ignores the
     * position.
     */
    fun seekTo(position: Long) {
        if (isPlaying) {
            when (currentMediaType) {
                MediaType.PODCAST_EPISODE -> {
                    podcastSession?.seekToPodcastEpisode(position)
                }
                else -> {}
            }
        }
    }

    /**
     * Turns off every skip and seek flag, so buffering shows disabled controls until the playback
     * object enables them again. If focus is denied, no state or metadata is published and the
     * session keeps its previous state.
     */
    fun setPlaybackStateBuffering(isNewAudio: Boolean) {
        isBuffering = true
        isPlaying = false
        skipBackEnabled = false
        skipForwardEnabled = false
        skipNextEnabled = false
        seekToEnabled = false
        if (requestAudioFocus()) {
            if (isNewAudio) {
                // For a new item the position is reset to unknown and the speed to 1, and the
                // metadata is published before the state so controllers show the new item along
                // with it.
                updatePlaybackPosition(-1L, 1.0f)
                mediaSession?.setMetadata(mediaMetadataCurrentAudio)
            }
            setPlaybackState(PlaybackStateCompat.STATE_BUFFERING)
        }
    }

    /**
     * Leaves the skip and seek flags as they are, so whichever setters ran since the last
     * buffering or stopped call decide which controls are shown.
     */
    fun setPlaybackStatePlaying() {
        isBuffering = false
        isPlaying = true
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING)
    }

    /**
     * Gives up audio focus and clears all control flags. restoreLastAudio calls it with true to
     * publish the restored metadata without playing.
     */
    fun setPlaybackStateStopped(isNewAudio: Boolean) {
        isBuffering = false
        isPlaying = false
        skipBackEnabled = false
        skipForwardEnabled = false
        skipNextEnabled = false
        seekToEnabled = false
        abandonAudioFocus()
        if (isNewAudio) {
            updatePlaybackPosition(-1L, 1.0f)
            mediaSession?.setMetadata(mediaMetadataCurrentAudio)
        }
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED)
    }

    private fun setPlaybackState(state: Int) {
        mediaSession?.setPlaybackState(
            buildState(state)
        )
    }

    /**
     * Without current metadata no actions or custom buttons are added and only the state is set.
     * Custom actions are added forward, next, back for podcasts and radio, and blank, next for
     * music cast episodes. Disabled buttons are still added, with their disabled icon.
     */
    private fun buildState(state: Int): PlaybackStateCompat {
        val builder = PlaybackStateCompat.Builder()
        mediaMetadataCurrentAudio?.let {
            when (currentMediaType) {
                MediaType.PODCAST_EPISODE -> {
                    val skipBackIcon = if (skipBackEnabled) {
                        R.drawable.car_skip_back_15_enabled
                    } else {
                        R.drawable.car_skip_back_15_disabled
                    }
                    val skipForwardIcon = if (skipForwardEnabled) {
                        R.drawable.car_skip_forward_30_enabled
                    } else {
                        R.drawable.car_skip_forward_30_disabled
                    }
                    val skipNextIcon = if (skipNextEnabled) {
                        R.drawable.car_skip_next_enabled
                    } else {
                        R.drawable.car_skip_next_disabled
                    }
                    // ACTION_SEEK_TO is offered only for podcast episodes, and only when
                    // seekToEnabled is set.
                    var playbackState = PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY
                    if (seekToEnabled) {
                        playbackState =
                            playbackState or PlaybackStateCompat.ACTION_SEEK_TO
                    }
                    builder.setActions(playbackState)
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_SKIP_FORWARD, "Skip Forward", skipForwardIcon
                            ).build()
                        )
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_SKIP_NEXT, "Skip Next", skipNextIcon
                            ).build()
                        )
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_SKIP_BACK, "Skip Back", skipBackIcon
                            ).build()
                        )
                }
                MediaType.MUSIC_CAST_EPISODE -> {
                    val skipNextIcon = if (skipNextEnabled) {
                        R.drawable.car_skip_next_enabled
                    } else {
                        R.drawable.car_skip_next_disabled
                    }
                    builder.setActions(PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY)
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_BLANK, " ", R.drawable.car_blank
                            ).build()
                        )
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_SKIP_NEXT, "Skip Next", skipNextIcon
                            ).build()
                        )
                }
                MediaType.MUSIC_STATION -> {
                    builder.setActions(PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY)
                }
                MediaType.RADIO_STATION -> {
                    val skipBackIcon = if (skipBackEnabled) {
                        R.drawable.car_skip_back_30_enabled
                    } else {
                        R.drawable.car_skip_back_30_disabled
                    }
                    val skipForwardIcon = if (skipForwardEnabled) {
                        R.drawable.car_skip_forward_30_enabled
                    } else {
                        R.drawable.car_skip_forward_30_disabled
                    }
                    val skipNextIcon = if (skipNextEnabled) {
                        R.drawable.car_skip_next_enabled
                    } else {
                        R.drawable.car_skip_next_disabled
                    }
                    builder.setActions(PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY)
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_SKIP_FORWARD, "Skip Forward", skipForwardIcon
                            ).build()
                        )
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_SKIP_NEXT, "Skip Next", skipNextIcon
                            ).build()
                        )
                        .addCustomAction(
                            PlaybackStateCompat.CustomAction.Builder(
                                CUSTOM_ACTION_SKIP_BACK, "Skip Back", skipBackIcon
                            ).build()
                        )
                }
                else -> {}
            }
        }
        // The elapsed-realtime timestamp lets controllers advance the shown position from
        // playbackPosition at playbackSpeed while playing.
        builder.setState(
            state,
            playbackPosition,
            playbackSpeed,
            SystemClock.elapsedRealtime()
        )
        return builder.build()
    }

    /**
     * Only stores the values; they take effect at the next setPlaybackState call.
     */
    fun updatePlaybackPosition(position: Long, playbackSpeed: Float) {
        this.playbackPosition = position
        this.playbackSpeed = playbackSpeed
    }

    fun setSkipBackEnabled(enabled: Boolean) {
        skipBackEnabled = enabled
    }

    fun getSkipBackEnabled(): Boolean {
        return skipBackEnabled
    }

    fun setSkipForwardEnabled(enabled: Boolean) {
        skipForwardEnabled = enabled
    }

    fun getSkipForwardEnabled(): Boolean {
        return skipForwardEnabled
    }

    fun setSkipNextEnabled(enabled: Boolean) {
        skipNextEnabled = enabled
    }

    fun getSkipNextEnabled(): Boolean {
        return skipNextEnabled
    }

    fun setSeekToEnabled(enabled: Boolean) {
        seekToEnabled = enabled
    }

    fun getSeekToEnabled(): Boolean {
        return seekToEnabled
    }

    fun getIsPlaying(): Boolean {
        return isPlaying
    }

    fun getMediaMetadataCurrentList(): List<MediaMetadataCompat> {
        return mediaMetadataCurrentList
    }

    fun getMediaMetadataCurrentAudio(): MediaMetadataCompat? {
        return mediaMetadataCurrentAudio
    }

    /**
     * Any kind of loss, including transient and duck-able loss, stops playback. Regaining focus
     * only logs and does not resume.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        Log.d(MEDIA_SESSION_TAG, " onAudioFocusChange focusChange " + focusChange)
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Timber.d("Resume playback or increase volume if needed")
            }
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                stopAudio()
            }
        }
    }

    private fun requestAudioFocus(): Boolean {
        val audioManager = Preferences.GetContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The request is built once and reused on later calls, so abandonAudioFocus releases the
        // same request that holds focus.
        audioFocusRequest = audioFocusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            // Focus changes from the system are sent to onAudioFocusChange, which stops playback
            // on loss.
            setOnAudioFocusChangeListener { focusChange ->
                onAudioFocusChange(focusChange)
            }
        }.build()
        val result = audioManager.requestAudioFocus(audioFocusRequest!!)
        // Any result other than GRANTED, such as a failed request, counts as refusal.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Does nothing if focus was never requested, because the request is only created in
     * requestAudioFocus.
     */
    private fun abandonAudioFocus() {
        val audioManager = Preferences.GetContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioFocusRequest?.let{
            audioManager.abandonAudioFocusRequest(it)
        }
    }

    /**
     * The split always yields at least one part, so index 0 exists even without a delimiter. Ad
     * hoc metadata from the preceding canPlayAudio wins over the list, which means canPlayAudio
     * must run first for the same id. The type changes only when metadata is found and the prefix
     * is known. For example, "radio_station|42" sets RADIO_STATION.
     */
    private fun getCurrentAudio(mediaId: String): MediaMetadataCompat? {
        val mediaIds = mediaId.split(MEDIA_ID_DELIMITER)
        val mediaType = mediaIds[0]
        val mediaMetadataCompat =
            mediaMetadataAdHocAudio ?: mediaMetadataCurrentList.firstOrNull {
                it.description?.mediaId == mediaId
            }
        if (mediaMetadataCompat != null) {
            mediaTypeMap[mediaType]?.let { type ->
                currentMediaType = type
            }
        }
        return mediaMetadataCompat
    }

    /**
     * The callback runs at once for list hits, parse failures and the synchronous loaders. It runs
     * later for podcast episodes, which report through loadPodcastEpisode's callback, and for
     * radio stations, which report from a coroutine on the main dispatcher. Callers must therefore
     * handle both timings.
     */
    private fun canPlayAudio(mediaId: String, callback: (Boolean) -> Unit) {
        // Reset the ad hoc audio.
        mediaMetadataAdHocAudio = null

        // Check the current list for the requested media.
        val mediaMetadataCompat = mediaMetadataCurrentList.firstOrNull {
            it.description?.mediaId == mediaId
        }
        if (mediaMetadataCompat != null) {
            callback(true)
            return
        }

        // The requested media was not found in the current list.
        val mediaIds = mediaId.split(MEDIA_ID_DELIMITER)
        // An id without a delimiter, such as "radio_station", has no second part and is rejected
        // below.
        val mediaType = mediaIds.getOrNull(0)
        val mediaMetadataId = mediaIds.getOrNull(1)

        if (mediaType == null || mediaMetadataId == null) {
            callback(false)
            return
        }

        when (mediaTypeMap[mediaType]) {
            MediaType.PODCAST_EPISODE -> {
                // The schedule id is optional. "podcast_episode|123" yields an empty schedule id
                // and episode id 123.
                val scheduleId = mediaIds.getOrNull(2) ?: ""
                val podcastTab = PodcastTab(context, MediaUtils.last30Days, 3, this)
                // The loaded metadata, or null, is stored as the ad hoc audio, and the callback
                // reports whether it was found.
                podcastTab.loadPodcastEpisode(scheduleId, mediaMetadataId) { mediaMetadata ->
                    mediaMetadataAdHocAudio = mediaMetadata
                    callback(mediaMetadata != null)
                }
            }

            MediaType.MUSIC_CAST_EPISODE -> {
                val scheduleId = mediaIds.getOrNull(2) ?: ""
                val faidrRadioTab = FaidrRadioTab(context, MediaUtils.last30Days, 3, this)
                mediaMetadataAdHocAudio = faidrRadioTab.loadMusicCastEpisode(scheduleId, mediaMetadataId)
                callback(mediaMetadataAdHocAudio != null)
            }

            MediaType.RADIO_STATION -> {
                // The station is loaded inside a coroutine launched on the main dispatcher, so the
                // callback and the ad hoc field update happen after this method has returned.
                CoroutineScope(Dispatchers.Main).launch {
                    val radioStationTab = RadioStationTab(context, MediaUtils.last30Days, 3, this@MediaSessionManager)
                    mediaMetadataAdHocAudio = radioStationTab.loadRadioStation(mediaMetadataId)
                    callback(mediaMetadataAdHocAudio != null)
                }
            }

            MediaType.MUSIC_STATION -> {
                val faidrRadioTab = FaidrRadioTab(context, MediaUtils.last30Days, 3, this)
                mediaMetadataAdHocAudio = faidrRadioTab.loadMusicStation(mediaMetadataId)
                callback(mediaMetadataAdHocAudio != null)
            }

            else -> {
                // A prefix that is not in mediaTypeMap cannot be loaded, so the id is reported as
                // not playable.
                callback(false)
            }
        }
    }

}
