/*
 * Shows a bottom sheet with a track's title, subtitle and album, and loads its lyrics by URL.
 * onCreateView first copies the fragment arguments into fields, then builds the view. While the
 * view is built, the lyrics text and attribution are hidden and a request is scheduled 100 ms
 * later on the main looper. The fragment passes itself to LyricsModelAdapter as the
 * ILyricsModelCallback, and its two overrides handle the outcome: onLyricsResult parses a JSON
 * reply into the text and shows the attribution, and both paths end by revealing the lyrics view
 * and hiding the progress bar.
 */
package com.miravo.cfr.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.miravo.cfr.R
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.clip.utility.remote.model.adapter.ILyricsModelCallback
import com.miravo.clip.utility.remote.model.adapter.LyricsModelAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

class LyricsDialogFragment : BottomSheetDialogFragment(), ILyricsModelCallback {
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mLyrics: TextView
    private lateinit var mLyricsAttribution: View
    private lateinit var mLyricsAttributionText: TextView
    private var mAudioId: String? = null
    private var mTitle: String? = null
    private var mSubtitle: String? = null
    private var mAlbum: String? = null
    private var mURL: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lyrics_dialog, container, false)
        // setItem must run before createView, because createView copies these fields straight into
        // the header views.
        setItem()
        createView(view)
        return view
    }

    private fun createView(rootView: View) {
        rootView.findViewById<TextView>(R.id.audio_sources_title).apply {
            text = mTitle
            // TextUtils.isEmpty treats null and "" alike, so a missing argument collapses its row
            // with GONE.
            visibility = if (TextUtils.isEmpty(mTitle)) View.GONE else View.VISIBLE
        }
        rootView.findViewById<TextView>(R.id.audio_sources_subtitle).apply {
            text = mSubtitle
            visibility = if (TextUtils.isEmpty(mSubtitle)) View.GONE else View.VISIBLE
        }
        rootView.findViewById<TextView>(R.id.audio_sources_album).apply {
            text = mAlbum
            visibility = if (TextUtils.isEmpty(mAlbum)) View.GONE else View.VISIBLE
        }
        mLyrics = rootView.findViewById(R.id.lyrics_textview)
        mLyrics.apply {
            textSize = 17f
            // INVISIBLE keeps the text's space in the layout while the progress bar shows; both
            // callbacks later switch it to VISIBLE.
            visibility = View.INVISIBLE
        }
        mLyricsAttribution = rootView.findViewById(R.id.lyrics_attribution)
        mLyricsAttribution.visibility = View.INVISIBLE
        mLyricsAttributionText = rootView.findViewById(R.id.lyrics_attribution_text)
        mLyricsAttributionText.setOnClickListener{
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lyricfind.com")))
        }
        rootView.findViewById<ImageView>(R.id.lyrics_attribution_logo).setOnClickListener {
            // The logo reuses the text's click handler, so both open the same page.
            mLyricsAttributionText.performClick()
        }
        mProgressBar = rootView.findViewById(R.id.progress_bar)
        val fab = rootView.findViewById<View>(R.id.lyrics_close_fab)
        fab.setOnClickListener{
            dialog?.dismiss()
        }
        rootView.findViewById<TextView>(R.id.title).setOnClickListener{
            // The title forwards its tap to the close button, so both dismiss the dialog.
            fab.performClick()
        }
        getLyrics()
    }

    private fun setItem() {
        try {
            // With no arguments every field stays null, and each missing key also yields null.
            arguments?.apply {
                mTitle = getString("title")
                mSubtitle = getString("subtitle")
                mAlbum = getString("album")
                mAudioId = getString("audio_id")
                mURL = getString("url")
            }
        }
        catch (e: Exception) {
        }
    }

    // Request the lyrics shortly after the view has been set up
    private fun getLyrics() {
        Handler(Looper.getMainLooper()).postDelayed({
            // A new adapter is made per call with this fragment as callback, and a null URL is
            // passed as an empty string.
            LyricsModelAdapter(this).get(mURL.orEmpty())
        }, 100)
    }

    override fun onLyricsResult(result: String?, cached: Boolean ) {
        try {
            if (result == null)
                // A null result goes through the exception path, which only resets visibility; the
                // two lines after the try then do the same again.
                onLyricsException( Exception() )
            else {
                val jsonObject = JSONObject(result).getJSONObject("track")
                mLyrics.text = "%s\r\n\r\n\r\n%s".format(jsonObject.getString("lyrics"),jsonObject.getString("copyright"))
                mLyricsAttribution.visibility = View.VISIBLE
                // The cached flag decides whether the request event is logged; a cached result
                // logs nothing.
                if (!cached)
                    EventManager.getEventModel().eventRequestLyrics(mAudioId,mURL)
            }
        }catch (e: Exception){
        }
        // Runs after success, after a null result and after a caught parse failure alike, so the
        // spinner stops once any result arrives.
        mLyrics.visibility = View.VISIBLE
        mProgressBar.visibility = View.INVISIBLE
    }

    /**
     * The exception is not inspected; the lyrics view is shown with whatever text it already had.
     */
    override fun onLyricsException( e : Exception ) {
        mLyrics.visibility = View.VISIBLE
        mProgressBar.visibility = View.INVISIBLE
    }
}
