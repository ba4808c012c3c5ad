/*
 * Builds the player screen's track-feedback dialog and two informational dialogs. The like/dislike
 * dialog reports a vote through mainActivity.callApiLikeDislikeTrack, with 1 for like and 2 for
 * dislike. For discover tracks it also updates UserTrackPreferenceManager's disliked list and
 * shows a snackbar. The dialog closes one second after any button press, or by itself after sixty
 * seconds. The dialog and timer fields are shared state: the dismiss listener clears both, so the
 * next call starts from scratch.
 */
package com.miravo.cfr.newUI.player

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.Window
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.miravo.cfr.R
import com.miravo.cfr.databinding.DialogLikeDislikeTrackBinding
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.newUI.player.session.PlayerSampleSession
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.clip.audio.UserTrackPreferenceManager
import com.miravo.clip.utility.PreferenceChangeObserver

class PlayerFragment : BaseFragment(), AudioManager.OnAudioFocusChangeListener,
    PreferenceChangeObserver.OnPreferenceChangeListener, SeekBar.OnSeekBarChangeListener,
    PlayerSampleSession.Listener, PlayerRadioStationSession.Listener, PlayerPodcastSession.Listener,
    PlayerMusicStationSession.Listener, PlayerMusicCastSession.Listener {
    /**
     * Non-null from the moment a dialog is built until it is dismissed; the dismiss listener sets
     * it back to null.
     */
    var skipDiscoverTrackDLg: Dialog? = null
    /**
     * The auto-close timer of the current dialog; it is cancelled and cleared together with the
     * dialog on dismiss.
     */
    private var skipDiscoverTrackTimer: CountDownTimer? = null


    // Shows the like/dislike dialog for a track; it closes itself after one minute
    private fun showSkipDiscoverTrackDialog(audio_id: String, isDiscovrTrack: Boolean, isTrackLiked: Boolean, isTrackDisliked: Boolean, onDismiss: () -> Unit) {
        // A call made while a dialog is still open reuses that Dialog: its content view, dismiss
        // listener and timer are replaced instead of a second dialog being stacked.
        if (skipDiscoverTrackDLg == null) {
            skipDiscoverTrackDLg = Dialog(mainActivity)
            skipDiscoverTrackDLg?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            skipDiscoverTrackDLg?.setCancelable(true)
        }


        // A fresh binding is inflated on every call, so click listeners from an earlier call never
        // stay attached to the visible views.
        val binding = DialogLikeDislikeTrackBinding.inflate(layoutInflater)
        skipDiscoverTrackDLg?.setContentView(binding.root)
        skipDiscoverTrackDLg?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        skipDiscoverTrackDLg?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        skipDiscoverTrackDLg?.window?.attributes = skipDiscoverTrackDLg?.window?.attributes?.apply {
            dimAmount = 0.6f
        }
        skipDiscoverTrackDLg?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // Runs the caller's callback first, then stops the timer and nulls both fields, so a later
        // timer tick or posted dismiss finds nothing to close.
        skipDiscoverTrackDLg?.setOnDismissListener {
            onDismiss()
            skipDiscoverTrackTimer?.cancel()
            skipDiscoverTrackTimer = null
            skipDiscoverTrackDLg = null
        }


        // Local copies captured by the click lambdas; toggled state lives only in this dialog and
        // is never written back to the caller.
        var like = isTrackLiked
        var dislike = isTrackDisliked


        if (dislike) {
            binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_active))
        } else {
            binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_inactive))
        }

        if (like) {
            binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_active))
        } else {
            binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_inactive))
        }

        binding.ivLike.setOnClickListener {
            // Only the first callback flips the state; the second one just schedules the close.
            // For example, like=false becomes true, and the active icon is shown.
            mainActivity.callApiLikeDislikeTrack(audio_id, 1, {
                like = !like
                if (like) {
                    binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_active))
                } else {
                    binding.ivLike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_like_inactive))
                }

                // Only discover tracks touch the preference store and show a snackbar. Liking
                // removes the track from the disliked list, while unliking leaves that list
                // unchanged.
                if (isDiscovrTrack) {
                    if (like) {
                        showSnackbar(getString(R.string.added_to_liked_tracks), false)
                        UserTrackPreferenceManager.removeDislikedTrack(audio_id)
                    } else {
                        showSnackbar(getString(R.string.track_removed_from_liked_list), false)
                    }
                }

                // The close is delayed 1000 ms, so the changed icon stays visible for a second.
                // The null-safe call makes this a no-op if the dialog was already dismissed.
                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            }, {
                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            })
        }

        binding.ivDislike.setOnClickListener {
            // Mirrors the like handler with code 2: a successful toggle to dislike adds the track
            // to the disliked list, and toggling back removes it.
            mainActivity.callApiLikeDislikeTrack(audio_id, 2, {
                dislike = !dislike
                if (dislike) {
                    binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_active))
                } else {
                    binding.ivDislike.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_thumb_dislike_inactive))
                }

                if (isDiscovrTrack) {
                    if (dislike) {
                        showSnackbar(getString(R.string.removed_from_future_play_tracks), false)
                        UserTrackPreferenceManager.addDislikedTrack(audio_id)
                    } else {
                        UserTrackPreferenceManager.removeDislikedTrack(audio_id)
                        showSnackbar(getString(R.string.dislike_removed_from_track), false)
                    }
                }

                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            }, {
                Handler(Looper.getMainLooper()).postDelayed({
                    skipDiscoverTrackDLg?.dismiss()
                }, 1000L)
            })
        }

        // Dismiss and close behave the same, both waiting one second before closing.
        binding.tvDismiss.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                skipDiscoverTrackDLg?.dismiss()
            }, 1000L)
        }

        binding.ivClose.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                skipDiscoverTrackDLg?.dismiss()
            }, 1000L)
        }

        // Stops any earlier timer first; otherwise a reused dialog would carry two countdowns.
        skipDiscoverTrackTimer?.cancel()
        // Runs 60000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an
        // effect.
        skipDiscoverTrackTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // The dialog may already be gone when the minute ends, because a button or the
                // dismiss listener nulls it. Then nothing is dismissed.
                if (skipDiscoverTrackDLg != null && skipDiscoverTrackDLg?.isShowing == true) {
                    skipDiscoverTrackDLg?.dismiss()
                }
            }
        }.start()

        skipDiscoverTrackDLg?.show()
    }


    /**
     * Wraps two string resources as the title and message of UtilityHelper.showCommonDialog, with
     * a single OK button label.
     */
    fun showMoreExploreDlg() {
        val title: SpannableString = SpannableString(
            getString(R.string.title_highlight_recently_played_song)
        )
        val message: SpannableString = SpannableString(
            getString(R.string.detail_highlight_recently_played_song)
        )
        val btnOk: String = getString(R.string.action_ok)
        UtilityHelper.showCommonDialog(
            activity, title, message, btnOk
        )
    }

    /**
     * Same single-button pattern as showMoreExploreDlg, using a different title and description
     * from string resources.
     */
    fun showDiscoverTrackDlg() {
        val title: SpannableString = SpannableString(
            getString(R.string.title_hightlight_discover_new_track)
        )
        val message: SpannableString = SpannableString(
            getString(R.string.desc_hightlight_discover_new_track)
        )
        val btnOk: String = getString(R.string.action_ok)
        UtilityHelper.showCommonDialog(
            activity, title, message, btnOk
        )
    }
}
