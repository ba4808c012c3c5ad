/*
 * Shows a full-screen contest intro dialog with a close button and an action button. When
 * registration is allowed, the action button opens the register web view on the current contest
 * rules link; either way it clears userDismissed and dismisses. When the view is destroyed,
 * userDismissed decides whether a close or an enroll-tapped event is recorded.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.DialogFragmentRewardsRegisterBinding
import com.miravo.cfr.utility.analytics.EventManager

class RewardsRegisterDialogFragment : DialogFragment() {

    /**
     * Valid only between onCreateView and onDestroyView; reading binding outside that span throws.
     */
    private var _binding: DialogFragmentRewardsRegisterBinding? = null
    private val binding get() = _binding!!

    /**
     * Stays true unless the action button was tapped; read by logDestroyEvent.
     */
    private var userDismissed = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogFragmentRewardsRegisterBinding.inflate(
            inflater, container, false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.dialogModalCloseFab.setOnClickListener {
            dismiss()
        }

        binding.dialogModalActionBtn.setOnClickListener {
            if (RewardsUtil.canRegisterForRewards()) {
                val webviewFragment = RewardsRegisterWebViewFragment()
                val bundle = Bundle()
                val currentRewards = RewardsStatus.currentRewards
                // A null rules link is stored as a null string argument.
                bundle.putString("url", currentRewards?.rulesLink)
                bundle.putInt("backgroundColor", R.color.color_black)
                webviewFragment.arguments = bundle
                webviewFragment.show(
                    (requireContext() as MainActivity).supportFragmentManager,
                    webviewFragment.tag
                )
            }

            // Cleared even when registration is not allowed, so any action tap is logged as
            // enroll-tapped.
            userDismissed = false
            dismiss()
        }
    }

    /**
     * Makes the window full screen with a transparent background and transparent status and
     * navigation bars each time the dialog starts.
     */
    override fun onStart() {
        super.onStart()

        val dialog: Dialog? = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            }
        }
    }

    /**
     * Records exactly one of the two events, chosen by how the dialog was left.
     */
    private fun logDestroyEvent() {
        if (userDismissed) {
            EventManager.getEventModel()
                .eventActionPerformedContestIntroModalClosed(RewardsStatus.contestType)
        } else {
            EventManager.getEventModel()
                .eventActionPerformedContestIntroModalEnrollButtonTapped(RewardsStatus.contestType)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        logDestroyEvent()

        _binding = null
    }

}
