/*
 * Shows a bottom sheet of contact options; each card except cancel opens an email chooser. The
 * subject is a category string and the body carries the app name, app version, model version and a
 * support ID read from preferences. The binding is set in onCreateView and must exist before
 * onViewCreated wires the click listeners. sendOffEmail builds the message and shows a toast when
 * no app can handle it.
 */
package com.miravo.cfr.newUI.menu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.miravo.cfr.R
import com.miravo.cfr.databinding.BottomsheetContactusMenuBinding
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.Preferences
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ContactUsBottomsheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bindig: BottomsheetContactusMenuBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        bindig = BottomsheetContactusMenuBinding.inflate(inflater, container, false)
        return bindig.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel only closes the sheet; each of the other four cards passes its category title and
        // true to sendOffEmail.
        bindig.settingsContactUsCardviewCancel.setOnClickListener {
            dialog?.dismiss()
        }
        bindig.settingsContactUsCardviewBugReport.setOnClickListener {
            sendOffEmail(
                resources.getString(R.string.contactus_bug_issues),
                true
            )
        }
        bindig.settingsContactUsCardviewFeature.setOnClickListener {
            sendOffEmail(
                resources.getString(R.string.contactus_feature_request),
                true
            )
        }
        bindig.settingsContactUsCardviewStation.setOnClickListener {
            sendOffEmail(
                resources.getString(R.string.contactus_station_request),
                true
            )
        }
        bindig.settingsContactUsCardviewGeneral.setOnClickListener {
            sendOffEmail(
                resources.getString(R.string.contactus_general_feedback),
                true
            )
        }
    }

    private fun sendOffEmail(title: String, includeDeviceId: Boolean) {
        // With includeDeviceId true, the body opens with blank lines and a Support ID line, which
        // leaves room to type above it. It then holds one line of app name, version prefixed with
        // v (1.2 becomes v1.2), model version and the word Android.
        val body = String.format("%s\n\n%s %s %s (Android)",
            if (includeDeviceId) {
                String.format(
                    "\n\n\n\nSupport ID: %s",
                    Preferences.GetDeviceId()
                )
            } else "\n\n",
            Preferences.GetAppName(),
            String.format("v%s", Preferences.GetAppVersion()),
            PredictiveModelManager.getModelVersion(true),
            Preferences.GetDeviceId()
        )
        // The mailto: data set below limits handlers to email apps, and the chooser wrapper lets
        // the user pick which one.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Select an email app to open")
        emailIntent.data = Uri.parse("mailto:")
        // requireActivity throws if the sheet is detached; a missing handler is caught and
        // reported with a long toast instead of crashing.
        try {
            requireActivity().startActivity(
                Intent.createChooser(
                    emailIntent, "Choose app to send us an email"
                )
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                requireActivity(),
                "No email app detected",
                Toast.LENGTH_LONG
            ).show()
        }
    }

}
