/*
 * Fills the same lyrics bottom-sheet layout from text handed in up front, with no remote request.
 * newInstance packs title, subtitle, album and lyrics into the arguments bundle under string keys.
 * onCreateView reads them back into fields, and createView fills the header rows and the lyrics
 * text. The attribution block and progress bar from the layout are hidden because nothing is
 * loaded.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.miravo.cfr.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LyricsDiscovrDialogFragment : BottomSheetDialogFragment() {
    private var mTitle: String? = null
    private var mSubtitle: String? = null
    private var mAlbum: String? = null
    private var mLyricsText: String? = null

    companion object {
        /**
         * These keys must match the getString calls in onCreateView; the arguments bundle is kept
         * across fragment recreation, unlike the plain fields.
         */
        fun newInstance(title: String, subtitle: String, album: String, lyrics: String): LyricsDiscovrDialogFragment {
            val fragment = LyricsDiscovrDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            args.putString("album", album)
            args.putString("lyrics", lyrics)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lyrics_dialog, container, false)
        // Without arguments all fields stay null, which createView renders as hidden header rows
        // and the fallback message.
        arguments?.apply {
            mTitle = getString("title")
            mSubtitle = getString("subtitle")
            mAlbum = getString("album")
            mLyricsText = getString("lyrics")
        }
        createView(view)
        return view
    }

    private fun createView(rootView: View) {
        rootView.findViewById<TextView>(R.id.audio_sources_title).apply {
            text = mTitle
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
        val lyricsTextView = rootView.findViewById<TextView>(R.id.lyrics_textview)
        lyricsTextView.apply {
            // The Kotlin textSize setter calls setTextSize(float), so 17 is in scaled pixels.
            textSize = 17f
        }
        rootView.findViewById<View>(R.id.lyrics_attribution).visibility = View.INVISIBLE
        rootView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
        val fab = rootView.findViewById<View>(R.id.lyrics_close_fab)
        fab.setOnClickListener{
            dismiss()
        }
        // The title forwards its tap to the close button, so both dismiss the sheet.
        rootView.findViewById<View>(R.id.title).setOnClickListener{
            fab.performClick()
        }

        // Null or empty lyrics get a fixed fallback message; in both branches the view ends up
        // VISIBLE.
        if(!TextUtils.isEmpty(mLyricsText)) {
            lyricsTextView.text = mLyricsText
            lyricsTextView.visibility = View.VISIBLE
        }else {
            lyricsTextView.text = "No lyrics available."
            lyricsTextView.visibility = View.VISIBLE
        }
    }
}
