/*
 * Turns play, pause, next and previous requests from the UI and from the media notification into
 * calls on the shared ExoPlayerManager, and keeps a track list provider, a media session
 * controller and one UI callback in step. playTrack is the hub: it checks the index, then pauses
 * the track already playing, resumes a paused one, or starts a new one. For a started track,
 * handlePlayerStateChange receives the player's state codes and completes the change. A busy flag
 * and a single pending index serialize changes, so taps made while a track loads collapse into the
 * latest one. A main-looper handler drives a one-second progress loop for the notification, and
 * most UI updates are posted to the main looper as fresh TrackItem copies.
 */
package com.miravo.cfr.utility.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.model.TrackItem
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import timber.log.Timber

/**
 * Holds no track list of its own: every index refers to trackProvider. The pause and track-end
 * paths cast context to BaseActivity to fire analytics, so they need an activity context.
 */
class TrackPlaybackManager(
    private val context: Context,
    private val trackProvider: TrackPlaybackProvider,
    private val analyticsTracker: AnalyticsTracker
) {

    /**
     * Shared player object referenced directly. Its currentUrl and playing state are read in
     * playTrack and in the media-control handlers to decide which branch applies.
     */
    private val playerManager = ExoPlayerManager
    private val TAG = "TrackPlaybackManager"


    /**
     * Single UI listener. setStateChangeCallback replaces it and release clears it, after which
     * state changes reach no one.
     */
    private var stateChangeCallback: TrackStateChangeCallback? = null
    /**
     * Stays null unless initializeMediaSession has run, so every session update below is skipped
     * for a manager built with the plain constructor.
     */
    private var mediaPlaybackController: MediaPlaybackController? = null

    // Progress update
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Track whose progress the loop reports. It is set when playback starts or becomes ready and
     * cleared by stopProgressUpdates, and the runnable does nothing while it is null.
     */
    private var currentTrackInfo: TrackItem? = null

    // Track which track we last played (to detect changes)
    private var lastPlayedIndex: Int = -1

    // Flag to prevent concurrent track changes
    private var isProcessingTrackChange = false

    // Pending track change request (when user taps during processing)
    private var pendingTrackIndex: Int = -1

    /**
     * Set only just before the resume fallback calls play again, so an IDLE state reported during
     * that restart does not stop the notification session. The IDLE branch consumes it once.
     */
    private var suppressNotificationStop = false

    // Set when the media controls pause; cleared by the next playTrack request.
    private var isPausedFromMediaControls = false




    // ---------------- PROGRESS UPDATE RUNNABLE ----------------

    private val progressRunnable = object : Runnable {
        // Reposts itself only while a track is set and the player reports playing, so a pause or
        // stop ends the loop without an explicit cancel.
        override fun run() {
            currentTrackInfo?.let { track ->
                if (playerManager.isPlaying()) {
                    val position = playerManager.getCurrentPosition()

                    val playerDuration = playerManager.getDuration()
                    val trackDuration = track.durationMs

                    // The back-fill writes into whichever TrackItem currentTrackInfo holds. After
                    // READY, that is a copy rather than the provider's list item.
                    if (playerDuration != null && playerDuration > 0) {
                        if (track.durationMs == null || track.durationMs == 0L) {
                            track.durationMs = playerDuration
                        }
                    }

                    // The player's duration wins over the stored one. A player value of 0 is not
                    // null, so it is kept and the 500 ms retry path runs even if the track has a
                    // duration. Example: player null and track 180000 give 180000 and an update;
                    // player 0 and track 180000 give 0 and no update.
                    val durationMs = playerDuration ?: trackDuration


                    if (durationMs != null && durationMs > 0) {
                        mediaPlaybackController?.updateProgress(position, durationMs)
                        progressHandler.postDelayed(this, 1000)
                    } else {
                        // If duration is still not available, wait a bit longer
                        progressHandler.postDelayed(this, 500)
                    }
                }
            }
        }
    }



    // Initialize media session
    private fun initializeMediaSession() {
        // Create notification channel
        MediaPlaybackController.createNotificationChannel(context)

        // Built after createNotificationChannel has run with the same context. Its callback routes
        // the notification buttons back into this manager.
        mediaPlaybackController = MediaPlaybackController(
            context = context,
            notificationChannelId = "media_playback_channel"
        ).apply {
            // Notification play and pause go through dedicated handlers that first line up the
            // provider's index, while next and previous reuse the methods the UI calls.
            setPlaybackCallback(object : MediaPlaybackController.PlaybackCallback {
                override fun onPlay() {
                    handlePlayFromMediaControls()
                }

                override fun onPause() {
                    handlePauseFromMediaControls()
                }

                override fun onSkipToNext() {
                    playNextTrack()
                }

                override fun onSkipToPrevious() {
                    playPreviousTrack()
                }
            })
        }

        // Set up duration callback from player
        playerManager.setDurationCallback { duration ->

            val durationMs = duration.toLong()
            // Update current track duration if not set
            currentTrackInfo?.let { track ->

                if (track.durationMs == null || track.durationMs == 0L) {
                    // Filled only when the track has no duration yet, so this hook never
                    // overwrites a known duration. The progress loop and handlePlayerStateChange
                    // can still replace it.
                    track.durationMs = durationMs

                    // Force immediate progress update
                    val currentIndex = trackProvider.currentTrackIndex
                    // The immediate update needs a selected provider index and active playback.
                    // Otherwise the next tick of the progress loop reads the duration from the
                    // player.
                    if (currentIndex >= 0 && playerManager.isPlaying()) {
                        mediaPlaybackController?.updateProgress(
                            playerManager.getCurrentPosition(),
                            durationMs
                        )
                    }
                }
            }
        }
    }

    /**
     * Handles a notification play tap by routing into playTrack, whose toggle decides the outcome
     * from the player's state. If the player is already playing that track, playTrack pauses it
     * instead.
     */
    private fun handlePlayFromMediaControls() {
        var currentIndex = trackProvider.currentTrackIndex

        val playerUrl = playerManager.currentUrl

        Timber.tag(TAG).d(
            "handlePlayFromMediaControls: currentIndex=$currentIndex, " +
                    "playerCurrentUrl=$playerUrl"
        )

        // With no selected index, the provider is searched for the track whose playUrl equals the
        // player's URL, and that track is selected. Example: the player URL matches index 2 of 4
        // tracks, so index 2 is selected and then toggled.
        if (currentIndex < 0) {
            if (!playerUrl.isNullOrBlank()) {
                for (i in 0 until trackProvider.trackCount) {
                    val track = trackProvider.getTrackAt(i) ?: continue
                    if (track.playUrl == playerUrl) {
                        Timber.tag(TAG).d("handlePlayFromMediaControls: Found track at index $i by URL")
                        trackProvider.playTrack(i)

                        currentIndex = i
                        break
                    }
                }
            }
        }

        // A track without a URL stops here, since playTrack rejects it too. The flags computed
        // next are only logged.
        if (currentIndex >= 0) {
            val track = trackProvider.getTrackAt(currentIndex)
            val url = track?.playUrl
            if (track == null || url == null) {
                Timber.tag(TAG).w("handlePlayFromMediaControls: Track URL is null")
                return
            }

            val isPlaying = playerManager.isPlaying()
            val isCurrentTrack = playerManager.isCurrentTrack(url)

            Timber.tag(TAG).d(
                "handlePlayFromMediaControls: track=${track.title}, " +
                        "isPlaying=$isPlaying, isCurrent=$isCurrentTrack, " +
                        "playerUrl=$playerUrl, trackUrl=$url"
            )

            // Use playTrack() to handle all edge cases properly
            Timber.tag(TAG).d("handlePlayFromMediaControls: calling playTrack($currentIndex)")
            playTrack(currentIndex)
        } else {
            Timber.tag(TAG).w("handlePlayFromMediaControls: Could not determine track to play")
        }
    }


    /**
     * Pauses from the notification without going through playTrack. It does not touch the busy
     * flag or pending index, and it updates the list item in place rather than posting a copy.
     */
    private fun handlePauseFromMediaControls() {
        val currentIndex = trackProvider.currentTrackIndex

        Timber.tag(TAG).d("handlePauseFromMediaControls: currentIndex=$currentIndex")

        if (currentIndex >= 0) {
            val track = trackProvider.getTrackAt(currentIndex)
            val url = track?.playUrl
            if (track == null || url == null) {
                Timber.tag(TAG).w("handlePauseFromMediaControls: Track URL is null")
                return
            }

            val isPlaying = playerManager.isPlaying()
            val isCurrentTrack = playerManager.isCurrentTrack(url)
            val playerUrl = playerManager.currentUrl
            val playerHasSameUrl = !playerUrl.isNullOrBlank() && playerUrl == url

            Timber.tag(TAG).d(
                "handlePauseFromMediaControls: isPlaying=$isPlaying, isCurrent=$isCurrentTrack, playerHasSameUrl=$playerHasSameUrl, url=$url"
            )

            // When the player no longer counts this URL as current but still holds it, the
            // provider is selected again at the same index so both sides agree.
            if (!isCurrentTrack && playerHasSameUrl) {
                trackProvider.playTrack(currentIndex)
            }

            // Update track state FIRST
            track.isPlaying = false
            // The list item itself is changed and later handed to the callback directly, unlike
            // playTrack, which sends fresh copies.
            track.isLoading = false

            // The pause event reports the player's current position as its duration string.
            val activity = context as BaseActivity
            activity.fireTrackingEvent(analyticsTracker!!.trackPauseTrack(trackId = track.id.toString(), artistId = track.artistId.toLong(), duration = "${playerManager.getCurrentPosition()}"), true)
            EventManager.getEventModel().eventTrackPause(track.id.toString(), track.artistId.toLong(),"" + playerManager.getCurrentPosition())


            // Pause the player directly
            isPausedFromMediaControls = true
            // The flag is set before pausing so that a READY callback arriving afterwards builds a
            // not-playing state and skips the progress loop. Only the next playTrack call clears
            // it.
            playerManager.pause()

            // Update media session state
            updateMediaSessionState(false)

            // Update UI with callback
            stateChangeCallback?.onTrackStateChanged(currentIndex, track)

            // Stop progress updates
            stopProgressUpdates()

            Timber.tag(TAG).d("handlePauseFromMediaControls: Paused successfully")
        } else {
            Timber.tag(TAG).w("handlePauseFromMediaControls: Invalid currentIndex")
        }
    }


    // ---------------- TRACK CONTROLS ----------------

    fun playTrack(index: Int) {
        // Any index outside the provider's range is rejected before the busy flag is touched,
        // including -1 and every index when the list is empty.
        if (index !in 0 until trackProvider.trackCount) {
            Timber.tag(TAG).w("Invalid track index: $index")
            return
        }

        // While a change is in flight, only the latest request is kept. Tapping index 3 and then
        // index 5 during loading leaves pendingTrackIndex at 5, and 5 plays once the current
        // change settles.
        if (isProcessingTrackChange) {
            Timber.tag(TAG).d("playTrack: Track change already in progress, queueing index $index")
            pendingTrackIndex = index
            return
        }

        // From here, every exit must clear isProcessingTrackChange, either directly or in a later
        // player callback; otherwise later requests would only ever be queued.
        isProcessingTrackChange = true
        isPausedFromMediaControls = false
        pendingTrackIndex = -1

        // A missing track releases the busy flag and replays any queued index, the same pattern
        // each failure exit below follows.
        val track = trackProvider.getTrackAt(index) ?: run {
            Timber.tag(TAG).w("Track info missing for index $index")
            isProcessingTrackChange = false
            if (pendingTrackIndex >= 0) {
                val nextIndex = pendingTrackIndex
                pendingTrackIndex = -1
                playTrack(nextIndex)
            }
            return
        }

        val url = track.playUrl
        // Blank URLs count as unplayable just like null, so an empty playUrl never reaches the
        // player.
        if (url.isNullOrBlank()) {
            Timber.tag(TAG).w("Track has no play URL: ${track.title}")
            isProcessingTrackChange = false
            if (pendingTrackIndex >= 0) {
                val nextIndex = pendingTrackIndex
                pendingTrackIndex = -1
                playTrack(nextIndex)
            }
            return
        }

        // These four values pick the branch: a match while playing means pause, a match while not
        // playing means resume, and no match means start a new track.
        val isPlaying = playerManager.isPlaying()
        val isCurrentTrack = playerManager.isCurrentTrack(url)
        val playerUrl = playerManager.currentUrl
        val playerHasSameUrl = !playerUrl.isNullOrBlank() && playerUrl == url
        // Counts as the same track by index only while the player reports no URL. This keeps pause
        // and resume toggling on the last index this manager played.
        val isLastPlayedTrack = lastPlayedIndex == index && playerUrl.isNullOrBlank()

        Timber.tag(TAG).d(
            "playTrack: index=$index, title=${track.title}, " +
                    "isPlaying=$isPlaying, isCurrentTrack=$isCurrentTrack, " +
                    "playerHasSameUrl=$playerHasSameUrl, isLastPlayedTrack=$isLastPlayedTrack, " +
                    "playerUrl=$playerUrl, trackUrl=$url"
        )

        // Handle pause if currently playing this track
        if (isPlaying && (isCurrentTrack || playerHasSameUrl || isLastPlayedTrack)) {
            Timber.tag(TAG).d("playTrack: Pausing playing track at index $index")

            // Selects the index in the provider again when the player matched only by URL or by
            // lastPlayedIndex, which keeps the provider's current index on the paused track.
            if (!isCurrentTrack && (playerHasSameUrl || isLastPlayedTrack)) {
                trackProvider.playTrack(index)
            }

            val activity = context as BaseActivity
            activity.fireTrackingEvent(analyticsTracker!!.trackPauseTrack(trackId = track.id.toString(), artistId = track.artistId.toLong(), duration = "${playerManager.getCurrentPosition()}"), true)
            EventManager.getEventModel().eventTrackPause(track.id.toString(), track.artistId.toLong(),"" + playerManager.getCurrentPosition())

            // Update track state
            track.isPlaying = false
            track.isLoading = false

            playerManager.pause()

            // The pause branch releases the busy flag itself, right after calling pause, instead
            // of waiting for a player callback.
            isProcessingTrackChange = false

            // Verify pause actually worked
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // A single check 100 ms later retries pause once and posts a not-playing copy
                // again. It does not repeat after that.
                if (playerManager.isPlaying()) {
                    Timber.tag(TAG).w("playTrack: Pause didn't work, trying again")
                    playerManager.pause()

                    // Force callback again after retry
                    val updatedTrack = TrackItem(
                        track.id, track.title, track.artist, track.artistId,
                        imageUrl = track.imageUrl,
                        playUrl = track.playUrl,
                        isPlaying = false,
                        isLoading = false,
                        durationMs = track.durationMs
                    )
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        stateChangeCallback?.onTrackStateChanged(index, updatedTrack)
                    }
                } else {
                    Timber.tag(TAG).d("playTrack: Pause successful pendingTrackIndex $pendingTrackIndex")
                }

                // Check if there's a pending track change
                if (pendingTrackIndex >= 0) {
                    // A queued index is replayed from this delayed check, after the pause has had
                    // time to take effect.
                    val nextIndex = pendingTrackIndex
                    pendingTrackIndex = -1
                    playTrack(nextIndex)
                }
            }, 100)

            // Update media session
            mediaPlaybackController?.updatePlaybackState(
                isPlaying = false,
                canSkipNext = index < trackProvider.trackCount - 1,
                canSkipPrevious = index > 0
            )

            // A copy is sent because the callback is posted and runs after this method returns.
            // The copy fixes the not-playing state even if the list item changes in between.
            val updatedTrack = TrackItem(
                track.id, track.title, track.artist, track.artistId,
                imageUrl = track.imageUrl,
                playUrl = track.playUrl,
                isPlaying = false,
                isLoading = false,
                durationMs = track.durationMs
            )

            // Notify UI using Handler
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                stateChangeCallback?.onTrackStateChanged(index, updatedTrack)
            }

            // Stopping progress also nulls currentTrackInfo, so getCurrentTrackItem returns null
            // after a pause through this path.
            stopProgressUpdates()
            return
        }

        // Handle resume if paused
        if (!isPlaying && (isCurrentTrack || playerHasSameUrl || isLastPlayedTrack)) {
            Timber.tag(TAG).d("playTrack: Attempting to resume paused track")

            // Unlike the pause branch, the provider is re-selected here only on a URL match, not
            // on a lastPlayedIndex match.
            if (!isCurrentTrack && playerHasSameUrl) {
                trackProvider.playTrack(index)
            }

            // Update track state to show playing
            lastPlayedIndex = index
            // Setting the list item to playing before resume() is called keeps the UI and
            // notification ahead of the player. The 50 ms check below corrects them if resuming
            // fails.
            track.isPlaying = true
            track.isLoading = false

            // Update media session
            mediaPlaybackController?.updatePlaybackState(
                isPlaying = true,
                canSkipNext = index < trackProvider.trackCount - 1,
                canSkipPrevious = index > 0
            )


            val updatedTrack = TrackItem(
                track.id, track.title, track.artist, track.artistId,
                imageUrl = track.imageUrl,
                playUrl = track.playUrl,
                isPlaying = true,
                isLoading = false,
                durationMs = track.durationMs
            )

            android.os.Handler(android.os.Looper.getMainLooper()).post {
                stateChangeCallback?.onTrackStateChanged(index, updatedTrack)
            }

            // Start UI updates
            startProgressUpdates(track)

            // Attempt to resume
            playerManager.resume()

            // The tracker event fires only when the context is an ArtistProfileActivity, while the
            // EventManager play event below fires on every resume.
            if (context is ArtistProfileActivity) {
                context.fireTrackingEvent(
                    analyticsTracker!!.trackPlayTack(
                        trackId = track.id.toString(),
                        artistId = track.artistId.toLong()
                    ),true
                )

            }

            EventManager.getEventModel().eventTrackPlay(track.id.toString(), track.artistId.toLong())

            // Verify resume after a delay - if it failed, play the track normally
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // 50 ms after resume the player is asked again. If it is not playing, the track is
                // shown as loading and played from its URL again instead of leaving the UI showing
                // playback.
                val actuallyPlaying = playerManager.isPlaying()
                Timber.tag(TAG).d("playTrack: Resume verification - isPlaying=$actuallyPlaying")

                if (!actuallyPlaying) {
                    Timber.tag(TAG).w("playTrack: Resume failed, playing track from saved position")
                    // Show the track as loading while playback restarts
                    val updatedTrack = TrackItem(
                        track.id, track.title, track.artist, track.artistId,
                        imageUrl = track.imageUrl, playUrl = track.playUrl,
                        isPlaying = false, isLoading = true,
                        durationMs = track.durationMs
                    )
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        stateChangeCallback?.onTrackStateChanged(index, updatedTrack)
                    }

                        // On this route the busy flag stays set until handlePlayerStateChange
                        // reports READY, IDLE or ENDED for this index. That callback gets the list
                        // track, not a loading copy, as its fallback.
                        suppressNotificationStop = true
                        try {
                            // Play the track again
                            playerManager.play(context, url) { state ->
                                handlePlayerStateChange(state, track, index)
                            }
                        } catch (e: Exception) {
                            Timber.tag(TAG).e(e, "Failed to start playback for ${track.title}")

                            val errorState = TrackItem(
                                track.id, track.title, track.artist, track.artistId,
                                imageUrl = track.imageUrl, playUrl = track.playUrl,
                                isPlaying = false, isLoading = false,
                                durationMs = track.durationMs
                            )
                            android.os.Handler(android.os.Looper.getMainLooper()).post {
                                stateChangeCallback?.onTrackStateChanged(index, errorState)
                            }
                            // Failure mirrors the new-track error path: a neutral state, the flag
                            // released, and any queued index replayed.
                            isProcessingTrackChange = false

                            if (pendingTrackIndex >= 0) {
                                val nextIndex = pendingTrackIndex
                                pendingTrackIndex = -1
                                playTrack(nextIndex)
                            }
                        }

                } else {
                    // Resume confirmed: the flag is released here rather than by a player
                    // callback, and a queued index, if any, plays next.
                    isProcessingTrackChange = false
                    if (pendingTrackIndex >= 0) {
                        val nextIndex = pendingTrackIndex
                        pendingTrackIndex = -1
                        playTrack(nextIndex)
                    }
                }
            }, 50)
            return
        }

        // Play new track
        Timber.tag(TAG).d("playTrack: Playing new track at index $index")

        // Stop any currently playing track first
        if (isPlaying && !isCurrentTrack && !playerHasSameUrl) {
            // Reaching this point while playing means a different track is playing, so the player
            // is stopped. A paused player is not stopped here.
            playerManager.stop()
        }

        // The provider selection and lastPlayedIndex are both set before play is called, because
        // handlePlayerStateChange drops callbacks whose index differs from lastPlayedIndex.
        trackProvider.playTrack(index)
        lastPlayedIndex = index

        // Read again after selection so later copies use what the provider now holds, falling back
        // to the earlier read if the index has no track.
        val currentTrack = trackProvider.getTrackAt(index) ?: track

        // Set before playback so the progress loop and getCurrentTrackItem see the new track.
        // READY later replaces it with a copy.
        currentTrackInfo = currentTrack

        // Notify UI that this track is now ASSIGNED and loading
        val assignedTrack = TrackItem(
            currentTrack.id, currentTrack.title, currentTrack.artist, track.artistId,
            imageUrl = currentTrack.imageUrl,
            playUrl = currentTrack.playUrl,
            isPlaying = false, isLoading = true,
            durationMs = currentTrack.durationMs
        )
        // The ASSIGNED/LOADING state reaches the UI first. BUFFERING and READY from the player
        // follow through handlePlayerStateChange.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            stateChangeCallback?.onTrackStateChanged(index, assignedTrack)
            Timber.tag(TAG).d("playTrack: Callback - ASSIGNED/LOADING at index $index")
        }

        // Start NEW media session
        mediaPlaybackController?.startSession(
            trackTitle = currentTrack.title,
            artistName = currentTrack.artist,
            artistId = currentTrack.artistId,
            albumArtUrl = currentTrack.imageUrl,
            canSkipNext = index < trackProvider.trackCount - 1,
            canSkipPrevious = index > 0,
            durationMs = currentTrack.durationMs,
        )

        // Same rule as resume: the tracker event fires only for ArtistProfileActivity, and the
        // EventManager play event always fires.
        if (context is ArtistProfileActivity) {
            context.fireTrackingEvent(
                analyticsTracker!!.trackPlayTack(
                    trackId = track.id.toString(),
                    artistId = track.artistId.toLong()
                ),true
            )
        }

        EventManager.getEventModel().eventTrackPlay(track.id.toString(), track.artistId.toLong())

        // On this route the busy flag is cleared only when the player reports a state, so a
        // request made during loading waits in pendingTrackIndex.
        try {
            // Loading state handed to the player state callback
            val loadingTrack = TrackItem(
                currentTrack.id, currentTrack.title, currentTrack.artist, track.artistId,
                imageUrl = currentTrack.imageUrl,
                playUrl = url,
                isPlaying = false, isLoading = true,
                durationMs = currentTrack.durationMs
            )

            Timber.tag(TAG).d("playTrack: Starting playback for index $index, URL=$url")

            // loadingTrack becomes the fallback and the artistId source each time
            // handlePlayerStateChange builds a state for this index.
            playerManager.play(context, url) { state ->
                handlePlayerStateChange(state, loadingTrack, index)
            }

        } catch (e: Exception) {
            // If play throws, the track is left neither playing nor loading, the flag is released
            // and any queued index is replayed. lastPlayedIndex still points at the failed index.
            Log.e(TAG, "Failed to start playback for ${currentTrack.title}", e)

            val errorState = TrackItem(
                currentTrack.id, currentTrack.title, currentTrack.artist, track.artistId,
                imageUrl = currentTrack.imageUrl,
                playUrl = currentTrack.playUrl,
                isPlaying = false,
                isLoading = false,
                durationMs = currentTrack.durationMs
            )
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                stateChangeCallback?.onTrackStateChanged(index, errorState)
            }
            isProcessingTrackChange = false

            if (pendingTrackIndex >= 0) {
                val nextIndex = pendingTrackIndex
                pendingTrackIndex = -1
                playTrack(nextIndex)
            }
        }
    }




    /**
     * Receives each state the player reports for a track started by playTrack. It maps the state
     * to a fresh TrackItem, a session update, a progress-loop action and a release of the busy
     * flag.
     */
    private fun handlePlayerStateChange(state: Int, track: TrackItem, index: Int) {
        Timber.tag(TAG).d("handlePlayerStateChange: state=$state, index=$index, title=${track.title}")

        // Check if this is still the current track
        if (lastPlayedIndex != index) {
            // Stale callbacks from a track started earlier are dropped. After switching from index
            // 1 to 3, a late BUFFERING for 1 is ignored because lastPlayedIndex is 3.
            Timber.tag(TAG).w("handlePlayerStateChange: Ignoring - index mismatch. lastPlayedIndex=$lastPlayedIndex, callbackIndex=$index")
            return
        }

        // The provider's item is updated in place with the duration, while every state sent to the
        // UI is a new copy built from it.
        val currentTrackInList = trackProvider.getTrackAt(index) ?: track

        // Update duration from player if available
        val playerDuration = playerManager.getDuration()
        // A positive player duration overrides the stored one. Otherwise the snapshot's duration
        // is copied back, which restores a value when the list item lacks one.
        if (playerDuration != null && playerDuration > 0) {
           currentTrackInList.durationMs = playerDuration
        } else if (track.durationMs != null) {
            // Fallback to track's existing duration
            currentTrackInList.durationMs = track.durationMs
        }

        Timber.tag(TAG).d("handlePlayerStateChange: Processing state $state for index $index, title=${currentTrackInList.title}, playUrl=${currentTrackInList.playUrl}")

        // Player states: 1 = IDLE, 2 = BUFFERING, 3 = READY, 4 = ENDED
        val updatedTrack = when (state) {
            // BUFFERING shows loading. READY shows playing unless the notification paused
            // playback. ENDED and any other code show neither.
            2 -> {
                TrackItem(
                    currentTrackInList.id, currentTrackInList.title, currentTrackInList.artist, track.artistId,
                    imageUrl = currentTrackInList.imageUrl,
                    playUrl = currentTrackInList.playUrl,
                    isPlaying = false, isLoading = true,
                    durationMs = currentTrackInList.durationMs
                )
            }

            3 -> {
                TrackItem(
                    currentTrackInList.id, currentTrackInList.title, currentTrackInList.artist, track.artistId,
                    imageUrl = currentTrackInList.imageUrl,
                    playUrl = currentTrackInList.playUrl,
                    isPlaying = !isPausedFromMediaControls, isLoading = false,
                    durationMs = currentTrackInList.durationMs
                )
            }

            4 -> {
                TrackItem(
                    currentTrackInList.id, currentTrackInList.title, currentTrackInList.artist, track.artistId,
                    imageUrl = currentTrackInList.imageUrl,
                    playUrl = currentTrackInList.playUrl,
                    isPlaying = false, isLoading = false,
                    durationMs = currentTrackInList.durationMs
                )
            }

            else -> {
                TrackItem(
                    currentTrackInList.id, currentTrackInList.title, currentTrackInList.artist, track.artistId,
                    imageUrl = currentTrackInList.imageUrl,
                    playUrl = currentTrackInList.playUrl,
                    isPlaying = false, isLoading = false,
                    durationMs = currentTrackInList.durationMs
                )
            }
        }

        when (state) {
            2 -> {
                // BUFFERING keeps the busy flag set, so requests made now still queue.
                Timber.tag(TAG).d("handlePlayerStateChange: STATE_BUFFERING - BUFFERING at index $index")
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    onTrackBuffering(index, updatedTrack)
                }
            }

            3 -> {
                Timber.tag(TAG).d("handlePlayerStateChange: STATE_READY - PLAYING at index $index")
                // READY ends the change: the copy becomes currentTrackInfo and the busy flag is
                // released.
                currentTrackInfo = updatedTrack
                isProcessingTrackChange = false

                // Update media session state FIRST
                mediaPlaybackController?.updatePlaybackState(
                    isPlaying = updatedTrack.isPlaying,
                    canSkipNext = index < trackProvider.trackCount - 1,
                    canSkipPrevious = index > 0
                )

                // No progress loop starts when the notification paused playback, since the copy
                // then says not playing.
                if (updatedTrack.isPlaying) startProgressUpdates(updatedTrack)
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    onTrackReady(index, updatedTrack)
                }


                // Check if there's a pending track change
                if (pendingTrackIndex >= 0) {
                    val nextIndex = pendingTrackIndex
                    pendingTrackIndex = -1
                    // The queued index plays in a later main-looper message, posted after
                    // onTrackReady, so the UI receives READY for this index first.
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        playTrack(nextIndex)
                    }
                }
            }

            4 -> {
                Timber.tag(TAG).d("handlePlayerStateChange: STATE_ENDED - STOPPED at index $index")
                // Track ended normally, autoplay next track
                val nextIndex = index + 1
                // Autoplay needs a next index and a next URL accepted by
                // UtilityHelper.isValidMediaUrl. With 4 tracks, ending index 3 takes the
                // last-track branch.
                if (nextIndex < trackProvider.trackCount) {
                    val nextTrack = trackProvider.getTrackAt(nextIndex)
                    val nextUrl = nextTrack?.playUrl
                    if (nextUrl != null && UtilityHelper.isValidMediaUrl(nextUrl)) {
                        Timber.tag(TAG).d("handlePlayerStateChange: Autoplay enabled - playing next track at index $nextIndex")
                        // The flag is cleared before the posted playNextTrack so the new playTrack
                        // is not queued. playNextTrack advances from the provider's current index,
                        // not from index.
                        isProcessingTrackChange = false
                        android.os.Handler(android.os.Looper.getMainLooper()).post {
                            onTrackEnded(index, updatedTrack)
                            playNextTrack()
                        }
                    } else {
                        Timber.tag(TAG).d("handlePlayerStateChange: Autoplay enabled but next track has invalid URL - stopping")
                        // With no playable next track, the session and progress loop stop, but the
                        // manager keeps its listener.
                        mediaPlaybackController?.stopSession()
                        stopProgressUpdates()
                        isProcessingTrackChange = false
                        android.os.Handler(android.os.Looper.getMainLooper()).post {
                            onTrackEnded(index, updatedTrack)
                       }
                    }
                } else {
                    // At the end of the list the manager releases its session and UI callback
                    // after onTrackEnded. Later calls then run without a session or listener.
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        onTrackEnded(index, updatedTrack)
                        release()
                    }
                }
            }

            1 -> {
                Timber.tag(TAG).d("handlePlayerStateChange: STATE_IDLE - STOPPED at index $index")
                // An IDLE that follows the resume fallback keeps the session once. Any other IDLE
                // stops the notification session.
                if (suppressNotificationStop) {
                    Timber.tag(TAG).d("handlePlayerStateChange: STATE_IDLE suppressed (resume fallback)")
                    suppressNotificationStop = false
                } else {
                    mediaPlaybackController?.stopSession()
                }

                stopProgressUpdates()
                isProcessingTrackChange = false
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    onTrackIdle(index, updatedTrack)
                }
            }

            else -> {
                // Any unlisted state code releases the flag and advances to the next track at
                // once, on the calling thread.
                isProcessingTrackChange = false
                playNextTrack()
            }
        }
    }


    /**
     * Refreshes the notification from the provider's current data. While playing it sends only
     * metadata; otherwise it sends only the not-playing state with skip flags.
     */
    private fun updateMediaSession(track: TrackItem, index: Int, isPlaying: Boolean) {
        // Always get the current track from trackProvider to ensure we have the latest data
        val currentTrack = trackProvider.getTrackAt(index) ?: track
        val hasNext = index < trackProvider.trackCount - 1
        val hasPrevious = index > 0

        Timber.tag(TAG).d("updateMediaSession: index=$index, title=${currentTrack.title}, artist=${currentTrack.artist}, isPlaying=$isPlaying")

        if (isPlaying) {
            // Update metadata to ensure it shows in notification
            mediaPlaybackController?.updateMetadata(
                trackTitle = currentTrack.title,
                artistName = currentTrack.artist,
                albumArtUrl = currentTrack.imageUrl,
                durationMs = currentTrack.durationMs
            )
        } else {
            // Just update playback state without metadata changes
            mediaPlaybackController?.updatePlaybackState(
                isPlaying = false,
                canSkipNext = hasNext,
                canSkipPrevious = hasPrevious
            )
        }
    }


    /**
     * Derives the skip flags from the provider's selected index. With 5 tracks, index 4 disables
     * next and index 0 disables previous. With no selection or no track it does nothing.
     */
    private fun updateMediaSessionState(isPlaying: Boolean) {
        val currentIndex = trackProvider.currentTrackIndex
        if (currentIndex >= 0) {
            val track = trackProvider.getTrackAt(currentIndex)
            if (track != null) {
                val hasNext = currentIndex < trackProvider.trackCount - 1
                val hasPrevious = currentIndex > 0

                mediaPlaybackController?.updatePlaybackState(
                    isPlaying = isPlaying,
                    canSkipNext = hasNext,
                    canSkipPrevious = hasPrevious
                )
            }
        }
    }



    /**
     * Moves on from the provider's current index. It does nothing with no selection (-1) or on the
     * last track, so it never wraps.
     */
    fun playNextTrack() {
        Timber.tag(TAG).d("playNextTrack called")
        val currentIndex = trackProvider.currentTrackIndex
        if (currentIndex >= 0 && currentIndex < trackProvider.trackCount - 1) {
            playTrack(currentIndex + 1)
        }
    }

    /**
     * Pauses the player only. Track flags, session state, the progress loop and the UI are left as
     * they are, and isPausedFromMediaControls is not set.
     */
    fun pausePlayer() {
        Timber.tag(TAG).d("pausePlayer called")
        playerManager.pause()
    }

    /**
     * Releases the session and listener when the selected index is at or past the last index.
     * Example: an empty list gives -1 >= -1 and releases; -1 with 3 tracks gives -1 >= 2 and does
     * nothing.
     */
    fun isQueueEnded(){
        val currentIndex = trackProvider.currentTrackIndex
        val lastIndex = trackProvider.trackCount - 1

        Timber.tag(TAG).d("isQueueEnded - currentIndex=$currentIndex, lastIndex=$lastIndex")

        //  queue finished
        if (currentIndex >= lastIndex) {
            release()
        }
    }

    /**
     * Checks the provider's index against its bounds and turns any exception from the provider
     * into null.
     */
    fun getCurrentTrack(): TrackItem? {
        try {
            val index = trackProvider.currentTrackIndex
            return if (index >= 0 && index < trackProvider.trackCount) {
                trackProvider.getTrackAt(index)
            } else {
                null
            }
        }catch (ex:Exception){
            Timber.tag(TAG).d("getCurrentTrack: exception ${ex.localizedMessage}")
            ex.printStackTrace()
            return null
        }

    }

    /**
     * Removing the playing track stops it first. That also clears lastPlayedIndex, so the later
     * playTrack takes the new-track path instead of toggling.
     */
    fun removeTrack(trackId: Long) {
        val currentTrack = getCurrentTrack()

        if (currentTrack?.id == trackId) {
            stopPlayer()
        }

        val removed = trackProvider.removeTrack(trackId)
        Timber.tag(TAG).d("removeTrack: removed $removed")

        if (!removed) return

       Timber.tag(TAG).d("removeTrack: getCurrentTrackIndex ${trackProvider.currentTrackIndex}")

        // With an index of -1 after removal, isQueueEnded releases the session only when the list
        // is now empty.
        if(trackProvider.currentTrackIndex == -1){
            isQueueEnded()
        }

        if (currentTrack?.id == trackId) {
            // Playback continues at whatever index the provider selects after removal. If that is
            // -1, playTrack rejects it.
            playTrack(trackProvider.currentTrackIndex)
        }
    }

    /**
     * Does nothing on the first track or with no selection, so it never wraps to the end.
     */
    fun playPreviousTrack() {
        val currentIndex = trackProvider.currentTrackIndex
        if (currentIndex > 0 && currentIndex < trackProvider.trackCount) {
            val prevIndex = currentIndex - 1
            playTrack(prevIndex)
        }
    }

    // ---------------- CALLBACKS ----------------

    fun setStateChangeCallback(callback: TrackStateChangeCallback?) {
        // One listener at a time; passing null detaches the UI.
        this.stateChangeCallback = callback
    }

    private fun onTrackReady(index: Int, track: TrackItem) {
        Timber.tag(TAG).d("onTrackReady: index=$index, title=${track.title}, isPlaying=${track.isPlaying}, isLoading=${track.isLoading}, callback=${if (stateChangeCallback != null) "SET" else "NULL"}")
        stateChangeCallback?.onTrackStateChanged(index, track)
        Timber.tag(TAG).d("onTrackReady: Callback invoked for index $index")
    }

    private fun onTrackBuffering(index: Int, track: TrackItem) {
        stateChangeCallback?.onTrackStateChanged(index, track)
    }

    private fun onTrackEnded(index: Int, track: TrackItem) {
        val activity = context as BaseActivity
        // A finished track is reported as a pause whose duration string is the track's durationMs,
        // which becomes the text null when no duration is known.
        activity.fireTrackingEvent(analyticsTracker!!.trackPauseTrack(trackId = track.id.toString(), artistId = track.artistId.toLong(), duration = "${track.durationMs}"), true)
        EventManager.getEventModel().eventTrackPause(track.id.toString(), track.artistId.toLong(),"" + track.durationMs)
        Timber.tag(TAG).d("onTrackEnded: Callback invoked for index $index track $track")
        Timber.tag(TAG).d("stateChangeCallback: Callback $stateChangeCallback")
        stateChangeCallback?.onTrackStateChanged(index, track)
    }

    /**
     * Idle also fires onTrackListChanged after the single-track update.
     */
    private fun onTrackIdle(index: Int, track: TrackItem) {
        stateChangeCallback?.onTrackStateChanged(index, track)
        stateChangeCallback?.onTrackListChanged()
    }

    // ---------------- PROGRESS UPDATES ----------------

    private fun startProgressUpdates(track: TrackItem) {
        // Starting the loop replaces currentTrackInfo and cancels any queued tick first, so only
        // one loop runs at a time.
        currentTrackInfo = track
        progressHandler.removeCallbacks(progressRunnable)

        // Get duration from player or track

        val playerDuration = playerManager.getDuration()
        val trackDuration = track.durationMs
        val durationMs = playerDuration ?: trackDuration


        // Same duration rule as the runnable, but the first update is sent at once, and the loop
        // then ticks every second.
        if (durationMs != null && durationMs > 0) {
            mediaPlaybackController?.updateProgress(
                playerManager.getCurrentPosition(),
                durationMs
            )

            // Start regular progress updates
            progressHandler.postDelayed(progressRunnable, 1000)
        } else {
            // If duration is not available, wait for ExoPlayer
            progressHandler.postDelayed(progressRunnable, 500)
        }
    }

    /**
     * Cancelling ticks and clearing currentTrackInfo both stop the loop. Only startProgressUpdates
     * starts it again.
     */
    private fun stopProgressUpdates() {
        Timber.tag(TAG).d("stopProgressUpdates")
        progressHandler.removeCallbacks(progressRunnable)
        currentTrackInfo = null
    }

    // ---------------- PUBLIC GETTERS ----------------

    fun getCurrentTrackItem(): TrackItem? = currentTrackInfo

    fun getCurrentPlayerUrl(): String? = playerManager.currentUrl

    fun isPlayerPlaying(): Boolean = playerManager.isPlaying()

    /**
     * A blank or null URL is never current, and the player is not asked.
     */
    fun isCurrentTrack(url: String?): Boolean {
        return !url.isNullOrBlank() && playerManager.isCurrentTrack(url)
    }

    /**
     * Hard stop. The last played list item is reset and reported synchronously, not posted; then
     * the player, session and progress loop stop, and the busy flag is released.
     */
    fun stopPlayer(){
        if (lastPlayedIndex >= 0) {
            val currentTrack = trackProvider.getTrackAt(lastPlayedIndex)
            currentTrack?.let {
                currentTrack.isPlaying = false
                currentTrack.isLoading = false
                stateChangeCallback?.onTrackStateChanged(lastPlayedIndex, it)
            }
            // Clearing lastPlayedIndex makes the next playTrack on that index start fresh instead
            // of resuming, and drops late player callbacks for it.
            lastPlayedIndex = -1
        }
        playerManager.stop()
        mediaPlaybackController?.stopSession()
        stopProgressUpdates()
        isProcessingTrackChange = false
    }

    /**
     * Releases the shared player only. Unlike release, it leaves the session, listener and flags
     * untouched.
     */
    fun releasePlayer() {
        playerManager.release()
    }

    /**
     * Releases the session and drops the listener but leaves the player playing or paused as it
     * is. With mediaPlaybackController null, this instance does not rebuild a session.
     */
    fun release() {
        stopProgressUpdates()
        mediaPlaybackController?.release()
        stateChangeCallback = null
        mediaPlaybackController = null
        isProcessingTrackChange = false
    }


    companion object {
        /**
         * The plain constructor leaves the session controller null and sets no duration hook. This
         * factory wires both before returning the manager, so notification controls and duration
         * updates work from the first track.
         */
        fun createWithMediaSession(
            context: Context,
            trackProvider: TrackPlaybackProvider,
            analyticsTracker: AnalyticsTracker
        ): TrackPlaybackManager {
            return TrackPlaybackManager(context, trackProvider, analyticsTracker).apply {
                initializeMediaSession()
            }
        }
    }
}
