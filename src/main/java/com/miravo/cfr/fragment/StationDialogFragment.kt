/*
 * Shows a bottom sheet that explains how stations with ads are marked. It inflates the layout,
 * then fills a centered two-paragraph description. It sets an indicator label from an icon string
 * drawn in the typeface held by BaseActivity. Its button closes the sheet.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.clip.utility.Preferences
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class StationDialogFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_station_dialog, container, false)
        createView(view)
        return view
    }

    private fun createView(rootView: View) {
        val stationDescription = rootView.findViewById<TextView>(R.id.station_description)
        stationDescription.gravity = Gravity.CENTER
        // The "%s\n\n%s" pattern joins the two sentences with a blank line between them.
        stationDescription.text = String.format(
            "%s\n\n%s",
            "We are constantly improving our technology and releasing more stations as \"commercial-free\"",
            "Currently all Talk, News, and Sports stations that contain ads are denoted as such using the following indicator"
        )

        val commercialFreeIndicator = rootView.findViewById<TextView>(R.id.commercial_free_indicator)
        commercialFreeIndicator.gravity = Gravity.CENTER
        // The indicator's text is an icon string resource, fetched through the context from
        // Preferences.GetContext() rather than the fragment's own context.
        commercialFreeIndicator.typeface = BaseActivity.clipAppTypeface
        commercialFreeIndicator.text =
            Preferences.GetContext().resources.getString(R.string.icon_frowny_face)

        val dismissText = rootView.findViewById<Button>(R.id.dismiss)
        dismissText.text = "Got It"
        dismissText.setOnClickListener {
            dismiss()
        }
    }
}
