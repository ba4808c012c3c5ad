/*
 * Shows a full-screen contest intro dialog that records a view event, loads an intro image and
 * asks the user to tick an agreement checkbox before the action button calls the rewards
 * registration service. A successful call refreshes rewards status, records enrollment, dismisses
 * this dialog and opens a confirmation dialog whose buttons either open the rules in a web view or
 * just close. A failed call keeps this dialog open and shows an error dialog. The checkbox state
 * is held in the icon view's tag, which the action button reads, and a link span in the banner
 * copy opens the official rules. The userDismissed flag is cleared only after a successful
 * registration and decides which close event onDestroyView records.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.DialogFragmentRewardsOptInBinding
import com.miravo.cfr.utility.CustomDialog.CustomDialogCallback
import com.miravo.cfr.utility.CustomDialog.CustomDialogFragment
import com.miravo.cfr.utility.CustomDialog.CustomDialogModel
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.RewardsRegisterInterface
import timber.log.Timber

class RewardsOptInDialogFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: DialogFragmentRewardsOptInBinding? = null
    private val binding get() = _binding!!

    /**
     * Starts true, so any exit other than a successful registration, including through the rules
     * link, is logged as a plain close by logDestroyEvent.
     */
    private var userDismissed = true

    /**
     * Built lazily on the first registration tap, so requireContext runs only once the user has
     * acted in an attached fragment.
     */
    private val baseNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.baseUrl,
            requireContext(),
            null,
            null,
            requireContext().getString(R.string.app_api_version),
            true
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogFragmentRewardsOptInBinding.inflate(
            inflater, container, false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Recorded each time the view is created, before the image or checkbox state is set up.
        EventManager.getEventModel().setEventAppAreaViewedContestIntroModal(RewardsStatus.contestType)

        loadImages()

        binding.dialogModalCloseFab.setOnClickListener {
            dismiss()
        }

        binding.dialogModalActionBtn.setOnClickListener {
            // When registration is not allowed the tap does nothing. With the box unticked it only
            // shows the error toast, which the next checkbox toggle hides again.
            if (RewardsUtil.canRegisterForRewards()) {
                if (binding.checkboxIcon.tag == TAG_CHECKED) {
                    optIn()
                } else {
                    binding.dialogToastError.visibility = View.VISIBLE
                }
            }
        }

        configureOptInState()
    }

    /**
     * Builds a titleless dialog with a transparent, full-screen window and the slide-in animation;
     * DialogFragment then places the view from onCreateView into it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.window?.setWindowAnimations(R.style.DialogAnimationSlideIn)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Window size and background are applied again once the dialog starts, and the status and
        // navigation bars are made transparent as well.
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
     * Shows the intro image from the current rewards, or the layout's own image when there is
     * none, and hides the progress bar once a result is known.
     */
    private fun loadImages() {
        val currentRewards = RewardsStatus.currentRewards
        val url = currentRewards?.introImageUrl
        binding.apply {
            // A null or blank URL sends no request, and the image view is shown with whatever the
            // layout gives it.
            if (url.isNullOrBlank()) {
                dialogFaidrSweeps.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            } else {
                // The placeholder shows while loading, and the error drawable replaces it if the
                // request fails.
                Glide.with(
                    requireContext()
                )
                    .load(url)
                    .placeholder(R.drawable.image_unavailable)
                    .listener(
                        object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                dialogFaidrSweeps.visibility = View.VISIBLE
                                progressBar.visibility = View.GONE
                                // Returning false lets Glide go on to put the error drawable into
                                // the target itself.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                dialogFaidrSweeps.visibility = View.VISIBLE
                                progressBar.visibility = View.GONE
                                // False again, so Glide sets the loaded image; both callbacks only
                                // switch visibility.
                                return false
                            }
                        }
                    )
                    .error(R.drawable.faidr_sweeps)
                    .into(dialogFaidrSweeps)
            }
        }
    }

    private fun configureOptInState() {
        configureCheckbox()
        configureMixedText()
    }

    /**
     * Wires the toggle and then clicks it once. If the layout leaves the tag null, the toggle
     * takes its unchecked branch, sets TAG_UNCHECKED and skips the unchecked event, so the dialog
     * opens unticked with the button dimmed.
     */
    private fun configureCheckbox() {
        binding.checkboxIcon.setOnClickListener {
            toggleCheckboxState()
        }
        // Perform click to set initial icon and state
        binding.checkboxIcon.performClick()
    }

    /**
     * Flips between the two tag values. Any tag other than TAG_UNCHECKED, null included, leads to
     * the unchecked state, and the button alpha (1.0 or 0.6) mirrors it.
     */
    private fun toggleCheckboxState() {
        if (binding.checkboxIcon.tag == TAG_UNCHECKED) {
            EventManager.getEventModel()
                .eventActionPerformedContestAgreeCheckboxChecked(RewardsStatus.contestType)
            binding.checkboxIcon.setImageResource(R.drawable.faidr_sweeps_checkbox_checked)
            binding.checkboxIcon.tag = TAG_CHECKED
            binding.dialogModalActionBtn.alpha = 1.0f
        } else {
            // A null tag only occurs before the first toggle, so that initial call records no
            // unchecked event.
            if (binding.checkboxIcon.tag != null) {
                EventManager.getEventModel()
                    .eventActionPerformedContestAgreeCheckboxUnchecked(RewardsStatus.contestType)
            }
            binding.checkboxIcon.setImageResource(R.drawable.faidr_sweeps_checkbox_unchecked)
            binding.checkboxIcon.tag = TAG_UNCHECKED
            binding.dialogModalActionBtn.alpha = 0.6f
        }
        // Every toggle clears the error toast shown by an earlier unticked tap.
        binding.dialogToastError.visibility = View.GONE
    }

    private fun configureMixedText() {
        val mixedTextParts = getString(R.string.rewards_opt_in_banner_copy)
        val ss = SpannableString(mixedTextParts)

        // The banner copy must contain this exact phrase, because indexOf would return -1 and
        // setSpan rejects a negative start. If the phrase begins at index 10, the span covers 10
        // to 33, since the phrase is 23 characters long.
        val clickableString = "Complete Official Rules"
        val start = mixedTextParts.indexOf(clickableString)
        val end = start + clickableString.length

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val currentRewards = RewardsStatus.currentRewards
                // toString on the nullable chain gives the text "null" when there are no current
                // rewards or no terms link.
                val rulesLink = currentRewards?.termsLink.toString()

                val webviewFragment = RewardsRegisterWebViewFragment()
                val bundle = Bundle()
                bundle.putString("url", rulesLink)
                // The color is passed as a resource id, not as a resolved color value.
                bundle.putInt("backgroundColor", R.color.color_black)
                webviewFragment.arguments = bundle
                webviewFragment.show(
                    (requireContext() as MainActivity).supportFragmentManager,
                    webviewFragment.tag
                )

                // userDismissed stays true here, so leaving through the rules link logs a plain
                // close.
                dismiss()
            }

            // Draws the link underlined, fake-bold and white.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
                ds.color = ContextCompat.getColor(requireContext(), R.color.color_white)
            }
        }

        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.mixedTextView.text = ss
        // The movement method is what routes taps to the ClickableSpan; the transparent highlight
        // hides the press tint.
        binding.mixedTextView.movementMethod = LinkMovementMethod.getInstance()
        binding.mixedTextView.highlightColor = android.graphics.Color.TRANSPARENT
    }

    /**
     * Sends the registration request. The callbacks may run after the fragment has left its
     * activity, hence the isAdded checks inside them.
     */
    private fun optIn() {
        NetworkController(baseNetworkClient).registerRewards(object : RewardsRegisterInterface {
            override fun onRewardsRegisteredResult(jsonString: String) {
                // The status refresh and the enrollment event happen even if the fragment is no
                // longer added; only the UI steps are skipped.
                RewardsStatus.refreshRewardsStatus()
                EventManager.getEventModel()
                    .eventContestUserEnrolled(RewardsStatus.contestType)
                if (!isAdded) return
                // Cleared before dismiss so onDestroyView logs the enroll-tapped event instead of
                // a close.
                userDismissed = false
                dismiss()
                optedInDialog(requireContext())
            }

            // The intro dialog stays open, so the user can tap the action button again.
            override fun onRewardsRegisteredException(error: Throwable) {
                Timber.d("Error: ${error.localizedMessage}")
                if (!isAdded) return
                optedInErrorDialog()
            }
        })

    }

    /**
     * Records the confirmation view and shows a cancelable confirmation dialog on the host
     * activity's fragment manager. The host must be MainActivity, or the casts throw.
     */
    private fun optedInDialog(context: Context) {

        EventManager.getEventModel().setEventAppAreaViewedContestEnrollmentConfirmation(RewardsStatus.contestType)

        // Learn more records the tap, opens the rules link with the controls=false query in the
        // general web view, and dismisses.
        val onLearnMoreClickListener = Runnable {
            EventManager.getEventModel()
                .eventActionPerformedContestLearnMoreTapped(RewardsStatus.contestType)
            val rulesLink = RewardsStatus.currentRewards?.rulesLink.toString() + "?controls=false"
            val webviewFragment = RewardsGeneralWebViewFragment()
            val bundle = Bundle()
            bundle.putString("url", rulesLink)
            bundle.putInt("backgroundColor", R.color.color_black)
            webviewFragment.arguments = bundle
            webviewFragment.show(
                (context as MainActivity).supportFragmentManager,
                webviewFragment.tag
            )
            dismiss()
        }

        val onDismissClickListener = Runnable {
            EventManager.getEventModel()
                .eventActionPerformedContestModalClosed(RewardsStatus.contestType, "got_it")
            dismiss()
        }

        val currentRewards = RewardsStatus.currentRewards
        // Falls back to the default prize string when there are no current rewards or no prize.
        // The value is passed twice, so the message format can use it in two places.
        val prize =
            currentRewards?.prize ?: resources.getString(R.string.rewards_prize_default)

        val customDialogModel = CustomDialogModel(
            title = resources.getString(R.string.rewards_registered_title),
            message = resources.getString(
                R.string.rewards_registered_message,
                prize,
                prize
            ),
            actionBtn = resources.getString(R.string.rewards_registered_action),
            okRunnable = onLearnMoreClickListener,
            cancelBtn = resources.getString(R.string.rewards_registered_cancel),
            cancelRunnable = onDismissClickListener,
            cancelable = true,
            backgroundDrawable = ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.gradient_dialog_rewards_background
            ),
            actionBtnBackgroundColor = ContextCompat.getColor(requireActivity(), R.color.primary_purple)
        )

        // The dismiss callback does nothing; all follow-up work is in the two runnables.
        val customDialogFragment =
            CustomDialogFragment(object : CustomDialogCallback {
                override fun onDismissCustomDialog() = Unit // No-op
            }, customDialogModel)

        customDialogFragment.show(
            (requireActivity() as MainActivity).supportFragmentManager,
            customDialogFragment.tag
        )

        dismiss()

    }

    /**
     * Single-button error dialog with no runnables; this intro dialog is not dismissed.
     */
    private fun optedInErrorDialog() {

        val customDialogModel = CustomDialogModel(
            title = resources.getString(R.string.rewards_error_title),
            message = resources.getString(R.string.rewards_error_message),
            actionBtn = resources.getString(R.string.rewards_error_action),
            okRunnable = null,
            cancelBtn = null,
            cancelRunnable = null,
            cancelable = true,
            backgroundDrawable = ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.gradient_dialog_rewards_background
            ),
            actionBtnBackgroundColor = ContextCompat.getColor(requireActivity(), R.color.primary_purple)
        )

        val customDialogFragment =
            CustomDialogFragment(object : CustomDialogCallback {
                override fun onDismissCustomDialog() = Unit // No-op
            }, customDialogModel)

        customDialogFragment.show(
            (requireActivity() as MainActivity).supportFragmentManager,
            customDialogFragment.tag
        )

    }

    /**
     * Runs from onDestroyView, so exactly one of the two events is recorded each time the view is
     * torn down.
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

        // Released last; any binding access after this throws.
        _binding = null
    }

    /**
     * Tag values stored on the checkbox icon and compared against its tag.
     */
    companion object {
        const val TAG_CHECKED = "checked"
        const val TAG_UNCHECKED = "unchecked"
    }

}
