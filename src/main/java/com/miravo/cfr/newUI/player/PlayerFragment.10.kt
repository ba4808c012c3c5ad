/*
 * Turns now-playing data from several kinds of session into the player's views: podcast episodes,
 * music stations, music-cast episodes, and raw station audio JSON for preloaded, DJ and live
 * playback. Each setter first copies the nullable view fields and its session into locals. It then
 * passes them to a helper launched on lifecycleScope, so the coroutine works with the references
 * captured at call time. setNowPlayingStation does most of its work inline on the caller's thread.
 * It restarts listening-time tracking, loads album art with Glide, picks the progress or
 * behind-live display, wires the lyrics view, fills the title texts and posts the station
 * notification.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.LyricsDialogFragment
import com.miravo.cfr.fragment.LyricsDiscovrDialogFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.clip.audio.DiscoverArtistAudio
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Registered as listener for audio focus, preference changes, the seek bar and all five session
 * types, so session callbacks can reach the private setters below.
 */
class PlayerFragment : BaseFragment(),
    AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener,
    SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener, PlayerRadioStationSession.Listener,
    PlayerPodcastSession.Listener, PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener{

    private val TAG = javaClass.simpleName

    companion object{
        /**
         * One Gson shared by every instance, used only to parse the cached discover-artist JSON in
         * setNowPlayingStation.
         */
        val gsonInstance = Gson()
    }


    /**
     * View references are nullable and every use goes through a null-safe call, so a setter
     * running while views are unbound just skips those updates.
     */
    private var mThumbnail: ImageView? = null
    private var mMaximizedTitleText: TextView? = null
    private var mMaximizedSubtitleText: TextView? = null
    private var mMaximizedAlbumText: TextView? = null
    private var mMaximizedDuration: View? = null
    private var mMaximizedDurationProgressBar: ProgressBar? = null

    private var mMinimizedSourceText: TextView? = null
    private var mMinimizedDetailsText: TextView? = null
    /**
     * Latches to true the first time setNowPlayingStation sees a source other than PRELOAD or DJ;
     * nothing here sets it back to false.
     */
    private var mStreamPlayed: Boolean = false
    private var mMaximizedLyrics: View? = null

    /**
     * Each setter returns early when its session is null, so these must be assigned before the
     * matching setter has any visible effect.
     */
    private var mPodcastSession: PlayerPodcastSession? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null

    /**
     * The last audio JSON is stored before the session null check, so it is kept even when no
     * session exists yet.
     */
    private var mMusicStationAudio: JSONObject? = null
    private var mMusicCastAudio: JSONObject? = null


    /**
     * Falls back to placeholder titles and an empty URL when the session has no current episode or
     * podcast, so the async helper always receives non-null strings.
     */
    private fun setPodcastEpisode() {
        val podcastSession = mPodcastSession ?: return

        val thumbnail = mThumbnail
        val rawEpTitle = podcastSession.getCurrentEpisode()?.title ?: "Unknown episode"
        val epUrl      = podcastSession.getCurrentEpisode()?.url ?: ""
        val podTitle   = podcastSession.getCurrentPodcast()?.title ?: "Unkown podcast"

        // Runs on Dispatchers.Default; the helper gets this fragment and the captured thumbnail
        // instead of reading the fields again.
        lifecycleScope.launch(Dispatchers.Default) {
            setPodcastEpisodeAsync(rawEpTitle, this@PlayerFragment, podTitle, podcastSession, thumbnail, epUrl)
        }
    }


    private fun setMusicStation() {
        val musicStationSession = mMusicStationSession ?: return

        val thumbnail = mThumbnail
        // The station URL is read on the calling thread before the coroutine starts.
        val imgUrl = musicStationSession.musicStation().url

        lifecycleScope.launch(Dispatchers.Default) {
            setMusicStationAsync(musicStationSession, this@PlayerFragment, thumbnail, imgUrl)
        }
    }

    private fun setMusicCastEpisode() {
        val musicCastSession = mMusicCastSession ?: return

        val thumbnail = mThumbnail
        val progress = mMaximizedDurationProgressBar
        val durView = mMaximizedDuration
        val epUrl = musicCastSession.musicCastEpisode().url

        // The captured progress bar and duration view let the helper update episode progress
        // without touching fields that may have changed.
        lifecycleScope.launch(Dispatchers.Default) {
            setMusicCastEpisodeAsync(musicCastSession, this@PlayerFragment, progress, durView, thumbnail, epUrl)
        }
    }


    private fun setNowPlayingMusicCastEpisode(audio: JSONObject) {
        // Saved before the session check, so a later call can replay the audio once the session is
        // set.
        mMusicCastAudio = audio

        val session = mMusicCastSession ?: return

        val thumbnail = mThumbnail
        val maximizedTitle = mMaximizedTitleText
        val maximizedSubtitle = mMaximizedSubtitleText
        val maximizedAlbim = mMaximizedAlbumText
        val maximizedLyricsView = mMaximizedLyrics
        val minimizedDetails = mMinimizedDetailsText
        val maximizedDurationView = mMaximizedDuration

        // Content is reset before the duration view is shown and before the IO helper fills in the
        // new episode.
        initializeContent()


        // The duration row is only made visible in the maximized layout; when minimized, its
        // visibility is left unchanged.
        if (!isMinimized) {
            maximizedDurationView?.visibility = View.VISIBLE
        }


        lifecycleScope.launch(Dispatchers.IO) {
            setNowPlayingMusicCastEpisodeAsync(audio, this@PlayerFragment, thumbnail, maximizedLyricsView, session, maximizedTitle, maximizedSubtitle, maximizedAlbim, minimizedDetails)
        }
    }


    /**
     * Shows the now-playing audio of the current music station.
     */
    private fun setNowPlayingMusicStation(audio: JSONObject) {
        // Stored even when the session is null, matching the music-cast setter.
        mMusicStationAudio = audio

        val session = mMusicStationSession ?: return

        // Decorations
        val thumbnail = mThumbnail
        val maximizedLyricsView = mMaximizedLyrics

        // Display
        val maximizedTitle = mMaximizedTitleText
        val maximizedSubtitle = mMaximizedSubtitleText
        val maximizedAlbim = mMaximizedAlbumText
        val minimizedSource = mMinimizedSourceText
        val minimizedDetails = mMinimizedDetailsText


        initializeContent()

        lifecycleScope.launch(Dispatchers.IO) {
            setNowPlayingMusicStationAsync(audio, this@PlayerFragment, thumbnail, maximizedLyricsView, session, maximizedTitle, maximizedSubtitle, maximizedAlbim, minimizedSource, minimizedDetails)
        }
    }


    /**
     * The source is PRELOAD, DJ or anything else, which is handled as live. cached is false for a
     * fresh change and then cancels the preload countdown.
     */
    private fun setNowPlayingStation(source: String, audio: JSONObject, cached: Boolean) {
        val audioId = General.GetText(audio, "audio_id")

        val title = General.GetText(audio, "title")
        val subtitle = General.GetText(audio, "subtitle")

        val albumText = General.GetText(audio, "song_detail_album_name")
        val imageUrl = General.GetText(audio, "album_art_url")
        // Defaults to "0", so a missing length tracks as 0 seconds; "215" becomes 215, while a
        // non-numeric value such as "3:35" also becomes 0 through toLongOrNull.
        val trackLength = General.GetText(audio, "track_length", "0")

        // Defaults to null rather than empty, so the discover-artist lookup below only runs when
        // the key is actually present.
        val discoverArtistId = General.GetText(audio, "discover_artist_id", null)

        // Null when the key is absent, which the lyrics check treats the same as a blank URL.
        val lyricUrl = if (audio.has("song_detail_lyric_url")) General.GetText(audio, "song_detail_lyric_url") else null
        val lyricsText = General.GetText(audio, "lyrics")

        val albumReleaseDate = General.GetText(audio, "album_release_date", "")

        val hasTitle = audio.has("title")
        val hasSubtitle = audio.has("subtitle")

        val isFromDiscovr = audio.has("is_from_discovr") && audio.getBoolean("is_from_discovr")

        Log.d(TAG, "___audio$audioId")
        Log.d("TEST1299", "setNowPlayingStation : " + source + " audioId: " + audioId + " \t lyricsText: " + lyricsText)
        Log.d("TEST1299", "audio json : " + audio)

        // stop tracking any previous listening session
        stopTrackingListeningTime()

        // cover content is tracked by its audio id, everything else as radio
        if (source == "PRELOAD") {
            // A preloaded track is tracked with its audio id and duration, as discovr_track when
            // flagged from discovr and cover_content otherwise. DJ and live audio are tracked as
            // radio with no id and zero duration.
            val refType = if (isFromDiscovr) "discovr_track" else "cover_content"
            val durationSecs = trackLength?.toLongOrNull() ?: 0L
            startTrackingListeningTime(
                audioId = audioId ?: "",
                type = refType,
                duration = durationSecs,
                title = title ?: ""
            )
        } else {
            // DJ break or live station — tracked as radio
            startTrackingListeningTime(
                audioId = "",
                type = "radio",
                duration = 0L,
                title = title ?: ""
            )
        }

        // Image
        val thumbnail = mThumbnail

        // Display
        val maximizedTitle = mMaximizedTitleText
        val maximizedSubtitle = mMaximizedSubtitleText
        val maximizedAlbim = mMaximizedAlbumText
        val minimizedSource = mMinimizedSourceText
        val minimizedDetails = mMinimizedDetailsText

        // Decorations
        val maximizedLyricsView = mMaximizedLyrics

        // Init ourselves
        initializeContent()

        // Replayed cached audio leaves any running preload countdown alone.
        if (!cached) {
            cancelPlayingPreloadCountdown()
        }


        // Glide runs only while the fragment is attached and a URL is present; an empty URL leaves
        // the previous image in place, and a failed load shows image_unavailable.
        if (isAdded) {
            if (thumbnail != null) {

                if (imageUrl != null && !imageUrl.isEmpty()) {
                    val context = thumbnail.context
                    Glide.with(context)
                            .load(imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .error(R.drawable.image_unavailable)
                            .into(thumbnail)
                }
            }
        }

        // Preloaded and DJ audio show track progress, while any other source shows how far
        // playback is behind live.
        if (source == "PRELOAD") {
            setProgress()
        } else if (source == "DJ") {
            setProgress()
        } else {
            setSecondsBehindLive()
        }

        Log.d("TEST1299", "setStationDetails : " + source)


        setStationDetails(source)

        // Once true it stays true. A live item followed by a DJ break keeps it true, while PRELOAD
        // followed by DJ leaves it false.
        if (!mStreamPlayed) {
            mStreamPlayed = source != "PRELOAD" && source != "DJ"
        }

        Log.d("TEST1299", "setNowPlayingStation isMinimized: " + isMinimized + "  discoverArtistId: " + discoverArtistId)

        // Discover-artist info and lyrics are only set up in the maximized layout, so a minimized
        // player keeps whatever lyrics state it had.
        if (!isMinimized) {

            if (discoverArtistId != null) {
                // The cache is parsed on IO and the result is applied on Main. If no artist id
                // matches, setDiscoverArtist receives null. Any exception skips the call entirely,
                // leaving the previous artist shown.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val json = DiscoverArtistAudio.GetCachedAudios()
                        val resp = gsonInstance.fromJson(json, com.miravo.cfr.utility.network.responses.DiscoverArtistResponse.Response::class.java)
                        val artistModel = resp?.artists?.firstOrNull { it.id == discoverArtistId }
                        kotlinx.coroutines.withContext(Dispatchers.Main) {
                            setDiscoverArtist(this@PlayerFragment, artistModel)
                        }
                    } catch (e: Exception) { /* silent fallback */ }
                }
            }

            Log.d("TEST1299", "lyricUrl: " + lyricUrl + " \t lyricsText: " + lyricsText)
            // The lyrics entry is hidden and its click listener cleared only when both the URL is
            // blank and the inline lyrics text is empty.
            if ((lyricUrl == null || lyricUrl.trim().isEmpty()) && TextUtils.isEmpty(lyricsText)) {
                Log.d("TEST1299", "Lyrics section not visible..")

                maximizedLyricsView?.visibility = View.GONE
                maximizedLyricsView?.setOnClickListener(null)
            } else {
                Log.d("TEST1299", "Lyrics section visible..")

                maximizedLyricsView?.visibility = View.VISIBLE
                maximizedLyricsView?.setOnClickListener { v ->
                    val fragmentManager = parentFragmentManager
                    // The shared tag keeps repeated taps from stacking a second lyrics dialog of
                    // either kind.
                    if (isDialogFragmentShowing(fragmentManager, "lyrics_dialog")) return@setOnClickListener
                    // Inline lyrics take priority and open the discovr dialog. Otherwise the
                    // URL-based dialog gets all fields as arguments, with nulls turned into empty
                    // strings.
                    if (!TextUtils.isEmpty(lyricsText)) {
                        LyricsDiscovrDialogFragment.newInstance(title ?: "", subtitle
                                ?: "", albumText ?: "", lyricsText ?: "").show(fragmentManager, "lyrics_dialog")
                    } else {
                        val fragment = LyricsDialogFragment()
                        val args = Bundle()
                        args.putString("title", if (title == null) "" else title)
                        args.putString("subtitle", if (subtitle == null) "" else subtitle)
                        args.putString("album", if (albumText == null) "" else albumText)
                        args.putString("audio_id", if (audioId == null) "" else audioId)
                        args.putString("url", if (lyricUrl == null) "" else lyricUrl)
                        fragment.arguments = args
                        fragment.show(fragmentManager, "lyrics_dialog")
                    }
                }
            }
        }

        // Texts change only when the JSON has both title and subtitle keys; audio missing either
        // one leaves the previous texts on screen.
        if (hasTitle && hasSubtitle) {

            if (!isMinimized) {
                maximizedTitle?.text = if (title == null) "" else title
                // Each delayed post captures the local view, so five seconds later it marks as
                // selected the view that was current when this method ran.
                Handler(Looper.getMainLooper()).postDelayed({ maximizedTitle?.isSelected = true }, 5000)

                maximizedSubtitle?.text = if (subtitle == null) "" else subtitle
                Handler(Looper.getMainLooper()).postDelayed({ maximizedSubtitle?.isSelected = true }, 5000)

                maximizedAlbim?.text = if (albumText == null) "" else albumText

                try {
                    // Takes the part before the first hyphen as the year. With album "Blue" and
                    // date "1997-05-12" the text becomes "Blue (1997)". An empty date splits to a
                    // single empty string, so no suffix is added.
                    val albumReleaseYear = (if (albumReleaseDate == null) "" else albumReleaseDate).split("-".toRegex()).toTypedArray().firstOrNull()
                    val albumAndDate = if (albumReleaseYear == null || albumReleaseYear.isEmpty()) null else albumReleaseYear
                    if (albumAndDate != null && !albumAndDate.isEmpty() && maximizedAlbim != null) {
                        val newAlbumText = String.format("%s (%s)", maximizedAlbim.text, albumAndDate)
                        maximizedAlbim.setText(newAlbumText)
                    }
                } catch (ignore: Exception) {
                }

                Handler(Looper.getMainLooper()).postDelayed({ maximizedAlbim?.isSelected = true }, 5000)
            } else {
                // The minimized layout shows the title in the source text and the subtitle in the
                // details text.
                minimizedSource?.text = if (title == null) "" else title
                Handler(Looper.getMainLooper()).postDelayed({ minimizedSource?.isSelected = true }, 5000)

                minimizedDetails?.text = if (subtitle == null) "" else subtitle
                Handler(Looper.getMainLooper()).postDelayed({ minimizedDetails?.isSelected = true }, 5000)
            }
        }

        // Always called with the raw audio, whether or not any view was updated above.
        showStationNotification(audio)
    }

}
