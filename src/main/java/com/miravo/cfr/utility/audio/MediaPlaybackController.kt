/*
 * Keeps a MediaSessionCompat and a media-style notification in step with a track being played, and
 * sends transport commands from both the session and in-app broadcasts to a single
 * PlaybackCallback. A caller starts with startSession, which stores the track in the current*
 * fields, starts and binds MediaPlaybackService, activates the session and posts the first
 * notification. After that, updatePlaybackState, updateNotificationButtons and updateProgress
 * rebuild session state and the notification from those stored fields, and progress-driven reposts
 * are throttled. Every notification goes through post, which hands it to the bound service once
 * connected and to the notification manager before that. Album art arrives later through Glide,
 * and request counters drop results from superseded calls.
 */
package com.miravo.cfr.utility.audio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ServiceConnection
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.activity.discovrtrack.LikedDiscovrTracksActivity
import com.miravo.cfr.activity.discovrtrack.RecentDiscovrTracksActivity
import kotlin.math.max
import timber.log.Timber

/**
 * The context chooses which activity the notification reopens and also backs Glide, so an activity
 * context ties art requests to that activity's lifecycle. On Android 8 and later,
 * notificationChannelId must name a channel that already exists, such as the one
 * createNotificationChannel creates, or the notifications are not shown.
 */
class MediaPlaybackController(
        private val context: Context,
    private val notificationChannelId: String,
    private val notificationId: Int = NOTIFICATION_ID_DEFAULT
) {

    /**
     * Null after release; every use goes through ?., so calls made after release leave the session
     * untouched.
     */
    private var mediaSession: MediaSessionCompat? = null
    private var notificationManager: NotificationManagerCompat? = null
    private var playbackCallback: PlaybackCallback? = null
    /**
     * Set by startSession, and by updateProgress once metadata exists; cleared by stopSession.
     * While it is false, updatePlaybackState, updateNotificationButtons and the album art callback
     * in showNotification post nothing.
     */
    private var isSessionActive = false
    private var broadcastReceiver: BroadcastReceiver? = null
    private var currentTrackTitle = ""
    private var currentArtistName = ""
    /**
     * -1 means no artist; in that case the content intent carries no extra_artist_id.
     */
    private var currentArtistId = -1
    private var currentAlbumArtUrl: String? = null
    /**
     * Both values are in milliseconds. A duration of 0 means unknown and is passed on as null
     * through takeIf { it > 0 }, which drops the progress bar.
     */
    private var currentProgressMs: Long = 0L
    private var currentDurationMs: Long = 0L
    private var currentCanSkipNext = true
    private var currentCanSkipPrevious = true
    /**
     * Each counter is bumped when an album art load starts, and the callback compares its captured
     * value against it. A mismatch means a newer call has replaced that request, so the result is
     * dropped.
     */
    private var metadataRequestId = 0
    private var notificationRequestId = 0

    /**
     * Used to move notification posts onto the main thread, so post and the service fields it
     * reads are used from one thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "MediaPlaybackController"
        private const val MEDIA_SESSION_TAG = "MediaPlaybackSession"
        const val ACTION_PLAY = "ACTION_PLAY"
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_NEXT = "ACTION_NEXT"
        const val ACTION_PREVIOUS = "ACTION_PREVIOUS"

        // Constants for channel ID and notification ID
        const val CHANNEL_ID = "media_playback_channel"
        const val CHANNEL_NAME = "Media Playback"
        const val NOTIFICATION_ID_DEFAULT = 1001

        // Uses CHANNEL_ID, not the instance's notificationChannelId. IMPORTANCE_LOW shows the
        // notification without sound. Creating a channel that already exists does not reset the
        // importance a user has changed.
        fun createNotificationChannel(context: Context) {
            val channel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            channel.description = "Media playback controls and lock screen notifications"
            channel.setShowBadge(false)
            channel.enableLights(false)
            channel.enableVibration(false)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Runs before the property initializers declared further down (lastNotificationUpdateTime,
     * pendingNotificationUpdate, the service fields). Code added here must not read those, because
     * they are not yet initialized.
     */
    init {
        Timber.tag(TAG).d("init called")
        notificationManager = NotificationManagerCompat.from(context)
        createMediaSession()
        registerBroadcastReceiver()
    }


    /**
     * Receives the ACTION_* broadcasts sent by the notification buttons and forwards each to the
     * same callback methods the media session uses. Actions not listed are ignored.
     */
    private fun registerBroadcastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    ACTION_PLAY -> playbackCallback?.onPlay()
                    ACTION_PAUSE -> playbackCallback?.onPause()
                    ACTION_NEXT -> playbackCallback?.onSkipToNext()
                    ACTION_PREVIOUS -> playbackCallback?.onSkipToPrevious()
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction(ACTION_PLAY)
            addAction(ACTION_PAUSE)
            addAction(ACTION_NEXT)
            addAction(ACTION_PREVIOUS)
        }

        try {
            // Registered on the application context so it outlives any activity passed in; release
            // unregisters it on that same context. RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app. A failed registration is only logged, and the buttons then
            // have no effect.
            ContextCompat.registerReceiver(
                context.applicationContext,
                broadcastReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register media button receiver", e)
        }
    }
    /**
     * The null check makes this run once; after release the session stays null and is not
     * recreated.
     */
    private fun createMediaSession() {
        if (mediaSession == null) {
            mediaSession = MediaSessionCompat(context, MEDIA_SESSION_TAG).apply {
                setCallback(object : MediaSessionCompat.Callback() {
                    override fun onPlay() {
                        playbackCallback?.onPlay()
                    }

                    override fun onPause() {
                        playbackCallback?.onPause()
                    }

                    override fun onSkipToNext() {
                        playbackCallback?.onSkipToNext()
                    }

                    override fun onSkipToPrevious() {
                        playbackCallback?.onSkipToPrevious()
                    }

                    // A system stop request is treated as a pause, because the callback has no
                    // stop method.
                    override fun onStop() {
                        playbackCallback?.onPause()
                    }
                })
                setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                )
            }
        }
    }

    fun setPlaybackCallback(callback: PlaybackCallback) {
        this.playbackCallback = callback
    }

    /**
     * Must be called before the update methods can show anything, because they require a non-empty
     * title and an active session. durationMs null or 0 leaves the duration unknown until
     * updateMetadata or updateProgress supplies one.
     */
    fun startSession(
        trackTitle: String,
        artistName: String,
        artistId : Int,
        albumArtUrl: String? = null,
        canSkipNext: Boolean = true,
        canSkipPrevious: Boolean = true,
        durationMs: Long? = null
    ) {
        Timber.tag(TAG).d("startSession: title=$trackTitle, notificationId=${notificationId}")
        try {
            // Cancels 1001 unconditionally, even when it is this controller's own id, and cancels
            // each of 1000 to 1003 that differs from notificationId. A fresh notification is
            // posted further down.
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            nm?.apply {
                cancel(NOTIFICATION_ID_DEFAULT)
                listOf(1000, 1001, 1002, 1003).forEach { id ->
                    if (id != notificationId) cancel(id)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        currentCanSkipNext = canSkipNext
        currentCanSkipPrevious = canSkipPrevious
        // Position restarts at 0 for every new track; a null duration becomes 0, which means
        // unknown.
        currentProgressMs = 0L
        currentDurationMs = durationMs ?: 0L
        currentTrackTitle = trackTitle
        currentArtistName = artistName
        currentArtistId = artistId
        currentAlbumArtUrl = albumArtUrl
        // Clears the throttle so the next updateProgress call reposts at once, whatever the timing
        // of the previous track.
        lastNotificationUpdateTime = 0L
        // Binding completes asynchronously, so the first post below usually goes through the
        // notification manager. onServiceConnected then reposts lastBuilder through the service.
        startPlaybackService()

        // Activates the session only once per start; a second startSession for the next track
        // reuses the active session.
        mediaSession?.let { session ->
            if (!isSessionActive) {
                session.isActive = true
                isSessionActive = true
            }

            updateMetadata(trackTitle, artistName, albumArtUrl, currentDurationMs.takeIf { it > 0 })

            val playbackActions = buildPlaybackActions(canSkipNext, canSkipPrevious)

            // Speed 1 with elapsedRealtime as the update time lets session clients advance the
            // position on their own between updateProgress calls.
            val playbackState = PlaybackStateCompat.Builder()
                .setState(
                    PlaybackStateCompat.STATE_PLAYING,
                    currentProgressMs,
                    1f,
                    SystemClock.elapsedRealtime()
                )
                .setActions(playbackActions)
                .build()

            mediaSession?.setPlaybackState(playbackState)

            // Cancel any pending updates
            pendingNotificationUpdate?.let { mainHandler.removeCallbacks(it) }
            pendingNotificationUpdate = null

            // Show the notification on the main thread
            mainHandler.post {
                showNotification(
                    trackTitle = trackTitle,
                    artistName = artistName,
                    albumArtUrl = albumArtUrl,
                    isPlaying = true,
                    canSkipNext = canSkipNext,
                    canSkipPrevious = canSkipPrevious,
                    progressMs = currentProgressMs,
                    durationMs = currentDurationMs.takeIf { it > 0 }
                )
            }
        }
    }

    /**
     * Can be called on its own to change the track info. A null albumArtUrl keeps the stored URL,
     * and a null or non-positive duration keeps the stored duration. The stored title and artist
     * are always replaced.
     */
    fun updateMetadata(
        trackTitle: String,
        artistName: String,
        albumArtUrl: String? = null,
        durationMs: Long? = null
    ) {
        currentTrackTitle = trackTitle
        currentArtistName = artistName
        if (albumArtUrl != null) {
            currentAlbumArtUrl = albumArtUrl
        }
        if (durationMs != null && durationMs > 0) {
            currentDurationMs = durationMs
        }

        val metadataBuilder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, trackTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artistName)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artistName)

        // The metadata carries a duration only when this call supplies a positive one; otherwise
        // clients see none until updateMetadataDuration adds it.
        durationMs?.takeIf { it > 0 }?.let {
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it)
        }

        // Example: a call for track A gets id 1 and a call for track B gets id 2. When A's art
        // finishes loading, 1 != 2, so A's metadata never overwrites B's.
        val requestId = ++metadataRequestId
        if (!albumArtUrl.isNullOrBlank()) {
            loadAlbumArt(albumArtUrl) { bitmap ->
                if (requestId != metadataRequestId) return@loadAlbumArt
                // When loading fails, the metadata is still set without art, so the title is not
                // lost.
                val finalMetadata =
                    bitmap?.let {
                        MediaMetadataCompat.Builder(metadataBuilder.build())
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, it)
                            .build()
                    }
                        ?: metadataBuilder.build()
                mediaSession?.setMetadata(finalMetadata)
            }
        } else {
            // Without a URL the metadata is set at once and carries no album art.
            mediaSession?.setMetadata(metadataBuilder.build())
        }
    }

    /**
     * Copies the current session metadata and changes only the duration. It does nothing when no
     * metadata has been set yet or the duration is 0 or less.
     */
    private fun updateMetadataDuration(durationMs: Long) {
        if (durationMs <= 0L) return
        mediaSession?.controller?.metadata?.let { existing ->
            val updated = MediaMetadataCompat.Builder(existing)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                .build()
            mediaSession?.setMetadata(updated)
        }
    }




    /**
     * Stores the skip flags so later progress and button updates reuse them, then republishes the
     * state at the stored position.
     */
    fun updatePlaybackState(isPlaying: Boolean, canSkipNext: Boolean = true, canSkipPrevious: Boolean = true) {
        Timber.tag(TAG).d("updatePlaybackState isPlaying $isPlaying  canSkipNext $canSkipNext canSkipPrevious $canSkipPrevious")
        currentCanSkipNext = canSkipNext
        currentCanSkipPrevious = canSkipPrevious

        val state = if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        val playbackActions = buildPlaybackActions(canSkipNext, canSkipPrevious)


        // Speed 0 while paused stops clients from advancing the position past currentProgressMs.
        val playbackState = PlaybackStateCompat.Builder()
            .setState(
                state,
                currentProgressMs,
                if (isPlaying) 1f else 0f,
                SystemClock.elapsedRealtime()
            )
            .setActions(playbackActions)
            .build()
        Timber.tag(TAG).d( "state $state mediaSession $mediaSession")
        mediaSession?.setPlaybackState(playbackState)

        // Update notification to reflect new state
        lastNotificationUpdateTime = 0L
        Timber.tag(TAG).d( "currentTrackTitle $currentTrackTitle isSessionActive $isSessionActive")
        // Skipped before startSession and after stopSession; session state is still updated in
        // those cases.
        if (currentTrackTitle.isNotEmpty() && isSessionActive) {
            showNotification(
                currentTrackTitle,
                currentArtistName,
                currentAlbumArtUrl,
                isPlaying,
                canSkipNext,
                canSkipPrevious,
                progressMs = currentProgressMs,
                durationMs = currentDurationMs.takeIf { it > 0 }
            )
        }
    }

    /**
     * Keeps play/pause as it stands by reading it from the session's last state; with no state
     * yet, isPlaying is false and the play button is shown.
     */
    fun updateNotificationButtons(canSkipNext: Boolean, canSkipPrevious: Boolean) {
        currentCanSkipNext = canSkipNext
        currentCanSkipPrevious = canSkipPrevious
        val isPlaying = mediaSession?.controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        if (currentTrackTitle.isNotEmpty() && isSessionActive) {
            showNotification(
                trackTitle = currentTrackTitle,
                artistName = currentArtistName,
                albumArtUrl = currentAlbumArtUrl,
                isPlaying = isPlaying,
                canSkipNext = canSkipNext,
                canSkipPrevious = canSkipPrevious,
                progressMs = currentProgressMs,
                durationMs = currentDurationMs.takeIf { it > 0 }
            )
        }
    }

    /**
     * Wall-clock time of the last progress-driven notification post; 0 forces the next one.
     */
    private var lastNotificationUpdateTime = 0L
    private val NOTIFICATION_UPDATE_INTERVAL_MS = 5000L // 5 seconds


    /**
     * Called often while playing. The session state is updated on every call, but the notification
     * is reposted at most once per NOTIFICATION_UPDATE_INTERVAL_MS.
     */
    fun updateProgress(progressMs: Long, durationMs: Long?) {
        // Negative positions are clamped to 0.
        currentProgressMs = progressMs.coerceAtLeast(0L)
        if (durationMs != null && durationMs > 0L) {
            currentDurationMs = durationMs
            updateMetadataDuration(durationMs)
        }

        mediaSession?.let { session ->
            val metadata = session.controller?.metadata ?: return
            val playbackState = mediaSession?.controller?.playbackState
            val state = playbackState?.state ?: PlaybackStateCompat.STATE_NONE
            val isPlaying = state == PlaybackStateCompat.STATE_PLAYING

            // Reuses the actions already on the session; the stored skip flags are used only when
            // no state exists.
            val actions = playbackState?.actions
                ?: buildPlaybackActions(currentCanSkipNext, currentCanSkipPrevious)

            val updatedState = PlaybackStateCompat.Builder()
                .setState(
                    state,
                    currentProgressMs,
                    if (isPlaying) 1f else 0f,
                    SystemClock.elapsedRealtime()
                )
                .setActions(actions)
                .build()
            mediaSession?.setPlaybackState(updatedState)

            // Throttle notification updates
            val currentTime = System.currentTimeMillis()
            // Example: posts at 10000 ms, then calls at 12000 ms and 14999 ms are skipped, and the
            // call at 15000 ms posts again.
            if (currentTime - lastNotificationUpdateTime < NOTIFICATION_UPDATE_INTERVAL_MS && lastNotificationUpdateTime != 0L) {
                return
            }
            lastNotificationUpdateTime = currentTime

            // An active session gets the lighter progress-only rebuild.
            if (isSessionActive) {
                updateNotificationProgress(currentProgressMs, currentDurationMs.takeIf { it > 0 })
            } else {
                // Also reached after stopSession, because the session keeps its metadata; a
                // progress update then reactivates the flag and shows the notification without
                // album art.
                isSessionActive = true
                val title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE).orEmpty()
                val artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST).orEmpty()
                showNotification(
                    title,
                    artist,
                    albumArtUrl = null,
                    isPlaying = isPlaying,
                    canSkipNext = currentCanSkipNext,
                    canSkipPrevious = currentCanSkipPrevious,
                    progressMs = currentProgressMs,
                    durationMs = currentDurationMs.takeIf { it > 0 }
                )
            }
        }
    }

    /**
     * Rebuilds the whole notification with a progress bar from the stored fields. The skip flags
     * come from currentCanSkipNext and currentCanSkipPrevious, and the large icon is always the
     * default artwork.
     */
    private fun updateNotificationProgress(progressMs: Long, durationMs: Long?) {
        Timber.tag(TAG).d("updateNotificationProgress: $isSessionActive currentTrackTitle $currentTrackTitle")
        // With no known duration there is no bar to draw, so nothing is posted.
        if (durationMs == null || durationMs <= 0 || currentTrackTitle.isEmpty() || !isSessionActive) return

        val token = mediaSession?.sessionToken ?: return
        // setProgress takes ints, so values are clamped. Example: progress 200000 with duration
        // 180000 becomes 180000, and anything above Int.MAX_VALUE is capped there.
        val safeProgress = minOf(progressMs, durationMs).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val safeDuration = durationMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val isPlaying = (mediaSession?.controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING)

        // Decide target Activity based on current context
        val targetClass: Class<out android.app.Activity> =
            when {
                // Matches only when the constructor received one of these activities; an
                // application or service context falls through to MainActivity.
                context is LikedDiscovrTracksActivity -> LikedDiscovrTracksActivity::class.java
                context is RecentDiscovrTracksActivity -> RecentDiscovrTracksActivity::class.java
                context is ArtistProfileActivity -> ArtistProfileActivity::class.java
                else -> MainActivity::class.java
            }

        val contentIntent = Intent(context, targetClass).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a
            // new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Optionally carry extra IDs
            if (context is ArtistProfileActivity && currentArtistId != -1) {
                putExtra("extra_artist_id", currentArtistId)
            }
        }


        // Request code 0 with FLAG_UPDATE_CURRENT means every rebuild overwrites the extras of the
        // one shared content PendingIntent.
        val contentPending = PendingIntent.getActivity(
            context,
            0,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val safeTitle = if (currentTrackTitle.isBlank()) "No Name" else currentTrackTitle

        val builder = NotificationCompat.Builder(context, notificationChannelId)
            .setSmallIcon(R.drawable.ic_notification_faidr)
            .setContentTitle(safeTitle)
            .setColor(ContextCompat.getColor(context, R.color.primary_purple2))
            .setContentIntent(contentPending)
            .setSubText(currentArtistName)
            .setProgress(safeDuration, safeProgress, false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .setShowWhen(false)
            .setAutoCancel(false)
            .setLargeIcon(getDefaultArtwork())

        val playPauseAction = if (isPlaying) {
            NotificationCompat.Action(
                R.drawable.ic_pause_artist,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_PAUSE)
            )
        } else {
            NotificationCompat.Action(
                R.drawable.ic_play_artist,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_PLAY)
            )
        }

        val actions = mutableListOf<NotificationCompat.Action>()

        if (currentCanSkipPrevious) {
            actions += NotificationCompat.Action(
                android.R.drawable.ic_media_previous,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_PREVIOUS)
            )
        }
        actions += playPauseAction
        if (currentCanSkipNext) {
            actions += NotificationCompat.Action(
                android.R.drawable.ic_media_next,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_NEXT)
            )
        }

        actions.forEach { builder.addAction(it) }

        // Example: with both skips, actions are [previous, play/pause, next] and the indices are
        // [1, 0, 2]. Without previous, actions are [play/pause, next] and the indices are [0, 1].
        // Without either skip, only [0] is shown.
        val compactIndices = mutableListOf<Int>()
        compactIndices.add(if (currentCanSkipPrevious) 1 else 0)
        if (currentCanSkipPrevious) compactIndices.add(0)
        if (currentCanSkipNext) compactIndices.add(actions.size - 1)

        builder.setStyle(
            androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(*compactIndices.toIntArray())
                .setMediaSession(token)
        )

        // On Android 13 and later, nothing is posted without POST_NOTIFICATIONS; the session state
        // is still updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                Log.w(TAG, "Notification permission not granted; skipping media notification")
                return
            }
        }


        Timber.tag(TAG).d("updateNotificationProgress: exit isSessionActive $isSessionActive currentTrackTitle $currentTrackTitle")
        Timber.tag(TAG).d("updateNotificationProgress: Posting media control notification with ID=$notificationId")

        post(builder)
    }

    /**
     * Posts the notification right away with the default artwork, then rebuilds it once album art
     * loads. The defaults fill any argument left out from the stored fields.
     */
    private fun showNotification(
        trackTitle: String,
        artistName: String,
        albumArtUrl: String?,
        isPlaying: Boolean,
        canSkipNext: Boolean = currentCanSkipNext,
        canSkipPrevious: Boolean = currentCanSkipPrevious,
        progressMs: Long = currentProgressMs,
        durationMs: Long? = currentDurationMs.takeIf { it > 0 }
    ) {
        // Without a session, after release, nothing is shown.
        val token = mediaSession?.sessionToken ?: return
        
        Timber.tag(TAG).d("showNotification: title=$trackTitle, artist=$artistName, notificationId=$notificationId, isPlaying=$isPlaying")
        
        // Decide target Activity based on current context
        val targetClass: Class<out android.app.Activity> =
            when {
                context is LikedDiscovrTracksActivity -> LikedDiscovrTracksActivity::class.java
                context is RecentDiscovrTracksActivity -> RecentDiscovrTracksActivity::class.java
                context is ArtistProfileActivity -> ArtistProfileActivity::class.java
                else -> MainActivity::class.java
            }

        val contentIntent = Intent(context, targetClass).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Optionally carry extra IDs
            if (context is ArtistProfileActivity && currentArtistId != -1) {
                putExtra("extra_artist_id", currentArtistId)
            }
        }

        val contentPending = PendingIntent.getActivity(
            context,
            0,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Blank titles are shown as "No Name".
        val safeTitle = if (trackTitle.isBlank()) "No Name" else trackTitle

        val builder = NotificationCompat.Builder(context, notificationChannelId)
            .setSmallIcon(R.drawable.ic_notification_faidr)
            .setContentTitle(safeTitle)
            .setColor(ContextCompat.getColor(context, R.color.primary_purple2))
            .setContentIntent(contentPending)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .setShowWhen(false)
            .setAutoCancel(false)

        
        // Add playback control actions
        val playPauseAction = if (isPlaying) {
            NotificationCompat.Action(
                R.drawable.ic_pause_artist,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_PAUSE)
            )
        } else {
            NotificationCompat.Action(
                R.drawable.ic_play_artist,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_PLAY)
            )
        }

        val actions = mutableListOf<NotificationCompat.Action>()

        if (canSkipPrevious) {
            actions += NotificationCompat.Action(
                android.R.drawable.ic_media_previous,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_PREVIOUS)
            )
        }
        actions += playPauseAction
        if (canSkipNext) {
            actions += NotificationCompat.Action(
                android.R.drawable.ic_media_next,
                context.getString(android.R.string.unknownName),
                createPendingIntent(ACTION_NEXT)
            )
        }

        actions.forEach { builder.addAction(it) }

        val compactIndices = mutableListOf<Int>()
        compactIndices.add(if (canSkipPrevious) 1 else 0)
        if (canSkipPrevious) compactIndices.add(0)
        if (canSkipNext) compactIndices.add(actions.size - 1)

        builder.setStyle(
            androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(*compactIndices.toIntArray())
                .setMediaSession(token)
        )

        // A blank artist leaves out the subtext.
        if (artistName.isNotBlank()) {
            builder.setSubText(artistName)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                Log.w(TAG, "Notification permission not granted; skipping media notification")
                return
            }
        }

        // Start with the default artwork
        builder.setLargeIcon(getDefaultArtwork())
        
        // Post the notification immediately on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                Timber.tag(TAG).d("showNotification: Posting notification with ID=$notificationId, title=$safeTitle")
                post(builder)
            } catch (e: SecurityException) {
                Log.e(TAG, "Unable to show media notification", e)
            }
        } else {
            mainHandler.post {
                try {
                    Timber.tag(TAG).d("showNotification: Posting notification (from handler) with ID=$notificationId, title=$safeTitle")
                    post(builder)
                } catch (e: SecurityException) {
                    Log.e(TAG, "Unable to show media notification", e)
                }
            }
        }
        
        // Bumped only after the immediate post, so a later showNotification makes this call's art
        // callback stale.
        val requestId = ++notificationRequestId
        // Then load album art asynchronously
        if (!albumArtUrl.isNullOrBlank()) {
            // Also drops the art if stopSession ran while loading, so a stopped session is not
            // brought back.
            loadAlbumArt(albumArtUrl) { bitmap ->
                if (requestId != notificationRequestId || !isSessionActive) return@loadAlbumArt
                // Rebuild notification with new artwork
                val newBuilder = NotificationCompat.Builder(context, notificationChannelId)
                    .setSmallIcon(R.drawable.ic_notification_faidr)
                    .setContentTitle(safeTitle)
                    .setColor(ContextCompat.getColor(context, R.color.primary_purple2))
                    .setContentIntent(contentPending)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                    .setOnlyAlertOnce(true)
                    .setOngoing(isPlaying)
                    .setShowWhen(false)
                    .setAutoCancel(false)
                    .setLargeIcon(bitmap ?: getDefaultArtwork())
                
                if (artistName.isNotBlank()) {
                    newBuilder.setSubText(artistName)
                }
                
                // Reuses the actions and compact indices computed above, so the buttons match this
                // call's arguments even if state has changed since.
                actions.forEach { newBuilder.addAction(it) }
                newBuilder.setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(*compactIndices.toIntArray())
                        .setMediaSession(token)
                )
                
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        Timber.tag(TAG).d("showNotification: Posting artwork update with ID=$notificationId")
                        post(newBuilder)
                    } catch (e: SecurityException) {
                        Log.e(TAG, "Unable to update notification artwork", e)
                    }
                } else {
                    mainHandler.post {
                        try {
                            Timber.tag(TAG).d("showNotification: Posting artwork update (from handler) with ID=$notificationId")
                            post(newBuilder)
                        } catch (e: SecurityException) {
                            Log.e(TAG, "Unable to update notification artwork", e)
                        }
                    }
                }
            }
        }
    }

    private var pendingNotificationUpdate: Runnable? = null

    // The foreground service keeps playback alive in the background: it is started and bound with
    // the session and shows the latest media notification as its foreground notification.
    private var playbackService: MediaPlaybackService? = null
    /**
     * Stays false when bindService fails, so the next startSession tries again.
     */
    private var serviceBound = false
    /**
     * True once the service has promoted a notification to foreground; later posts only update it.
     */
    private var isForeground = false
    /**
     * Kept so a post made before binding completes can be replayed once the service connects.
     */
    private var lastBuilder: NotificationCompat.Builder? = null
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Null when the binder is not the service's LocalBinder; posts then keep using the
            // notification manager.
            playbackService = (binder as? MediaPlaybackService.LocalBinder)?.getService()
            lastBuilder?.let { post(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            playbackService = null
        }
    }

    /**
     * No-op while bound. The service is started as a foreground service and then bound, and post
     * later supplies its foreground notification.
     */
    private fun startPlaybackService() {
        if (serviceBound) return
        val intent = Intent(context, MediaPlaybackService::class.java)
        try {
            ContextCompat.startForegroundService(context, intent)
            serviceBound = context.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to start media playback service", e)
        }
    }

    /**
     * Three cases. With no service connected, the notification manager shows it. With a connected
     * service that is not yet foreground, the service is promoted with this notification. After
     * that, the service updates it under the same id.
     */
    private fun post(builder: NotificationCompat.Builder) {
        lastBuilder = builder
        val service = playbackService
        when {
            service == null -> notificationManager?.notify(notificationId, builder.build())
            isForeground -> service.updateNotification(builder, notificationId)
            else -> {
                // Replaces the service's placeholder, which uses the same id.
                service.startForegroundFromNotification(builder, notificationId)
                isForeground = true
            }
        }
    }

    /**
     * The request code comes from the action string, so each of the four actions keeps its own
     * PendingIntent and FLAG_UPDATE_CURRENT reuses it on every rebuild.
     */
    private fun createPendingIntent(action: String): PendingIntent {
        // Route through MediaButtonReceiver
        val intent = Intent(context, MediaButtonReceiver::class.java).apply {
            this.action = action
        }
        return PendingIntent.getBroadcast(
            context,
            action.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The callback gets a bitmap, or null on failure, on clear, or when Glide throws
     * synchronously. Callers must treat null as "use the default".
     */
    private fun loadAlbumArt(url: String, callback: (Bitmap?) -> Unit) {
        try {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        callback(resource)
                    }

                    // Can also fire after a successful load, for example when the Glide request is
                    // cleared with its lifecycle; callers then receive a second, null result.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        callback(null)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        callback(null)
                    }
                })
        } catch (e: Exception) {
            Log.e(TAG, "Album art load failed", e)
            callback(null)
        }
    }

    /**
     * Decodes the resource anew on every call; nothing is cached.
     */
    private fun getDefaultArtwork(): Bitmap {
        return BitmapFactory.decodeResource(context.resources, R.drawable.image_unavailable)
    }


    /**
     * Example: 3725000 ms gives 3725 s, which is 1 h, 2 min, 5 s, formatted as "1:02:05". 65000 ms
     * gives "01:05". Negative input counts as 0.
     */
    private fun formatDuration(ms: Long): String {
        val totalSeconds = max(0L, ms) / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Reverses startSession. The title, artist and session metadata are kept, so a later
     * updateProgress can reactivate the notification.
     */
    fun stopSession() {
        Timber.tag(TAG).d("stopSession called")
        mediaSession?.isActive = false
        isSessionActive = false
        // Cancels every notification this app has posted, not only this controller's id.
        notificationManager?.cancelAll()
        playbackService?.stopForegroundService()
        // Unbinds only after a successful bind, because unbinding an unbound connection throws.
        if (serviceBound) context.applicationContext.unbindService(serviceConnection)
        serviceBound = false
        isForeground = false
        playbackService = null
        currentProgressMs = 0L
        currentDurationMs = 0L
    }

    /**
     * stopSession runs first so the service is released while the session still exists. Afterwards
     * the session and receiver are gone, and commands no longer reach any callback.
     */
    fun release() {
        stopSession()
        broadcastReceiver?.let {
            try {
                context.applicationContext.unregisterReceiver(it)
                Log.d("LeakCanary-APP", "MediaPlayBackController broadcast unregister 723")
            } catch (e: Exception) {
                Log.w(TAG, "Media button receiver already unregistered or invalid", e)
            }
        }
        broadcastReceiver = null
        mediaSession?.release()
        mediaSession = null
        notificationManager = null
        playbackCallback = null
    }

    /**
     * Stop, pause, play and play/pause are always allowed; the skip bits are added only when the
     * flags allow them, so a client cannot request a skip the caller has ruled out.
     */
    private fun buildPlaybackActions(canSkipNext: Boolean, canSkipPrevious: Boolean): Long {
        var actions = PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PLAY_PAUSE
        if (canSkipNext) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        }
        if (canSkipPrevious) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }
        return actions
    }
    /**
     * Receives commands from both the media session and the notification buttons. A session stop
     * request also arrives as onPause.
     */
    interface PlaybackCallback {
        fun onPlay()

        fun onPause()

        fun onSkipToNext()

        fun onSkipToPrevious()

    }
}
