/*
 * Full-screen dialog that asks for a zip code, resolves it over the network into coordinates and
 * stores both in preferences. Input reaches requestLatLon from the update button or the keyboard's
 * Done action, and requestLatLon sends the request with this fragment as the callback. onComplete
 * or onFailed then ends the request. The loading flag is set while a request is out, and both
 * inputs ignore further submissions until it clears. When the dialog is opened through
 * initBottomSheetFromSettings, a successful lookup also restarts MainActivity.
 */
package com.miravo.cfr.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.DialogLocationZipBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkZipCodeInterface
import com.miravo.cfr.utility.network.responses.ZipCodeResponse
import com.miravo.clip.utility.Preferences

class LocationZipCodeDialogFragment: DialogFragment(), TextView.OnEditorActionListener,
    NetworkZipCodeInterface {
    /**
     * Built on first use, so the fragment must be attached to an activity the first time a lookup
     * is sent.
     */
    private val zipcodeNetworkClient: NetworkClient by lazy {
        NetworkClient.create(NetworkConstants.baseUrl, requireActivity(), null, null, resources.getString(R.string.app_api_version), false)
    }
    /**
     * True from sending a request until onComplete or onFailed runs; the button and the Done
     * action do nothing in the meantime.
     */
    var loading = false
    var zipCode: String = ""
    /**
     * Only the companion factory sets this; it decides whether a successful lookup relaunches the
     * app.
     */
    var fromSettings: Boolean = false

    lateinit var binding: DialogLocationZipBinding

    companion object {
        fun initBottomSheetFromSettings(): LocationZipCodeDialogFragment {
            return LocationZipCodeDialogFragment().apply {
                fromSettings = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This binding's root becomes the dialog's content, replacing the empty layout set in
        // onCreateDialog.
        binding = DialogLocationZipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The empty RelativeLayout only gives the dialog a full-size window.
        val viewRoot = RelativeLayout(activity)
        val layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewRoot.layoutParams = layoutParams
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(viewRoot)
        // A transparent, untitled window stretched to match the parent in both directions leaves
        // only the inflated layout visible, filling the screen.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.zipcodeBackChevron.setOnClickListener {
            // Closes without saving, so the stored coordinates and zip code stay as they were.
            dialog?.dismiss()
        }
        binding.dialogZipInputfield.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The watcher built here is never registered, so typing alone does not trigger a lookup
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        zipCode = s.toString()
                        requestLatLon()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Sends keyboard actions to onEditorAction.
        binding.dialogZipInputfield.setOnEditorActionListener(this)
        binding.zipcodeUpdateButton.setOnClickListener {
            if (!loading) {
                // Reads the field at tap time, so the last typed value is used.
                zipCode = binding.dialogZipInputfield.text.toString()
                requestLatLon()
            }
        }
        // Prefills the last saved zip code, if there is one.
        val currentZipCode = AppPreferences.GetPreferencesZipCode()
        if (currentZipCode.isNotEmpty()){
            binding.dialogZipInputfield.setText(currentZipCode)
        }
        // Runs 300 ms later on the main looper. Nothing is shown if the dialog is detached
        // by then.
        Handler().postDelayed({ // Show the keyboard after a short delay
            if (null != binding.dialogZipInputfield) {
                activity?.let { UtilityHelper.showSoftKeyboard(it, binding.dialogZipInputfield) }
            }
        }, 300)
    }

    fun requestLatLon(){
        val zipCodeNums = zipCode.toCharArray()
        // Only the character count is checked. For example, "1234" gets the toast, while "12345"
        // or any five letters are sent.
        if (zipCodeNums.size > 4) {
            binding.progressBar.visibility = View.VISIBLE
            loading = true
            // Hides the keyboard while the request runs.
            val currentView: View = binding.dialogZipInputfield; UtilityHelper.hideSoftKeyboard(requireActivity(), currentView)
            // The result comes back through onComplete or onFailed on this fragment.
            NetworkController(zipcodeNetworkClient).validateZipCode(zipCode, this)
        } else {
            // Short input sends nothing and leaves loading false.
            Toast.makeText(requireActivity(),"Not a valid zip code",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Done is always consumed, even while a request is running, so the keyboard's default handling
     * does not run for it. Other actions return false and keep their default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                if (v != null && !loading) {
                    zipCode = v.text.toString()
                    requestLatLon()
                }
                return true
            }
        }
        return false
    }

    override fun onComplete(response: ZipCodeResponse.Response) {
        binding.progressBar.visibility = View.GONE
        loading = false
        // Coordinates are saved under automatic_latitude and automatic_longitude, and the zip code
        // is saved only after a successful lookup.
        Preferences.SetSharedPreference("automatic_latitude", response.latitude)
        Preferences.SetSharedPreference("automatic_longitude", response.longitude)
        AppPreferences.SetPreferencesZipCode(zipCode)
        // The relaunch happens before the dismiss, and the dialog is closed afterwards either way.
        if (fromSettings) {
            relaunchApp()
        }
        dialog?.dismiss()
    }

    /**
     * Clears the spinner and the loading flag so the user can try again; nothing in preferences
     * changes.
     */
    override fun onFailed(throwable: Throwable) {
        binding.progressBar.visibility = View.GONE
        loading = false
        // Shows the toast only if the fragment is still attached to an activity.
        activity?.let { Toast.makeText(it,"Not a valid zip code",Toast.LENGTH_SHORT).show() }
    }

    /**
     * Starts a new MainActivity and finishes the current one.
     */
    fun relaunchApp(){
        val intent = Intent(requireActivity(), MainActivity::class.java)
        startActivity(intent)
        requireActivity().finish()
    }
}
