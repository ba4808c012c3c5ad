/*
 * Shows a sign-in screen with an animated logo, a Google button and a cancel link, and hides the
 * player and bottom navigation while it is open. Creation inflates the layout, binds the views,
 * wires the clicks and starts watching the "google_sign_in_account" preference through a
 * PreferenceChangeObserver. Detaching stops that observer and shows the player again. The Google
 * button only asks the host activity to start sign-in. The result comes back as a change to that
 * preference: an empty value raises a failure alert, and any other value closes the screen through
 * the cancel link's back handling.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.miravo.cfr.R
import com.miravo.clip.utility.PreferenceChangeObserver
import java.util.HashSet

class RegisterFragment : BaseFragment(), PreferenceChangeObserver.OnPreferenceChangeListener {
    private lateinit var mView: View
    /**
     * Stays null until registerSharedPreferenceChangeListener runs, and the ?. call at
     * unregistration then does nothing.
     */
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null

    private lateinit var mLogo: LottieAnimationView
    private lateinit var mGoogle: View
    private lateinit var mCancel: TextView

    companion object {
        fun create(bundle: Bundle): RegisterFragment {
            val fragment = RegisterFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mView = inflater.inflate(R.layout.fragment_register, container, false)

        // initializeControls must come first because initializeState uses the lateinit views, and
        // reading them before assignment throws UninitializedPropertyAccessException.
        initializeControls()
        initializeState()

        return mView
    }

    override fun onDetach() {
        super.onDetach()
        unregisterSharedPreferenceChangeListener()

        getMainActivity().showPlayer()
    }

    private fun initializeControls() {
        mLogo = mView.findViewById(R.id.logo)
        mGoogle = mView.findViewById(R.id.google)
        mCancel = mView.findViewById(R.id.cancel)
    }

    private fun initializeState() {
        mLogo.setAnimation(R.raw.faidr_animated_data)
        mLogo.playAnimation()

        mGoogle.setOnClickListener {
            getMainActivity().signInToGoogle()
        }

        mCancel.setOnClickListener {
            getMainActivity().onBackPressed()
        }

        registerSharedPreferenceChangeListener()

        getMainActivity().hidePlayer()
        getMainActivity().hideBottomNavigation()
    }

    private fun registerSharedPreferenceChangeListener() {
        val keys = HashSet<String>()
        keys.add("google_sign_in_account")

        mPreferenceChangeObserver = PreferenceChangeObserver(requireContext(), keys, this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        mPreferenceChangeObserver?.unregisterListener()
    }

    override fun onPreferenceChanged(key: String, newValue: String) {
        if (key == "google_sign_in_account") {
            if (TextUtils.isEmpty(newValue)) {
                getMainActivity().showAlert(resources.getString(R.string.register_google_sign_in_failed))
            } else {
                // Reuses the cancel handler, so a successful sign-in leaves the screen the same
                // way a tap on cancel does.
                mCancel.performClick()
            }
        }
    }
}
