/*
 * Runs the maximized player's song-options bottom sheet for discovr tracks, the bookmark button
 * for each session type, and two modal dialogs. The open sheet's dialog and view are kept in
 * fields, so a song change can rebuild the same sheet in place instead of opening a new one. When
 * the sheet turns out to be hidden, those references are dropped. The like and dislike flags are
 * cleared for every new track, and then the reaction status is fetched if the network is up. Each
 * bookmark initializer reads the view model and its matching session. The database work runs on
 * the IO dispatcher, and the view updates run on Main.
 */
package com.miravo.cfr.newUI.player

import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.miravo.cfr.R
import com.miravo.cfr.activity.discoverartist.ArtistProfileActivity
import com.miravo.cfr.activity.discovrtrack.LikedDiscovrTracksActivity
import com.miravo.cfr.activity.discovrtrack.RecentDiscovrTracksActivity
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.SubscriptionRequiredModalFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Acts as the listener for audio focus, preference changes, the seek bar and all five player
 * session kinds, so session callbacks arrive here directly.
 */
class PlayerFragment : BaseFragment(),
        AudioManager.OnAudioFocusChangeListener,
        PreferenceChangeObserver.OnPreferenceChangeListener,
        SeekBar.OnSeekBarChangeListener,
        PlayerSampleSession.Listener,
        PlayerRadioStationSession.Listener,
        PlayerPodcastSession.Listener,
        PlayerMusicStationSession.Listener,
        PlayerMusicCastSession.Listener {

    /**
     * Raw JSON for the current audio, read for the "is_from_discovr" flag when deciding whether
     * the song-options sheet may stay open; internal, so other code in the module can read or set
     * it.
     */
    internal var mStationAudio: JSONObject? = null
    /**
     * Each bookmark initializer returns early or only broadcasts a refresh when its matching
     * session field is null.
     */
    private var mRadioStationSession: PlayerRadioStationSession? = null
    private var mMusicStationSession: PlayerMusicStationSession? = null
    private var mMusicCastSession: PlayerMusicCastSession? = null

    private var mEventManager: EventManager? = null
    private var mArtistDetails: ArtistProfileData? = null
    private var playerViewModel: PlayerViewModel? = null
    /**
     * Both flags are cleared together by resetLikeUnlikeState, so a new track starts with neither
     * state set.
     */
    private var isTrackLiked = false
    private var isTrackDisliked = false
    // BottomSheetDialog for song options
    private var songOptionsBottomSheetDialog: BottomSheetDialog? = null
    // Current bottom sheet view for dynamic updates
    private var songOptionsBottomSheetView: View? = null

    /**
     * Companion object for Gson
     */
    companion object {
        /**
         * One Gson shared by every fragment instance rather than one built per fragment.
         */
        val gsonInstance: Gson = Gson()
    }

    /**
     * Setup click listeners for menu items
     */
    private fun setupMenuClickListeners(view: View, dialog: BottomSheetDialog) {
        // Like Song option
        view.findViewById<View>(R.id.option_like_song).setOnClickListener {
            // "Like Song" and "Remove from Liked" both call the same handler, so the outcome
            // depends on that handler and on which options setupMenuOptions made visible.
            handleLikeTrackClick()
            // Every option closes the sheet once its action has started.
            dialog.dismiss()
        }

        // Dislike Song option
        view.findViewById<View>(R.id.option_dislike_song).setOnClickListener {
            // "Dislike Song" and "Remove from Disliked" likewise share one handler.
            handleUnlikeTrackClick()
            dialog.dismiss()
        }

        // Remove from Liked option
        view.findViewById<View>(R.id.option_remove_liked).setOnClickListener {
            handleLikeTrackClick()
            dialog.dismiss()
        }

        // Remove from Disliked option
        view.findViewById<View>(R.id.option_remove_disliked).setOnClickListener {
            handleUnlikeTrackClick()
            dialog.dismiss()
        }

        // View Artist option
        view.findViewById<View>(R.id.option_view_artist).setOnClickListener {
            // With no artist details loaded, this option does nothing and the sheet stays open,
            // because dismiss is only called inside the let.
            mArtistDetails?.let { artistData ->
                activity?.let { act ->
                    ArtistProfileActivity.startActivity(act, artistData.id.toString())
                }
                dialog.dismiss()
            }
        }

        // View Liked Songs option
        view.findViewById<View>(R.id.option_view_liked_songs).setOnClickListener {
            // requireContext throws if the fragment is not attached when the option is tapped.
            LikedDiscovrTracksActivity.startActivity(requireContext())
            dialog.dismiss()
        }

        // View Recent Songs option
        view.findViewById<View>(R.id.option_view_recent_songs).setOnClickListener {
            RecentDiscovrTracksActivity.startActivity(requireContext())
            dialog.dismiss()
        }

        // Follow Artist option
        view.findViewById<View>(R.id.option_follow_artist).setOnClickListener {
            handleFollowArtist()
            dialog.dismiss()
        }
    }

    /**
     * Reset like/unlike state for new discovr track
     */
    private fun resetLikeUnlikeState() {
        // The flags are cleared before the icons refresh, so the icons show the neutral state.
        isTrackLiked = false
        isTrackDisliked = false
        updateLikeUnlikeIconStates()
    }

    /**
     * Handle bottom sheet behavior when song changes
     * Validates session, resets state, and repopulates all bottom sheet views
     */
    private fun handleBottomSheetOnSongChange() {
        // Check if bottom sheet dialog exists and is visible
        val dialog = songOptionsBottomSheetDialog ?: return
        // Both the dialog and its view must be held, or a song change leaves the sheet alone.
        val bottomSheetView = songOptionsBottomSheetView ?: return
        
        // A sheet the user already closed still has references here, so they are cleared and later
        // song changes return immediately.
        if (!dialog.isShowing) {
            // Dialog is not visible, clear references
            songOptionsBottomSheetDialog = null
            songOptionsBottomSheetView = null
            return
        }
        
        // Verify current session source is a preload
        val currentSource = mRadioStationSession?.source()
        // The flag counts only when the key is present and true. The sheet stays open only when
        // the radio source equals "PRELOAD", this flag is true and mStationAudio is not null. For
        // example, source "PRELOAD" with is_from_discovr false dismisses the sheet.
        val isFromDiscovr = mStationAudio?.let { audio ->
            audio.has("is_from_discovr") && audio.getBoolean("is_from_discovr")
        } ?: false
        
        // Only proceed if we have an active discovr session
        if (currentSource != "PRELOAD" || !isFromDiscovr || mStationAudio == null) {
            // Not a discovr session, close dialog
            dialog.dismiss()
            // The references are cleared after the dismiss, so updateBottomSheetMenu and later
            // song changes see no sheet.
            songOptionsBottomSheetDialog = null
            songOptionsBottomSheetView = null
            return
        }
        
        // Reset like/unlike state for new track
        resetLikeUnlikeState()
        
        // Repopulate all views
        populateSongInfo(bottomSheetView)
        // The options are rebuilt on the existing view so the visible entries match the reset like
        // and dislike state and the current artist.
        setupMenuOptions(bottomSheetView)
        // setOnClickListener replaces each view's earlier listener, so re-attaching on every song
        // change never stacks duplicate handlers.
        setupMenuClickListeners(bottomSheetView, dialog)
        
        // Fetch reaction status if network available
        if (Network.IsNetworkAvailable()) {
            // When online, the reaction status is requested; when offline, the menu is rebuilt
            // from the just-reset local flags.
            callApiGetReactionStatus()
        } else {
            // Update UI with cached state
            updateBottomSheetMenu()
        }
    }

    /**
     * Update bottom sheet menu
     * Calls setupMenuOptions again to reflect the current state
     */
    private fun updateBottomSheetMenu() {
        // Does nothing if no sheet is held or it has been closed, so it is safe to call after a
        // response arrives late.
        val dialog = songOptionsBottomSheetDialog ?: return
        val bottomSheetView = songOptionsBottomSheetView ?: return

        if (!dialog.isShowing) return

        // Re-setup menu options with current artist details
        setupMenuOptions(bottomSheetView)
        // Re-attach click listeners
        setupMenuClickListeners(bottomSheetView, dialog)
    }

    /**
     * Radio stations always show the bookmark, and its icon reflects the bookmark state at setup
     * time.
     */
    private fun initializeMaximizedRadioStationBookmarked(bookmarked: ImageView) {
        bookmarked.visibility = View.VISIBLE

        if (isStationBookmarked()) {
            bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                    mainActivity.resources,
                    R.drawable.favorite_enabled,
                    Preferences.GetContext().theme))
        } else {
            bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                    mainActivity.resources,
                    R.drawable.favorite,
                    Preferences.GetContext().theme))
        }

        // The bookmark state is checked again on every tap rather than captured at setup, so
        // repeated taps alternate between removing and adding.
        bookmarked.setOnClickListener { _ ->
            // check if the current station is bookmarked
            if (isStationBookmarked()) {
                // The icon and snackbar change before the removal runs, so the UI updates without
                // waiting on storage.
                bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                        mainActivity.resources,
                        R.drawable.favorite,
                        Preferences.GetContext().theme))

                showSnackbar(getString(R.string.removed_from_my_stuff), showUndo = false)

                // If the view model or session is missing, only a favorites-list refresh is
                // broadcast, and the icon has already switched.
                val playerViewModel = this@PlayerFragment.playerViewModel ?: run {
                    mainActivity.broadCast("refresh_favorite_list", null)
                    return@setOnClickListener
                }

                val radioStationSession = mRadioStationSession ?: run {
                    mainActivity.broadCast("refresh_favorite_list", null)
                    return@setOnClickListener
                }

                // Removal runs in lifecycleScope, so it is cancelled if the fragment's lifecycle
                // is destroyed first.
                lifecycleScope.launch {
                    removeRadioStationFromMyStuff(this@PlayerFragment, playerViewModel, radioStationSession)
                }
            } else {
                // The add to My Stuff runs on the IO dispatcher while the icon and snackbar update
                // at once on the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    addRadioStationToMyStuff()
                }

                bookmarked.setImageDrawable(ResourcesCompat.getDrawable(
                        mainActivity.resources,
                        R.drawable.favorite_enabled,
                        Preferences.GetContext().theme))

                showSnackbar(getString(R.string.added_to_my_stuff), showUndo = false)

                val playerViewModel = this@PlayerFragment.playerViewModel
                val radioStationSession = mRadioStationSession
                val eventManager = mEventManager

                // If any of the three dependencies is missing, only a refresh broadcast is sent;
                // otherwise the event is logged and the favorite is added.
                if (playerViewModel == null ||
                        radioStationSession == null ||
                        eventManager == null) {
                    mainActivity.broadCast("refresh_favorite_list", null)
                } else {
                    // The feed code from the session's station is used both for the analytics
                    // event and for the favorites add.
                    val feedCode = radioStationSession.station().feedCode

                    // The analytics event is recorded before the favorite add is launched, even
                    // though the add may still fail.
                    eventManager.eventModel.eventFavoriteStationSelected(feedCode)

                    lifecycleScope.launch {
                        addRadioStationToFavorites(this@PlayerFragment, playerViewModel, feedCode)
                    }
                }
            }
        }
    }

    private fun initializeMaximizedPodcastBookmarked(bookmarked: ImageView) {
        // INVISIBLE hides podcast bookmarks but keeps their layout space, unlike GONE.
        bookmarked.visibility = View.INVISIBLE
    }

    private fun initializeMaximizedMusicStationBookmarked(bookmarked: ImageView) {
        // The button is made visible before the early returns, so a missing dependency leaves it
        // visible with no icon state or click handler set here.
        bookmarked.visibility = View.VISIBLE

        val playerViewModel = this.playerViewModel ?: return
        val musicStationSession = mMusicStationSession ?: return
        val eventManager = mEventManager ?: return

        val channelBroadcastModel = musicStationSession.musicStation()
        val channelId = channelBroadcastModel.channelId

        lifecycleScope.launch(Dispatchers.IO) {
            // blockingGet holds this IO thread until the lookup finishes, and defaultIfEmpty makes
            // the in-session model the result when the database has no row for channelId.
            val channelBroadcastFromDb =
                    playerViewModel.getMusicStationById(
                            AppDatabase.getDatabase(mainActivity.applicationContext), channelId)
                            .defaultIfEmpty(channelBroadcastModel)
                            .blockingGet()

            // Both the session model and the stored model are passed on, and the view work happens
            // on Main.
            withContext(Dispatchers.Main) {
                initializeMaximizedMusicStationBookmarkedOnMain(
                        channelBroadcastModel,
                        channelBroadcastFromDb,
                        bookmarked,
                        eventManager,
                        channelId,
                        playerViewModel)
            }
        }
    }

    private fun initializeMaximizedMusicCastBookmarked(bookmarked: ImageView) {
        // Mirrors the music station flow, using the on-demand cast model and its database lookup.
        bookmarked.visibility = View.VISIBLE

        val playerViewModel = this.playerViewModel ?: return
        val musicCastSession = mMusicCastSession ?: return
        val eventManager = mEventManager ?: return

        val channelOnDemandModel = musicCastSession.musicCast()
        val channelId = channelOnDemandModel.channelId

        lifecycleScope.launch(Dispatchers.IO) {
            // With no stored row, the session's own model stands in as the stored one.
            val channelOnDemandFromDb =
                    playerViewModel.getMusicCastById(
                            AppDatabase.getDatabase(mainActivity.applicationContext), channelId)
                            .defaultIfEmpty(channelOnDemandModel)
                            .blockingGet()

            withContext(Dispatchers.Main) {
                initializeMaximizedMusicCastBookmarkedOnMain(
                        channelOnDemandModel,
                        channelOnDemandFromDb,
                        bookmarked,
                        eventManager,
                        channelId,
                        playerViewModel)
            }
        }
    }

    /**
     * This function shows a subscription required dialog.
     */
    private fun showSubscriptionRequiredDialog() {
        // A throwaway instance is used only to call its newInstance factory, and the dialog it
        // returns is what gets shown.
        val subscriptionRequiredModalFragment = SubscriptionRequiredModalFragment()
        
        val requiredTitle = mainActivity.resources.getString(R.string.subscription_required_want_more_control_title) //    subscription_required_want_more_control_title
        val requiredBody = mainActivity.resources.getString(R.string.subscription_required_want_more_control_body) // subscription_required_want_more_control_body
        
        // The result is cast to DialogFragment before it is shown, and the third argument is the
        // source string for the subscribe flow.
        val dialog = subscriptionRequiredModalFragment.newInstance(       // Create the SubscriptionRequiredModalFragment instance using the factory method
            requiredTitle,                               // Pass the title
            requiredBody,                               // Pass the body
            mainActivity.resources.getString(R.string.subscribe_source_player)     // Pass the source,       "subscribe_source_player"
        ) as DialogFragment
        
        // Show the dialog using the DialogFragment's show method
        dialog.show(parentFragmentManager, dialog.tag)
    }


    /**
     * Display Alert Dialog for Station Out To Lunch
     */
    private fun showStationOutToLunchModal(stationName: String) {

        // The station name is inserted into the title format string, while the body and button
        // text stay fixed.
        val title = getString(R.string.station_out_to_lunch_title, stationName) // station_out_to_lunch_title
        val description = getString(R.string.station_out_to_lunch_body)         // station_out_to_lunch_body
        val btnText = getString(R.string.action_ok)                             // action_ok

        // The description is passed before the title in this call's argument order.
        AppAlertDialog.show(mainActivity, description, title, btnText)

    } // showStationOutToLunchModal
} // PlayerFragment
