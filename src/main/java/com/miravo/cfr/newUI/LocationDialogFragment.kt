/*
 * Shows a full-screen transparent dialog asking the user for coarse location access, with buttons
 * to close, postpone, or enter a zip code instead. onCreateDialog builds a bare, untitled,
 * full-size window, onCreateView inflates the layout into binding, and onViewCreated wires the
 * buttons. Every button dismisses this dialog after doing its action, and a tap outside the inner
 * content dismisses it too.
 */
package com.miravo.cfr.newUI

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ViewLocationDialogBinding
import com.miravo.cfr.fragment.LocationZipCodeDialogFragment
import java.util.Locale

class LocationDialogFragment : DialogFragment() {

    companion object {
        val TAG = "LocationDialogFragment"
    }

    /**
     * Set in onCreateView; reading it before then throws.
     */
    lateinit var binding : ViewLocationDialogBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ViewLocationDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            // Lottie -------------------------------------------- LOTTIE
            dialogLottieView.apply {
                setAnimation(R.raw.hero_location)
            }

            // Dialog Actions -------------------------------------------- ACTIONS
            childView.setOnClickListener { /* NO-OP */ }
            rootView.setOnClickListener { dismiss() }

            // Close --------------
            dialogCloseFab.setOnClickListener {
                dialog?.dismiss()
            }

            // Later --------------
            dialogLaterBtn.setOnClickListener {
                dialog?.dismiss()
            }

            // Enable --------------
            dialogEnableBtn.setOnClickListener {
                // The result goes to the hosting activity's permission callback with request code
                // 0, not to this fragment, and this dialog is dismissed without waiting for it.
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION),
                    0
                )
                dialog?.dismiss()
            }

            // Zip Code --------------
            dialogZipcodeBtn.setOnClickListener {
                // Create an instance of the location zip code fragment
                val locationZipCodeDialogFragment = LocationZipCodeDialogFragment()
                // Open the location zip code dialog fragment
                locationZipCodeDialogFragment.show(requireActivity().supportFragmentManager, TAG)
                // The zip code dialog is shown on the activity's fragment manager, so it stays
                // open after this one is dismissed.
                dialog?.dismiss()
            }
            // Compares the whole default locale, so only exactly English-US keeps the zip code
            // option; INVISIBLE still reserves its layout space.
            if(Locale.getDefault() != Locale.US){
                dialogZipcodeBtn.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(requireActivity())
        // Removing the title bar must happen before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)

        // The transparent background and the full-size window let the inflated rootView cover the
        // whole screen and catch taps outside the content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)

        return dialog
    }
}
