/*
 * Shows a full-screen settings dialog for the current rewards contest: a header naming the contest
 * month, today's listening progress, total entries, links that open rules pages in a web view, and
 * an opt-out action. All values come from the shared RewardsStatus and RewardsUtil state. While
 * the fragment is started, a preference observer watches the listening and rewards-status keys and
 * redraws the screen whenever either one changes. Opting out runs in steps: a confirmation dialog,
 * then a network unregister call, which either refreshes the status and closes this screen or
 * shows an error dialog.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentRewardsSettingsBinding
import com.miravo.cfr.newUI.banner.BannerManager
import com.miravo.cfr.newUI.banner.BannerManager.Companion.BannerType
import com.miravo.cfr.utility.CustomDialog.CustomDialogCallback
import com.miravo.cfr.utility.CustomDialog.CustomDialogFragment
import com.miravo.cfr.utility.CustomDialog.CustomDialogModel
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.responses.RewardsUnregisterInterface
import com.miravo.clip.utility.PreferenceChangeObserver
import timber.log.Timber

class RewardsSettingsFragment : DialogFragment(), PreferenceChangeObserver.OnPreferenceChangeListener {

    private var _binding: FragmentRewardsSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private lateinit var bannerManager: BannerManager

    private var lastTimeSpentListening: Int? = null

    private var preferenceEventsChangeObserver: PreferenceChangeObserver? = null

    /**
     * Lazy, so requireContext is only called when the client is first used, which is when an
     * opt-out is confirmed. After that, the same client is reused for the life of this fragment.
     */
    private val baseNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.baseUrl,
            requireContext(), null, null,
            requireContext().getString(R.string.app_api_version), true
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment attaches the returned root view
        // itself.
        _binding = FragmentRewardsSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventManager.eventModel.setEventAppAreaViewedContestSettings(contestType = RewardsStatus.contestType)

        initializeBanners()

        binding.backChevron.setOnClickListener { dismiss() }

        binding.progressBar.visibility = View.GONE

        updateUI()
    }

    private fun initializeBanners() {
        val bannerTypes = listOf(
            BannerType.REWARDS_DRAWING_WINNER,
            BannerType.REWARDS_CLAIM_PRIZE
        )
        // The host must be MainActivity; any other host makes this cast throw a
        // ClassCastException.
        bannerManager = BannerManager(requireContext() as MainActivity, binding.bannerViewPager, bannerTypes)
        bannerManager.initializeBanners()
    }

    private fun updateUI() {
        val currentRewards = RewardsStatus.currentRewards

        // Every card's visibility is set in both branches because updateUI runs again on
        // preference changes, so cards shown by an earlier call must be hidden if the rewards end.
        if(RewardsUtil.hasCurrentRewards()){
            currentRewards?.let {
                // Precondition: when hasCurrentRewards is true, startedAt and completedAt must
                // both be non-null, or the non-null assertion throws.
                val date = RewardsUtil.getMidpointMonthNameBetween(currentRewards.startedAt!!, currentRewards.completedAt!!, short = true)
                binding.rewardsHeaderTitle.text = getString(R.string.rewards_header_title, date, getString(R.string.rewards_title))
            }
            binding.rewardsHeaderTitleCardview.visibility = View.VISIBLE

            updateTodaysEntry()
            binding.rewardsTodaysEntryCardview.visibility = View.VISIBLE

            binding.rewardsTotalEntriesValue.text = currentRewards?.entries.toString()
            binding.rewardsTotalEntriesCardview.visibility = View.VISIBLE

            binding.rewardsHowToPlayCardview.visibility = View.VISIBLE
            // The click listeners capture the currentRewards read at the top of this call, and
            // each rerun of updateUI replaces them with listeners bound to the newer value.
            binding.rewardsHowToPlayCardview.setOnClickListener {
                openWebViewFragment("${currentRewards?.rulesLink}?controls=false")
            }

            binding.contestRulesCardview.visibility = View.VISIBLE
            binding.contestRulesCardview.setOnClickListener {
                EventManager.eventModel.setEventAppAreaViewedContestTermsAndConditions(contestType = RewardsStatus.contestType)
                openWebViewFragment("${currentRewards?.termsLink}?controls=false")
            }

            binding.rewardsOptOutCardview.visibility = View.VISIBLE
            binding.rewardsOptOut.text = binding.rewardsOptOutCardview.resources.getString(R.string.rewards_opt_out_title, binding.rewardsOptOutCardview.resources.getString(R.string.rewards_title))
            binding.rewardsOptOutCardview.setOnClickListener {
                optOutDialog()
            }
        } else {
            binding.rewardsHeaderTitleCardview.visibility = View.GONE
            binding.rewardsTodaysEntryCardview.visibility = View.GONE
            binding.rewardsTotalEntriesCardview.visibility = View.GONE
            binding.rewardsHowToPlayCardview.visibility = View.GONE
            binding.contestRulesCardview.visibility = View.GONE
            binding.rewardsOptOutCardview.visibility = View.GONE
        }
    }

    private fun updateTodaysEntry() {
        // Example: current 12 and limit 30 give "12/30" followed by the unit string; current 30 or
        // more shows only the achieved string, with no unit text.
        val current = RewardsUtil.getTimeSpentListening()
        val limit = RewardsUtil.getListeningLimit()

        lastTimeSpentListening = current

        val timeUnitText: String?
        val fullText = if(current < limit) {
            timeUnitText = getString(R.string.rewards_time_unit)
            "$current/$limit$timeUnitText"
        } else {
            timeUnitText = null
            getString(R.string.rewards_time_achieved)
        }

        // The whole text is passed as the single span to color lime green over the gray base
        // color. The unit text is handed along too, and it is null once the limit is reached.
        val endingText = RewardsUtil.applySpannable(fullText, listOf(Pair(fullText, R.color.color_rewards_lime_green)), R.color.primary_gray_text, timeUnitText)
        binding.rewardsTodaysEntryValue.text = endingText
    }

    private fun optOutDialog() {
        EventManager.eventModel.eventActionPerformedContestSettingsOptOutTapped(contestType = RewardsStatus.contestType)
        EventManager.eventModel.setEventAppAreaViewedContestSettingsOptOutConfirmationModal(contestType = RewardsStatus.contestType)
        // Runs only when the user taps the opt-out button in the confirmation dialog; closing the
        // dialog any other way sends no request.
        val okRunnable = Runnable {
            EventManager.eventModel.eventActionPerformedContestSettingsOptOutConfirmationModalOptOutTapped(contestType = RewardsStatus.contestType)
            NetworkController(baseNetworkClient).unregisterRewards(object :
                RewardsUnregisterInterface {
                override fun onRewardsUnregisteredResult(jsonString: String) {
                    // The shared status is refreshed before this screen closes, so other screens
                    // reading RewardsStatus see the user as unregistered.
                    RewardsStatus.refreshRewardsStatus()

                    EventManager.eventModel.eventContestUserOptedOut(contestType = RewardsStatus.contestType)

                    // Closes the settings screen only after the server has accepted the
                    // unregister.
                    dismiss()
                }

                override fun onRewardsUnregisteredException(error: Throwable) {
                    Timber.d("Error: ${error.localizedMessage}")

                    // The response can arrive after this fragment is detached, and then the
                    // resources and requireActivity calls in optOutErrorDialog would throw, so the
                    // error dialog is skipped.
                    if (isAdded) optOutErrorDialog()
                }
            })
        }
        val title = resources.getString(R.string.rewards_opted_out_title)
        val message =
            resources.getString(R.string.rewards_opted_out_message, resources.getString(R.string.settings_rewards))
        val optOut = resources.getString(R.string.rewards_opted_out_action, resources.getString(R.string.rewards_title))
        val cancel = resources.getString(R.string.rewards_opted_out_cancel)
        // The cancel button has no runnable (null), so tapping it just closes the dialog with no
        // request and no event.
        val dialog = CustomDialogModel(
            title, message, optOut, okRunnable, cancel, null, true,
            ContextCompat.getDrawable(requireActivity(), R.drawable.gradient_dialog_rewards_background), 0, ContextCompat.getColor(requireActivity(), R.color.primary_purple)
        )
        // Empty on purpose here: nothing in this screen has to react when the confirmation dialog
        // closes.
        val callback: CustomDialogCallback = object : CustomDialogCallback {
            override fun onDismissCustomDialog() {
            }
        }
        val customDialogFragment = CustomDialogFragment(callback, dialog)
        customDialogFragment.show((requireActivity() as MainActivity).supportFragmentManager, customDialogFragment.tag)
    }

    private fun optOutErrorDialog() {
        val title = resources.getString(R.string.rewards_error_title)
        val message = resources.getString(R.string.rewards_error_message)
        val messageAction = resources.getString(R.string.rewards_error_action)
        // Only one action button with no runnable, so the error dialog just closes and the user
        // can try opting out again.
        val dialog = CustomDialogModel(
            title, message, messageAction, null,
            null, null, true,
            ContextCompat.getDrawable(requireActivity(), R.drawable.gradient_dialog_rewards_background),
            ContextCompat.getColor(requireActivity(), R.color.primary_purple)
        )
        val callback: CustomDialogCallback = object : CustomDialogCallback {
            override fun onDismissCustomDialog() {
            }
        }
        val customDialogFragment = CustomDialogFragment(callback, dialog)
        customDialogFragment.show((requireActivity() as MainActivity).supportFragmentManager, customDialogFragment.tag)
    }

    private fun openWebViewFragment(url: String) {
        val dialogFragment = RewardsGeneralWebViewFragment().apply {
            arguments = Bundle().apply {
                // The background color is sent as a color resource id, not a resolved color int.
                putString("url", url)
                putInt("backgroundColor", R.color.color_black)
            }
        }
        dialogFragment.show((requireContext() as MainActivity).supportFragmentManager, dialogFragment.tag)
    }

    /**
     * The slide-in animation is set on the window as soon as the dialog is built, so it also
     * applies to the first appearance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
        window?.setWindowAnimations(R.style.DialogAnimationSlideIn)
    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart because the dialog window exists by then; MATCH_PARENT in both
        // directions makes this dialog fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Paired with onStop, so preference changes only reach this fragment while it is visible.
        // The null check in registerEventsChangeObserver stops a second observer from being
        // created.
        registerEventsChangeObserver()
    }

    override fun onStop() {
        super.onStop()
        unregisterEventsChangeObserver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not held after the view is
        // gone.
        _binding = null
    }

    private fun registerEventsChangeObserver() {
        if (preferenceEventsChangeObserver == null) {
            preferenceEventsChangeObserver = PreferenceChangeObserver(
                context = requireContext(),
                keysToObserve = setOf("TSL_DATA", "REWARDS_STATUS_DATA"),
                listener = this
            )
        }
    }

    private fun unregisterEventsChangeObserver() {
        preferenceEventsChangeObserver?.unregisterListener()
        preferenceEventsChangeObserver = null
    }

    /**
     * newValue is ignored: a change to either watched key redraws the whole screen from the shared
     * state, and any other key is ignored. The observer is removed in onStop, which comes before
     * onDestroyView, so binding is still set when this runs.
     */
    override fun onPreferenceChanged(key: String, newValue: String) {
        when (key) {
            "TSL_DATA", "REWARDS_STATUS_DATA" -> updateUI()
        }
    }
}
