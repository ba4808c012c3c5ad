/*
 * Handles the player screen's per-track actions: liking or unliking the current track, following
 * or unfollowing its artist, showing styled snackbar feedback, and a song-options bottom sheet.
 * Shared state sits in the like and dislike flags, the current track's JSON in mStationAudio, and
 * mArtistDetails. Each click handler first checks the network, then calls an API on mainActivity
 * with a success callback and a failure callback. The success callback updates the flags and
 * refreshes the icons through updateLikeUnlikeIconStates. The bottom sheet is rebuilt from the
 * current state each time it opens, and a reference to it is kept only while it is showing.
 */
package com.miravo.cfr.newUI.player

import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.clip.audio.UserTrackPreferenceManager
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.PreferenceChangeObserver
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Besides the UI, the fragment acts as the listener for audio focus, preference changes, the seek
 * bar, and each player session type, so all of these callbacks arrive on this instance.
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
	 * The two flags are only ever set in pairs that leave at most one of them true, and
	 * setupMenuOptions relies on that to pick a single set of options.
	 */
	private var isTrackDisliked: Boolean = false
	private var isTrackLiked: Boolean = false
	/**
	 * Stays null when no artist is known, and then both artist options in the sheet are hidden.
	 * Its reactionType of 1 is read as following.
	 */
	private var mArtistDetails: ArtistProfileData? = null
	private var mIcLikeTrack: ImageView? = null
	private var mIcOverflowMenu: ImageView? = null
	private var mIcUnlikeTrack: ImageView? = null
	private var mRadioStationSession: PlayerRadioStationSession? = null
	/**
	 * Current track JSON. Like actions read "audio_id" and "is_from_discovr" from it, and the
	 * sheet reads "title", "subtitle" and "album_art_url". When it is null, the like handlers do
	 * nothing at all.
	 */
	internal var mStationAudio: JSONObject? = null
	private var mView: View? = null
	private var progressLikeTrack: ProgressBar? = null
	/**
	 * Non-null only while the options sheet is showing. The dismiss listener clears both fields,
	 * so a follow result that arrives later does not touch a closed sheet.
	 */
	private var songOptionsBottomSheetDialog: BottomSheetDialog? = null
	private var songOptionsBottomSheetView: View? = null

	/**
	 * Toggles the like state of the current track. With no network it shows an alert and changes
	 * nothing. Otherwise it sends 3 when already liked and 1 when not, and applies the new flags
	 * only inside the success callback.
	 */
	private fun handleLikeTrackClick() {
		if (!Network.IsNetworkAvailable()) {
			val strInternetNotAvailable = resources.getString(R.string.internet_not_available)
			activity?.let {
				AppAlertDialog.show(it, strInternetNotAvailable)
			}
		} else {
			// Swaps the icon for a spinner and disables it so a second tap cannot start another
			// request. Both callbacks undo this, but if mStationAudio is null no callback runs and
			// the spinner stays up.
			progressLikeTrack?.visibility = View.VISIBLE
			mIcLikeTrack?.visibility = View.INVISIBLE
			mIcLikeTrack?.isEnabled = false // Disable button during API call

			if (isTrackLiked) {
				// UNLIKE: Remove from liked tracks
				mStationAudio?.let {
					// The id is converted with toString(), so a null result is sent as the text
					// "null".
					val audioId = General.GetText(it, "audio_id")
					mainActivity.callApiLikeDislikeTrack(audioId.toString(), 3, {
						isTrackLiked = false
						isTrackDisliked = false
						updateLikeUnlikeIconStates()
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
						val message = getString(R.string.track_removed_from_liked_list)
						showSnackbar(message, false) // Show "Removed from liked list"
					}, {
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
					})
				}
			} else {
				// LIKE: Add to liked tracks
				mStationAudio?.let {
					val audioId = General.GetText(it, "audio_id")
					// takeIf returns the JSON only when the key exists and is true, so a missing
					// key counts as false rather than throwing.
					val isFromDiscovr = it.takeIf { json ->
						json.has("is_from_discovr") && json.getBoolean("is_from_discovr")
					} != null
					
					mainActivity.callApiLikeDislikeTrack(audioId.toString(), 1, {
						isTrackLiked = true
						isTrackDisliked = false
						// Remove from disliked list if liking
						if (isFromDiscovr) {
							// Only tracks flagged as coming from Discovr are removed from the
							// local disliked list. A null id removes the empty string.
							UserTrackPreferenceManager.removeDislikedTrack(audioId ?: "")
						}
						updateLikeUnlikeIconStates()
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
						val message = getString(R.string.added_to_liked_tracks)
						showSnackbar(message, false) // Don't show undo button for like action
					}, {
						mIcLikeTrack?.visibility = View.VISIBLE
						progressLikeTrack?.visibility = View.GONE
						mIcLikeTrack?.isEnabled = true
					})
				}
			}
		}
	}
	
	/**
	 * Toggles the follow state of mArtistDetails. It sends 0 when reactionType is 1 and 1
	 * otherwise; for example, reactionType 1 sends 0, and on success reactionType becomes 0. A
	 * loading dialog covers the call and is dismissed in both callbacks.
	 */
	private fun handleFollowArtist() {
		if (!Network.IsNetworkAvailable()) {
			val strInternetNotAvailable = resources.getString(R.string.internet_not_available)
			activity?.let {
				AppAlertDialog.show(it, strInternetNotAvailable)
			}
		} else {
			mArtistDetails?.let { artistDetails ->
				mainActivity.showLoadingDialog(getString(R.string.please_wait))
				mainActivity.callApiFollowArtist(
					mView,
					artistDetails.id.toString(),
					if (artistDetails.reactionType == 1) {
						0
					} else {
						1
					},
					{ // onSuccess
						mainActivity.dismissLoadingDialog()
						
						// Toggle the reaction type in ArtistProfileData
						if (mView != null) {
							// The local toggle happens only while mView is set, so a success that
							// arrives after the view is gone leaves reactionType unchanged.
							artistDetails.reactionType = if (artistDetails.reactionType == 1) {
								0
							} else {
								1
							}
							mArtistDetails = artistDetails
							updateArtistAndLikeDislikeVisibility()
							updateBottomSheetMenu() // Update bottom sheet menu if open
						}
					},
					{ // onFailed
						mainActivity.dismissLoadingDialog()
					}
				)
			}
		}
	}
	
	
	/**
	 * Maps each flag to its active or inactive drawable, and does nothing for a view that is null.
	 */
	private fun updateLikeUnlikeIconStates() {
		mIcUnlikeTrack?.setImageResource(
			if (isTrackDisliked) {
				R.drawable.ic_thumb_dislike_active
			} else {
				R.drawable.ic_thumb_dislike_inactive
			}
		)
		
		mIcLikeTrack?.setImageResource(
			if (isTrackLiked) {
				R.drawable.ic_thumb_like_active
			} else {
				R.drawable.ic_thumb_like_inactive
			}
		)
	}
	
	/**
	 * Shows a long snackbar with the message in #5D5FEF and a bold face on white. An undo action,
	 * start gravity and a bold action button are added only when showUndoButton is true. It
	 * returns silently if the activity has no content view.
	 */
	private fun showSnackbar(message: String, showUndoButton: Boolean) {
		val rootView = mainActivity.findViewById<View>(android.R.id.content) ?: return
		// It is created with empty text because the styled SpannableString is set afterwards.
		val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG)
		
		// Create SpannableString with color and font styling
		val spannableString = SpannableString(message)
		
		// Apply color #5D5FEF to the message text
		spannableString.setSpan(
			ForegroundColorSpan(Color.parseColor("#5D5FEF")),
			0,
			message.length,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)
		
		// Apply bold font style
		try {
			// The asset font is loaded on every call. If loading throws, the catch applies the
			// platform bold StyleSpan instead, so the message is always bold in some form.
			val boldFont = android.graphics.Typeface.createFromAsset(
				mainActivity.assets,
				"font/apercu_pro_bold.otf"
			)
			// MetricAffectingSpan sets the typeface for both measuring and drawing, so the text is
			// laid out with the same bold widths it is drawn with.
			spannableString.setSpan(
				object : MetricAffectingSpan() {
					override fun updateDrawState(textPaint: TextPaint) {
						textPaint.typeface = boldFont
					}

					override fun updateMeasureState(textPaint: TextPaint) {
						textPaint.typeface = boldFont
					}
				},
				0,
				message.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		} catch (e: Exception) {
			// Fallback to default bold style if custom font fails
			spannableString.setSpan(
				android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
				0,
				message.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
		
		// Set the styled text
		snackbar.setText(spannableString)
		
		// Set background color to #FFFFFF
		snackbar.setBackgroundTint(Color.WHITE)
		
		// Undo only clears the dislike flag and repaints the icons; it makes no API call.
		if (showUndoButton) {
			snackbar.setAction(getString(R.string.undo)) {
				isTrackDisliked = false
				updateLikeUnlikeIconStates()
			}
			snackbar.setActionTextColor(Color.parseColor("#5D5FEF"))
		}
		
		// Like messages pass false and are centred. The undo variant is aligned to the start so
		// the action button has room.
		val gravity = if (showUndoButton) {
			Gravity.START  // Start (left in LTR) for dislike actions
		} else {
			Gravity.CENTER_HORIZONTAL  // Middle for like actions
		}
		
		// Get the snackbar view and customize it
		val snackbarView = snackbar.view
		// Looks up the internal Material text view by id; if it is not found, the gravity and
		// alignment settings are skipped.
		val snackbarTextView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
		snackbarTextView?.let {
			it.gravity = gravity
			if (!showUndoButton) {
				it.textAlignment = View.TEXT_ALIGNMENT_CENTER
			}
		}
		
		// Customize action button if present
		if (showUndoButton) {
			val snackbarActionView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
			snackbarActionView?.let {
				it.isAllCaps = false
				// transformationMethod is cleared along with isAllCaps so that "Undo" keeps its
				// own casing.
				it.transformationMethod = null
				// Apply bold font to undo text
				try {
					val boldFont = android.graphics.Typeface.createFromAsset(
						mainActivity.assets,
						"font/apercu_pro_bold.otf"
					)
					it.typeface = boldFont
				} catch (e: Exception) {
					it.typeface = Typeface.DEFAULT_BOLD
				}
			}
		}
		
		snackbar.show()
	}
	
	private fun setupOverflowMenuListener() {
		mIcOverflowMenu?.setOnClickListener {
			showSongOptionsBottomSheet()
		}
	}
	
	/**
	 * Builds a new sheet on every open from the current flags and mArtistDetails, then stores the
	 * dialog and view so that updateBottomSheetMenu can refresh it while it is open.
	 */
	private fun showSongOptionsBottomSheet() {
		val bottomSheetDialog = com.google.android.material.bottomsheet.BottomSheetDialog(mainActivity)
		val bottomSheetView = LayoutInflater.from(mainActivity).inflate(R.layout.bottom_sheet_song_options, null)
		bottomSheetDialog.setContentView(bottomSheetView)
		
		// Populate song info
		populateSongInfo(bottomSheetView)
		
		// Set up menu options based on current like and follow state
		setupMenuOptions(bottomSheetView)
		
		// Set up menu click listeners
		setupMenuClickListeners(bottomSheetView, bottomSheetDialog)
		
		// Store reference for updates
		songOptionsBottomSheetDialog = bottomSheetDialog
		songOptionsBottomSheetView = bottomSheetView
		
		// Cleared on dismiss so later refreshes do not touch a view that is no longer shown.
		bottomSheetDialog.setOnDismissListener {
			songOptionsBottomSheetDialog = null
			songOptionsBottomSheetView = null
		}
		
		bottomSheetDialog.show()
	}
	
	/**
	 * Song details appear only for a radio-station context whose session source equals "PRELOAD",
	 * compared without regard to case. All other content shows the unknown-content label with an
	 * empty artist.
	 */
	private fun populateSongInfo(bottomSheetView: View) {
		val songTitle = bottomSheetView.findViewById<TextView>(R.id.song_title)
		val songArtist = bottomSheetView.findViewById<TextView>(R.id.song_artist)
		val songArt = bottomSheetView.findViewById<ImageView>(R.id.song_album_art)
		
		// Only preloaded radio station sessions show song info
		if (hasRadioStationContext() && mRadioStationSession?.source()?.equals("PRELOAD", ignoreCase = true) == true) {
			// Preloaded session - try to get from mStationAudio first (if available in mini player JSON format)
			// Otherwise fall back to station info from mRadioStationSession
			val stationAudio = mStationAudio
			// The track JSON is used only when it has both "title" and "subtitle". Otherwise the
			// station's name, format and logo are shown.
			if (stationAudio != null && stationAudio.has("title") && stationAudio.has("subtitle")) {
				// Try to get from mStationAudio JSON (mini player format)
				songTitle?.text = General.GetText(stationAudio, "title") ?: ""
				songArtist?.text = General.GetText(stationAudio, "subtitle") ?: ""
				val albumArtUrl = General.GetText(stationAudio, "album_art_url")
				if (albumArtUrl != null && songArt != null) {
					Glide.with(mainActivity)
						.load(albumArtUrl)
						.placeholder(R.drawable.image_unavailable)
						.error(R.drawable.image_unavailable)
						.into(songArt)
				}
			} else {
				// Fall back to station info from mRadioStationSession
				val station = mRadioStationSession?.station()
				songTitle?.text = station?.name ?: "Radio Station"
				songArtist?.text = station?.stationFormat ?: ""
				// Prefers the small logo and falls back to the tile image. If neither exists,
				// Glide is not called and the layout's default image stays.
				val imageUrl = station?.smallLogoUrl ?: station?.tileUrl
				if (imageUrl != null && songArt != null) {
					Glide.with(mainActivity)
						.load(imageUrl)
						.placeholder(R.drawable.image_unavailable)
						.error(R.drawable.image_unavailable)
						.into(songArt)
				}
			}
		} else {
			// Fallback - unknown content
			songTitle?.text = getString(R.string.unknown_content)
			songArtist?.text = ""
		}
	}
	
	/**
	 * Shows exactly one group: remove-liked when liked, remove-disliked when disliked, or both
	 * like and dislike when neither is set. The liked flag is checked first, so it wins if both
	 * flags were ever true.
	 */
	private fun setupMenuOptions(bottomSheetView: View) {
		val optionLikeSong = bottomSheetView.findViewById<View>(R.id.option_like_song)
		val optionDislikeSong = bottomSheetView.findViewById<View>(R.id.option_dislike_song)
		val optionRemoveLiked = bottomSheetView.findViewById<View>(R.id.option_remove_liked)
		val optionRemoveDisliked = bottomSheetView.findViewById<View>(R.id.option_remove_disliked)
		val optionFollowArtist = bottomSheetView.findViewById<View>(R.id.option_follow_artist)
		val optionViewArtist = bottomSheetView.findViewById<View>(R.id.option_view_artist)
		val ivFollowArtist = bottomSheetView.findViewById<ImageView>(R.id.iv_follow_artist)
		val tvFollowArtist = bottomSheetView.findViewById<TextView>(R.id.tv_follow_artist)
		
		// Show/hide options based on current state
		if (isTrackLiked) {
			// Currently liked - show Remove from Liked Tracks
			optionLikeSong.visibility = View.GONE
			optionDislikeSong.visibility = View.GONE
			optionRemoveLiked.visibility = View.VISIBLE
			optionRemoveDisliked.visibility = View.GONE
		} else if (isTrackDisliked) {
			// Currently disliked - show Remove from Disliked Tracks
			optionLikeSong.visibility = View.GONE
			optionDislikeSong.visibility = View.GONE
			optionRemoveLiked.visibility = View.GONE
			optionRemoveDisliked.visibility = View.VISIBLE
		} else {
			// Neutral - show both Like and Dislike
			optionLikeSong.visibility = View.VISIBLE
			optionDislikeSong.visibility = View.VISIBLE
			optionRemoveLiked.visibility = View.GONE
			optionRemoveDisliked.visibility = View.GONE
		}
		
		// Handle follow/view artist options
		if (mArtistDetails == null) {
			// Hide both when artist is null
			optionFollowArtist.visibility = View.GONE
			optionViewArtist.visibility = View.GONE
		} else {
			// Show both when artist exists
			optionFollowArtist.visibility = View.VISIBLE
			optionViewArtist.visibility = View.VISIBLE
			
			// Update follow button text based on follow status
			val isFollowing = (mArtistDetails?.reactionType == 1)
			if (isFollowing) {
				ivFollowArtist.setImageResource(R.drawable.ic_following_white)
				tvFollowArtist.text = getString(R.string.unfollow_artist)
			} else {
				ivFollowArtist.setImageResource(R.drawable.ic_follow_white)
				tvFollowArtist.text = getString(R.string.follow_artist)
			}
		}
	}
	
	/**
	 * The companion holds a single Gson instance that is shared by every PlayerFragment.
	 */
	companion object {
		val gsonInstance: Gson = Gson()
	}
}
