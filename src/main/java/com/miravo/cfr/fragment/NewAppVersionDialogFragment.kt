/*
 * Offers an app update in a bottom sheet, either required or optional depending on the boolean
 * "force_update" argument. setItem reads the flag before createView, which uses it to pick the
 * title string, whether the sheet is cancelable and whether the cancel card shows. The update card
 * opens the fixed store URL. In the optional case it then triggers the cancel card, which records
 * the skipped update on BaseActivity and dismisses the sheet.
 */
package com.miravo.cfr.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class NewAppVersionDialogFragment : BottomSheetDialogFragment() {

    companion object {
        private const val APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.auddia.cfr"
    }

    /**
     * Defaults to false, and Bundle.getBoolean also returns false for a missing key, so the
     * optional, cancelable form is the default.
     */
    private var mForceUpdate: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_new_app_version_dialog, container, false)
        setItem()
        createView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.onVersionDialogShown()
    }

    private fun createView(rootView: View) {
        val updateCard = rootView.findViewById<CardView>(R.id.update)
        val cancelCard = rootView.findViewById<CardView>(R.id.cancel)
        val titleTextView = rootView.findViewById<TextView>(R.id.explore_title)
        if (mForceUpdate) {
            // Blocks dismissal by back press or outside touch; with the cancel card gone, update
            // is the only action left.
            isCancelable = false
            // The string resource is a format pattern that receives the app name.
            titleTextView.text = resources.getString(R.string.new_app_version_available_required).format(resources.getString(R.string.app_name))
            cancelCard.visibility = View.GONE
        } else {
            isCancelable = true
            titleTextView.text = resources.getString(R.string.new_app_version_available_optional).format(resources.getString(R.string.app_name))
            cancelCard.visibility = View.VISIBLE
        }

        updateCard.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(APP_STORE_URL)))
            // In optional mode, tapping update also marks the update skipped and closes the sheet
            // through the cancel handler; in forced mode the sheet stays open.
            if (!mForceUpdate) cancelCard.performClick()
        }
        cancelCard.setOnClickListener {
            // This static flag is set both by a real cancel and by an optional update.
            BaseActivity.setHasSkippedOptionalUpdate(true)
            dismiss()
        }
    }

    private fun setItem() {
        try {
            arguments?.apply {
                mForceUpdate = getBoolean("force_update")
            }
        }
        catch (e: Exception) {
        }
    }
}
