/*
 * Shows a modal where the user can turn skipping ads and skipping DJ talk on or off, editing local
 * copies of two global preferences. loadState copies the stored values into the was/is pairs, and
 * the toggles then change only the local is-values. Skipping talk requires skipping ads, so each
 * toggle adjusts the other. The action button runs updateState, which writes only the changed
 * flags and logs analytics. The close button, a tap outside the content, or a cancel instead logs
 * a close without saving. Every exit notifies dismissListener.
 */
package com.miravo.cfr.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.databinding.DialogFragmentRadioPreferencesModalBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.clip.utility.Preferences
import android.widget.ImageView

class RadioPreferencesModalFragment : DialogFragment() {

    /**
     * headerImageResId and body are plain fields set by newInstance, not arguments, so they hold
     * only on the instance that newInstance returned.
     */
    private var headerImageResId = 0

    private var isSkipAds: Boolean = false
    /**
     * wasSkipAds and wasSkipTalk hold the stored values from when the view was created;
     * updateState compares the local is-values against them to decide what to write.
     */
    private var wasSkipAds: Boolean = false

    private var isSkipTalk: Boolean = false
    private var wasSkipTalk: Boolean = false
    private var body: String = ""
    private var dismissListener: RadioPreferencesDismissListener? = null

    private lateinit var binding: DialogFragmentRadioPreferencesModalBinding



    /**
     * This is a member function, so it needs an existing instance to call; it returns a separate
     * new fragment with the header and body set.
     */
    fun newInstance(headerImageResId: Int,
                    body: String): RadioPreferencesModalFragment {
        return RadioPreferencesModalFragment().apply {
            this.headerImageResId = headerImageResId
            this.body = body

        }
    }


    /**
     * Returns this so that the call can be chained after newInstance.
     */
    fun setDismissListener(listener: RadioPreferencesDismissListener?): RadioPreferencesModalFragment {
        this.dismissListener = listener
        return this
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogFragmentRadioPreferencesModalBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before configureRadioPreferencesToggles, which reads the local flags; otherwise
        // the toggles would show the default false values.
        loadState()
        binding.run {
            // rootView fills the window, so a tap outside childView closes the modal without
            // saving.
            rootView.setOnClickListener {
                revertState()
                dismissListener?.onRadioPreferencesDismissed()
                dialog?.dismiss()
            }

            // Do not respond to any clicks on the actual view
            childView.setOnClickListener {}

            dialogModalHeader.setImageResource(headerImageResId)
            // The body may contain HTML markup, which is rendered as styled text.
            dialogModalBody.text = Html.fromHtml(body)
            dialogModalCloseFab.setOnClickListener {
                revertState()
                dismissListener?.onRadioPreferencesDismissed()
                dialog?.dismiss()
            }
            dialogModalActionBtn.setOnClickListener {
                updateState()
                dismissListener?.onRadioPreferencesDismissed()
                dialog?.dismiss()
            }


            configureRadioPreferencesToggles()

        }

        // The window is made full screen and transparent so the layout's own backdrop covers the
        // system bars; on API 30 and up, clearing the light-status-bar flag draws the status bar
        // icons in light colours.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setStatusBarColor(Color.TRANSPARENT)
            setNavigationBarColor(Color.TRANSPARENT)

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                insetsController?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
        }
    }



    /**
     * Runs when the dialog is cancelled, for example by the back button. The button handlers call
     * dismiss() rather than cancel, so they do not pass through here and the listener is not
     * notified twice.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        revertState()
        dismissListener?.onRadioPreferencesDismissed()
    }

    // region Modal actions

    private fun loadState() {
        // PERSIST makes these reads go to the global Preferences, and a null stored value counts
        // as false.
        wasSkipAds = this.getSkipAds(PERSIST)
        wasSkipTalk = this.getSkipTalk(PERSIST)

        // Populate the local changes
        isSkipAds = wasSkipAds
        isSkipTalk = wasSkipTalk
    }


    private fun updateState() {
        // Example: wasSkipAds false, isSkipAds true, and talk unchanged. Only setSkipAds(true) is
        // persisted and only the ads-off event fires, because skipping ads means ads are turned
        // off.
        val adsChanged = isSkipAds != wasSkipAds
        val talkChanged = isSkipTalk != wasSkipTalk

        // Only save the preferences if something changed
        if (adsChanged || talkChanged) {
            // Save locally changes to global preference storage
            if (adsChanged)
                this.setSkipAds(isSkipAds, PERSIST)
            if (talkChanged)
                this.setSkipTalk(isSkipTalk, PERSIST)

            // Trigger analytics events
            if (adsChanged && isSkipAds)
                EventManager.eventModel.eventActionPerformedAdsOff()
            else if (adsChanged)
                EventManager.eventModel.eventActionPerformedAdsOn()
            if (talkChanged && isSkipTalk)
                EventManager.eventModel.eventActionPerformedDJTalkOff()
            else if (talkChanged)
                EventManager.eventModel.eventActionPerformedDJTalkOn()
        }
        // The saved event and the changed flag are recorded even when nothing changed.
        EventManager.eventModel.eventActionPerformedRadioMusicPreferencesSaved()
        AppPreferences.SetRadioPreferencesDialogChanged(true)
    }

    /**
     * The local is-values are never written to storage, so there is nothing to undo there; this
     * only logs the closed-without-save event.
     */
    private fun revertState() {
        EventManager.eventModel.eventActionPerformedRadioMusicPreferencesClosedNoSave()
    }

    private fun configureRadioPreferencesToggles() {
        configureRadioPreferencesAdsToggle()
        configureRadioPreferencesTalkToggle()
    }

    /**
     * Flips the local skip-ads flag. If ads are no longer skipped while talk still is, talk is
     * forced off too. Example: ads true and talk true, then a tap gives ads false and talk false.
     */
    private fun configureRadioPreferencesAdsToggle() {
        binding.apply {
            val on = this@RadioPreferencesModalFragment.getSkipAds()
            this@RadioPreferencesModalFragment.configureToggle(on, dialogModelRadioPreferencesAdsToggle)
            dialogModelRadioPreferencesAdsToggle.setOnClickListener {
                // Update the ads preference
                val adsOn = !this@RadioPreferencesModalFragment.getSkipAds()
                this@RadioPreferencesModalFragment.setSkipAds(adsOn)
                this@RadioPreferencesModalFragment.configureToggle(adsOn, dialogModelRadioPreferencesAdsToggle)

                // Ads are no longer skipped, so talk cannot be skipped either
                val talkOn = this@RadioPreferencesModalFragment.getSkipTalk()
                if (!adsOn && talkOn) {
                    // Toggle the talk preference
                    this@RadioPreferencesModalFragment.setSkipTalk(false)
                    this@RadioPreferencesModalFragment.configureToggle(false, dialogModelRadioPreferencesTalkToggle)
                }
            }
        }
    }

    /**
     * Mirrors the ads toggle: turning talk skipping on while ads are not skipped also turns ads
     * skipping on. Together the two toggles keep the rule that skipping talk implies skipping ads.
     */
    private fun configureRadioPreferencesTalkToggle() {
        binding.apply {
            val on = this@RadioPreferencesModalFragment.getSkipTalk()
            this@RadioPreferencesModalFragment.configureToggle(on, dialogModelRadioPreferencesTalkToggle)
            dialogModelRadioPreferencesTalkToggle.setOnClickListener {
                // Update the talk preference
                val talkOn = !this@RadioPreferencesModalFragment.getSkipTalk()
                this@RadioPreferencesModalFragment.setSkipTalk(talkOn)
                this@RadioPreferencesModalFragment.configureToggle(talkOn, dialogModelRadioPreferencesTalkToggle)

                // Talk is now skipped, so ads must be skipped too
                val adsOn = this@RadioPreferencesModalFragment.getSkipAds()
                if (talkOn && !adsOn) {
                    // Toggle the ads preference
                    this@RadioPreferencesModalFragment.setSkipAds(true)
                    this@RadioPreferencesModalFragment.configureToggle(true, dialogModelRadioPreferencesAdsToggle)
                }
            }
        }
    }

    /**
     * With the default persist=false this reads the local field; with PERSIST it reads the global
     * preference, and null becomes false.
     */
    private fun getSkipAds(persist: Boolean = false): Boolean {
        return if (persist)
            Preferences.GetSkipCommercialsGlobally() ?: false
        else
            isSkipAds
    }

    /**
     * With the default persist=false only the local field changes; nothing is stored until
     * updateState passes PERSIST.
     */
    private fun setSkipAds(skipAds: Boolean, persist: Boolean = false) {
        if (persist)
            Preferences.SetSkipCommercialsGlobally(skipAds)
        else
            this.isSkipAds = skipAds
    }

    private fun getSkipTalk(persist: Boolean = false): Boolean {
        return if (persist)
            Preferences.GetSkipTalkGlobally() ?: false
        else
            isSkipTalk
    }

    private fun setSkipTalk(skipTalk: Boolean, persist: Boolean = false) {
        if (persist)
            Preferences.SetSkipTalkGlobally(skipTalk)
        else
            this.isSkipTalk = skipTalk
    }

    /**
     * A preference that is exactly true selects the first drawable; false and null both select the
     * second.
     */
    private fun configureToggle(preference: Boolean?, toggleView: ImageView) {
        val resource = if (preference == true) R.drawable.settings_dialog_toggle_off_enabled else R.drawable.settings_dialog_toggle_on_enabled
        toggleView.setImageResource(resource)
    }
    // endregion

    interface RadioPreferencesDismissListener {
        fun onRadioPreferencesDismissed()
    }

    companion object {
        /**
         * Names the true argument, so that calls which go to global storage read clearly.
         */
        private const val PERSIST = true
    }
}
