/*
 * Drives the maximized player screen for four kinds of audio context: radio station, podcast
 * episode, music station and music cast episode. Each context sets up the back and forward buttons
 * its own way and then refreshes the now-playing text, using the latest audio JSON stored for that
 * context. On radio, a track whose source is "PRELOAD" and that carries a true is_from_discovr
 * flag also gets an artist link, an overflow menu and like/dislike controls. The dislike button
 * toggles through mainActivity's like/dislike API and restores its spinner and enabled state
 * whether the call succeeds or fails. All view fields are nullable and null-checked, so these
 * methods do nothing for a view that has not been bound yet.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.miravo.cfr.R
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.clip.audio.UserTrackPreferenceManager
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import org.json.JSONObject
import timber.log.Timber

/**
 * Receives callbacks from audio focus, preference changes, the seek bar and the five player
 * session types, and turns them into updates of the player views.
 */
class PlayerFragment :
    BaseFragment(),
    AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener,
    SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener,
    PlayerRadioStationSession.Listener,
    PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener,
    PlayerMusicCastSession.Listener {

    //region Fragment

    companion object {
        /**
         * Sits in the companion object, so every PlayerFragment shares this one Gson instance.
         */
        val gsonInstance: Gson = Gson()
    }

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private val TAG = this::class.java.simpleName

    // Services
    private var mRadioStationSession: PlayerRadioStationSession? = null

    // Data
    private var mCanGoBack: Boolean = false
    /**
     * Together with mCanGoBack, chooses between the enabled and disabled drawable for each arrow
     * when the radio or podcast controls are set up.
     */
    private var mCanGoForward: Boolean = false
    /**
     * Passed unchanged into the AudioChangedDetailed state that
     * initializeMaximizedRadioStationControls replays.
     */
    private var mSecondsBehindLive: Long = 0

    /**
     * Current radio track; its audio_id is sent to the like/dislike API and its is_from_discovr
     * flag decides whether the artist and like/dislike controls show.
     */
    var mStationAudio: JSONObject? = null
    /**
     * Reused for the now-playing text only while isPlaying() is true; otherwise the generic
     * station display is shown.
     */
    private var mMusicStationAudio: JSONObject? = null
    private var mMusicCastAudio: JSONObject? = null

    /**
     * Root view; initializeMaximizedBookmarked returns at once while it is null.
     */
    private var mView: View? = null
    var mMaximizedTitleText: TextView? = null
    var mMaximizedSubtitleText: TextView? = null
    private var mMaximizedBack: ImageView? = null
    private var mMaximizedForward: ImageView? = null
    private var mIcOverflowMenu: ImageView? = null
    private var mPlayerDiscovrTrackLikeDislike: View? = null
    private var mIcUnlikeTrack: ImageView? = null
    private var mIcLikeTrack: ImageView? = null
    /**
     * Shown in place of the dislike icon while a like/dislike request is pending.
     */
    private var progressUnlikeTrack: ProgressBar? = null
    private var mConsArtist: View? = null
    /**
     * The subtitle click opens the artist profile only when this is non-null; with no details
     * loaded the click does nothing.
     */
    private var mArtistDetails: ArtistProfileData? = null
    private var songOptionsBottomSheetDialog: BottomSheetDialog? = null
    private var songOptionsBottomSheetView: View? = null
    /**
     * Both dislike success paths set this to false, so a dislike and a like are never both true
     * after one of those callbacks.
     */
    private var isTrackLiked: Boolean = false
    /**
     * Picks the action sent on the next dislike tap: true removes the dislike, false adds one.
     */
    private var isTrackDisliked: Boolean = false

    /**
     * Radio uses the 30-second drawables in both directions. If a radio session exists, it then
     * replays a detailed audio-changed state built from the session's current source and url, so
     * the text refreshes without waiting for the next session event.
     */
    private fun initializeMaximizedRadioStationControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.VISIBLE
        }

        if (mMaximizedBack != null) {
            mMaximizedBack!!.setImageDrawable(if (mCanGoBack) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_30_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_30_disabled, Preferences.GetContext().theme))
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.VISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.setImageDrawable(if (mCanGoForward) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_disabled, Preferences.GetContext().theme))
        }

        mRadioStationSession?.let {
            Timber.tag(TAG).d(" initializeMaximize")
            onRadioStationStateChanged(PlayerRadioStationState.AudioChangedDetailed(it.source(), it.url(), mSecondsBehindLive, mStationAudio, true, false))
        }
    }

    /**
     * Podcasts pair a 15-second back drawable with a 30-second forward drawable, then fill in the
     * episode through setPodcastEpisode.
     */
    private fun initializeMaximizedPodcastControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.VISIBLE
        }

        if (mMaximizedBack != null) {
            mMaximizedBack!!.setImageDrawable(if (mCanGoBack) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_15_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_back_button_15_disabled, Preferences.GetContext().theme))
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.VISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.setImageDrawable(if (mCanGoForward) ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_enabled, Preferences.GetContext().theme) else ResourcesCompat.getDrawable(mainActivity!!.resources, R.drawable.player_forward_button_30_disabled, Preferences.GetContext().theme))
        }

        setPodcastEpisode()
    }

    /**
     * INVISIBLE rather than GONE hides both arrows but keeps their layout space, so the title area
     * does not shift when switching from radio or podcast.
     */
    private fun initializeMaximizedMusicStationControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.INVISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.INVISIBLE
        }

        if (mMusicStationAudio != null && isPlaying()) {
            mMusicStationAudio?.let { audio -> setNowPlayingMusicStation(audio) }
        } else {
            setMusicStation()
        }
    }

    private fun initializeMaximizedMusicCastControls() {
        if (mMaximizedBack != null) {
            mMaximizedBack!!.visibility = View.INVISIBLE
        }

        if (mMaximizedForward != null) {
            mMaximizedForward!!.visibility = View.INVISIBLE
        }

        // Both conditions must hold: stored audio while paused still falls through to
        // setMusicCastEpisode.
        if (mMusicCastAudio != null && isPlaying()) {
            mMusicCastAudio?.let { audio -> setNowPlayingMusicCastEpisode(audio) }
        } else {
            setMusicCastEpisode();
        }
    }

    // Bookmarked
    private fun initializeMaximizedBookmarked() {
        if (mView == null) return

        val bookmarked = mView!!.findViewById<ImageView>(R.id.player_bookmarked_icon)

        // Checked in this order and the first matching context wins; when none matches, the
        // bookmark icon is left untouched.
        if (hasRadioStationContext()) {
            initializeMaximizedRadioStationBookmarked(bookmarked)
        } else if (hasPodcastEpisodeContext()) {
            initializeMaximizedPodcastBookmarked(bookmarked)
        } else if (hasMusicStationContext()) {
            initializeMaximizedMusicStationBookmarked(bookmarked)
        } else if (hasMusicCastEpisodeContext()) {
            initializeMaximizedMusicCastBookmarked(bookmarked)
        }
    }

    //endregion

    //region Radio Station

    private fun updateArtistAndLikeDislikeVisibility() {
        // Shows the extra controls only for radio with source "PRELOAD" and a true flag. For
        // example, a "PRELOAD" track with no is_from_discovr key gives discovr false, so
        // everything is hidden. Both hiding branches also clear the click listeners and dismiss
        // and drop the song options sheet, so a sheet built for an earlier track is not shown
        // again.
        if (hasRadioStationContext()) {
            val source = mRadioStationSession?.source()
            // has() is checked first because JSONObject.getBoolean throws when the key is missing.
            val discovr = mStationAudio?.has("is_from_discovr") == true && mStationAudio?.getBoolean("is_from_discovr") == true

            if (source == "PRELOAD" && discovr) {
                mConsArtist?.visibility = View.VISIBLE
                mPlayerDiscovrTrackLikeDislike?.visibility = View.VISIBLE
                mIcOverflowMenu?.visibility = View.VISIBLE
                
                mMaximizedSubtitleText?.setOnClickListener {
                    if (mArtistDetails != null) {
                        activity?.let {
                            ArtistProfileActivity.startActivity(it, mArtistDetails!!.id.toString())
                        }
                    }
                }

                // A title tap reuses the subtitle handler, so both open the same artist profile.
                mMaximizedTitleText?.setOnClickListener {
                    mMaximizedSubtitleText?.performClick()
                }
            } else {
                mConsArtist?.visibility = View.GONE
                mPlayerDiscovrTrackLikeDislike?.visibility = View.GONE
                mIcOverflowMenu?.visibility = View.GONE
                mMaximizedSubtitleText?.setOnClickListener(null)
                mMaximizedTitleText?.setOnClickListener(null)
                songOptionsBottomSheetDialog?.dismiss()
                songOptionsBottomSheetDialog = null
                songOptionsBottomSheetView = null
            }
        } else {
            mConsArtist?.visibility = View.GONE
            mPlayerDiscovrTrackLikeDislike?.visibility = View.GONE
            mIcOverflowMenu?.visibility = View.GONE
            mMaximizedSubtitleText?.setOnClickListener(null)
            mMaximizedTitleText?.setOnClickListener(null)
            songOptionsBottomSheetDialog?.dismiss()
            songOptionsBottomSheetDialog = null
            songOptionsBottomSheetView = null
        }
    }



    /**
     * Wires both buttons and then syncs the icons with the current isTrackLiked/isTrackDisliked
     * flags.
     */
    private fun setupLikeUnlikeTrackListeners() {
        mIcUnlikeTrack?.setOnClickListener {
            handleUnlikeTrackClick()
        }

        mIcLikeTrack?.setOnClickListener {
            handleLikeTrackClick()
        }

        updateLikeUnlikeIconStates()
    }
    
    private fun handleUnlikeTrackClick() {
        // When offline it only shows an alert; no request is sent and no state changes.
        if(!Network.IsNetworkAvailable()) {
            val message = resources.getString(R.string.internet_not_available)
            activity?.let { AppAlertDialog.show(it, message) }
        }
        else {
            // The button is swapped for the spinner and disabled so repeated taps cannot send a
            // second request while one is pending.
            progressUnlikeTrack?.visibility = View.VISIBLE
            mIcUnlikeTrack?.visibility = View.INVISIBLE
            mIcUnlikeTrack?.isEnabled = false

            General.GetText(mStationAudio, "audio_id")
            val discovr = mStationAudio?.has("is_from_discovr") == true && mStationAudio?.getBoolean("is_from_discovr") == true

            // Action 4 removes an existing dislike and action 2 adds one, following the comments
            // in each branch.
            if (isTrackDisliked) {
                // Call API to remove from dislike
                mStationAudio?.let { audio ->
                    val audioId = General.GetText(audio, "audio_id")
                    mainActivity.callApiLikeDislikeTrack(audioId.toString(), 4, {
                        // On success - remove from removed tracks
                        isTrackDisliked = false
                        isTrackLiked = false
                        if (discovr) {
                            // The API call is made for any radio track, but
                            // UserTrackPreferenceManager is updated only for tracks flagged
                            // is_from_discovr.
                            UserTrackPreferenceManager.removeDislikedTrack(audioId ?: "")
                        }
                        updateLikeUnlikeIconStates()
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                        showSnackbar(getString(R.string.dislike_removed_from_track), false)

                    }, {
                        // On error
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        // A failure restores the button and spinner but leaves both flags
                        // unchanged and shows no message.
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                    })
                }
            } else {
                // Call API to dislike
                mStationAudio?.let { audio ->
                    val audioId = General.GetText(audio, "audio_id")
                    mainActivity.callApiLikeDislikeTrack(audioId.toString(), 2, {
                        // On success - add to removed tracks
                        isTrackDisliked = true
                        isTrackLiked = false
                        if (discovr) {
                            UserTrackPreferenceManager.addDislikedTrack(audioId ?: "")
                        }
                        updateLikeUnlikeIconStates()
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                        // On success the dislike flag is set, like is cleared, the icons are
                        // refreshed and a snackbar confirms the track will be removed from future
                        // play.
                        showSnackbar(getString(R.string.removed_from_future_play_tracks), false)
                    }, {
                        // On error
                        mIcUnlikeTrack?.visibility = View.VISIBLE
                        progressUnlikeTrack?.visibility = View.GONE
                        mIcUnlikeTrack?.isEnabled = true
                    })
                }
            }
        }
    }

//endregion

}
