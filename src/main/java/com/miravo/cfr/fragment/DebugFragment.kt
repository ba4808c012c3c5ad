package com.miravo.cfr.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.adapter.FireBaseAdapter
import com.miravo.cfr.databinding.FragmentDebugBinding
import com.miravo.clip.audio.AudioCoordinator
import com.miravo.clip.audio.IAudioCoordinatorDebugListener
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences

/**
 * Developer screen: copies the device id and the push registration id, and logs the audio
 * coordinator's debug messages while it is open.
 */
class DebugFragment : Fragment(), IAudioCoordinatorDebugListener {

    private var binding: FragmentDebugBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentDebugBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.actionIconLeft?.setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        binding?.copyDeviceIdToClipboard?.setOnClickListener { General.SetClipboard("Device id", Preferences.GetDeviceId()) }
        binding?.copyRegistrationIdClipboard?.setOnClickListener { General.SetClipboard("Registration id", FireBaseAdapter.getRegistrationId()) }
        (activity as? MainActivity)?.setDebugListener(this)
    }

    override fun onDestroyView() {
        (activity as? MainActivity)?.setDebugListener(null)
        binding = null
        super.onDestroyView()
    }

    /**
     * Messages may arrive on the audio thread, so the text is appended on the main thread.
     */
    override fun audioCoordinatorDebugMessage(audioCoordinator: AudioCoordinator, message: String?) {
        activity?.runOnUiThread {
            binding?.text?.append("${message ?: ""}\n")
            binding?.scrollView?.post { binding?.scrollView?.fullScroll(View.FOCUS_DOWN) }
        }
    }
}
