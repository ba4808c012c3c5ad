/*
 * Lets the user enter a test station as a feed code, a local file name or an HTTP URL, with a
 * music or talk choice. The arguments are read into the key and the station before the view is
 * built, so an existing station pre-fills the text field and the radio buttons. The Done button
 * only dismisses. onDismiss then turns the entered text into a station object and passes it, with
 * the key, to MainActivity.onStationFragmentClickAdd, unless the dialog was cancelled.
 */
package com.miravo.cfr.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton

import androidx.core.content.ContextCompat

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * The callback is a constructor argument, so it is null when the system recreates the fragment
 * through the no-argument constructor.
 */
class AddTestStationDialogFragment(private val mCallback: IAddTestStationDialogFragmentCallback? = null) :
    BottomSheetDialogFragment() {
    private var mStation: JSONObject? = null
    private var mKey: String? = null
    private lateinit var mURL: EditText
    private lateinit var mMusic: RadioButton
    private lateinit var mTalk: RadioButton
    private lateinit var mDone: Button
    /**
     * Set by onCancel so that onDismiss, which also runs after a cancel, adds nothing.
     */
    private var mCancelled: Boolean = false

    companion object {
        /**
         * These label and id pairs are written into stations built from a URL or a file name,
         * chosen by the radio buttons.
         */
        private const val MUSIC_FORMAT = "Alternative Rock"
        private const val MUSIC_FORMAT_ID = "AAA"
        private const val TALK_FORMAT = "Talk"
        private const val TALK_FORMAT_ID = "TALK"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_add_test_station_dialog, container, false)
        // setItem must run before createView, because createView reads mStation to pre-fill the
        // inputs.
        setItem()
        createView(view)

        return view
    }

    private fun createView(rootView: View) {
        mURL = rootView.findViewById(R.id.edit_text)
        if (mStation != null) {
            var url: String = General.GetText(mStation, "stream_url") ?: ""

            if (url.startsWith("file:")) {
                val parts = url.split("/")
                if (parts.isNotEmpty()) {
                    url = parts.get(parts.size - 1)
                }
            }

            mURL.setText(url)
            mURL.requestFocus()
            // Focus and a full selection let typing replace the existing value at once.
            mURL.selectAll()
        }

        mMusic = rootView.findViewById(R.id.music)
        if (mStation != null) {
            // The two radio buttons are set as opposites from the same isTalk result.
            mMusic.isChecked = !MainActivity.isTalk(mStation)
        }

        mTalk = rootView.findViewById(R.id.talk)
        if (mStation != null) {
            mTalk.isChecked = MainActivity.isTalk(mStation)
        }

        mDone = rootView.findViewById(R.id.done)
        mDone.setOnClickListener { view -> dismiss() }

        // In dark mode the Done button gets a gray background and white text.
        if (Preferences.DarkModeEnabled()) {
            mDone.setBackgroundColor(
                ContextCompat.getColor(Preferences.GetContext(), R.color.color_gray)
            )

            mDone.setTextColor(Color.WHITE)
        }
    }

    private fun setItem() {
        // If the arguments are missing or the station JSON does not parse, mKey and mStation stay
        // null and the dialog opens empty.
        try {
            val bundle = getArguments()

            if (bundle != null) {
                mKey = bundle.getString("key")
                val station = bundle.getString("station")

                if (station != null) {
                    mStation = JSONObject(station)
                }
            }
        } catch (exception: Exception) {

        }
    }

    /**
     * A back press or an outside tap marks the dialog as cancelled before dismissing it, so the
     * entry is dropped.
     */
    public override fun onCancel(dialog: DialogInterface) {
        mCancelled = true
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Any exception here stops the processing silently, for example a malformed saved station
        // list or a host that is not MainActivity.
        try {
            if (!mCancelled) {
                var url: String = mURL.text.toString()

                if (!TextUtils.isEmpty(url)) {
                    // Text with no http prefix and no dot is taken as a feed code: wxyz becomes
                    // WXYZ and is compared exactly with each saved station's feed_code.
                    if (!url.startsWith("http") && !url.contains(".")) {
                        val code: String = url.uppercase(Locale.ROOT)
                        val stations = AppPreferences.GetStations()

                        if (!TextUtils.isEmpty(stations)) {
                            val results = JSONArray(stations)
                            val length = results.length()

                            for (i in 0..<length) {
                                val result = results.getJSONObject(i)
                                val entry = result.getString("feed_code")

                                // Only the first match is added; if nothing matches, no station is
                                // added, but the callback below still fires.
                                if (entry == code) {
                                    val mainActivity = requireActivity() as MainActivity
                                    mainActivity.onStationFragmentClickAdd(mKey, result)
                                    break
                                }
                            }
                        }
                    } else {
                        if (!url.startsWith("http")) {
                            url = "file://%s/%s".format(
                                Preferences.GetSharedAudioCacheDirectory(),
                                url
                            )
                        }

                        // The test-station.json asset supplies the other station fields, and only
                        // stream_url and the format are overwritten.
                        val json = General.LoadJSONAsset("test-station.json")
                        val result = JSONObject(json)
                        result.put("stream_url", url)

                        // If neither radio button is checked, the format fields from the asset are
                        // kept.
                        if (mMusic.isChecked) {
                            result.put("format_label", MUSIC_FORMAT)
                            result.put("format_id", MUSIC_FORMAT_ID)
                        } else if (mTalk.isChecked) {
                            result.put("format_label", TALK_FORMAT)
                            result.put("format_id", TALK_FORMAT_ID)
                        }

                        val mainActivity = requireActivity() as MainActivity
                        mainActivity.onStationFragmentClickAdd(mKey, result)
                    }

                    // The callback runs only for non-empty text, after the activity has been
                    // handed the station.
                    if (mCallback != null) {
                        mCallback.onAddTestStationDialogDismiss()
                    }
                }

                dismiss()
            }
        } catch (exception: Exception) {
        }
    }
}
