package com.miravo.cfr.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.databinding.DialogPlayerDiscoverInfoBinding

class PlayerDiscoverInfoDialogFragment : DialogFragment() {

    private lateinit var binding: DialogPlayerDiscoverInfoBinding

    companion object {

        fun newInstance(): PlayerDiscoverInfoDialogFragment {
            return PlayerDiscoverInfoDialogFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogPlayerDiscoverInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set modal title
        binding.tvTitle.text = getString(R.string.what_is_discovr)

        // Set the body content
        binding.tvDescription.text = getString(R.string.player_discovr_info_txt)

        // Set button click listeners
        binding.btnClose.setOnClickListener { dismiss() }
        binding.btnOk.setOnClickListener { dismiss() }

        // Close when tapping outside the dialog
        binding.root.setOnClickListener { dismiss() }

        // Ensure window covers the entire screen
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Prevent background overlay

            // Ensure the status bar and navigation bar are covered
            setStatusBarColor(Color.TRANSPARENT)
            setNavigationBarColor(Color.TRANSPARENT)
        }
    }

}
