/*
 * Asks the user to turn on cover content when no shortcasts are enabled, no Twitter handles exist,
 * or both. The view is built from a fixed layout. The two counts are read once when the view is
 * built, and they choose both the title and where "Yes" leads. "No" just closes the dialog, and
 * "Yes" opens the matching MainActivity screen and then closes it.
 */
package com.miravo.cfr.fragment.mixer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Nullable
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.clip.audio.ShortcastAudio
import com.miravo.clip.audio.TwitterAudio

class GlobalCoverContentEnableDialog : DialogFragment() {

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_global_cover_content_enable_dialog, container, false)
        createView(rootView)
        return rootView
    }

    private fun createView(rootView: View) {
        // Makes the dialog window background transparent so only the inflated layout's own shape
        // is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Both counts are captured here and reused by the Yes handler, so later changes made while
        // the dialog is open are not seen.
        val enabledShortcastsCount = ShortcastAudio.GetEnabledShortcasts("").size
        val existingUserHandlesCount = TwitterAudio.GetExistingUserHandles(true).size

        val title = rootView.findViewById<TextView>(R.id.explore_title)
        // The branches are checked in order, so both counts at zero take the combined title first.
        // When both counts are above zero, no branch applies and the title keeps the text from the
        // layout.
        if (enabledShortcastsCount == 0 && existingUserHandlesCount == 0) {
            title.text = resources.getString(R.string.global_cover_content_enable_twitter_and_shortcasts_title)
        }
        else if (enabledShortcastsCount == 0) {
            title.text = resources.getString(R.string.global_cover_content_enable_shortcasts_title)
        }
        else if (existingUserHandlesCount == 0) {
            title.text = resources.getString(R.string.global_cover_content_enable_twitter_title)
        }

        val description = rootView.findViewById<TextView>(R.id.description)
        description.text = resources.getString(R.string.global_cover_content_enable_description)

        val no = rootView.findViewById<TextView>(R.id.no)
        no.text = resources.getString(R.string.global_cover_content_enable_no)
        no.setOnClickListener { dismiss() }

        val yes = rootView.findViewById<TextView>(R.id.yes)
        yes.text = resources.getString(R.string.global_cover_content_enable_yes)
        // This repeats the title's branch order, so each title leads to the screen that matches
        // it.
        yes.setOnClickListener {
            if (enabledShortcastsCount == 0 && existingUserHandlesCount == 0) {
                val bundle = Bundle()
                // The combined case passes "done" = false to the global cover content screen. The
                // other two screens get an empty Bundle.
                bundle.putBoolean("done", false)
                (requireActivity() as MainActivity).displayGlobalCoverContentFragment(bundle)
            }
            else if (enabledShortcastsCount == 0) {
                (requireActivity() as MainActivity).displayShortcastsCategoryFragment(Bundle())
            }
            else if (existingUserHandlesCount == 0) {
                (requireActivity() as MainActivity).displayTwitterFragment(Bundle())
            }
            // Closes the dialog after any branch, including when no screen was opened because both
            // counts were above zero.
            dismiss()
        }
    }
}
