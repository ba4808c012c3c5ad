/*
 * Applies a fixed typeface to spanned text for both measuring and drawing, so laid-out widths
 * match what is rendered, and shares typefaces through a 12-entry LRU cache keyed by their
 * toString().
 */
package com.miravo.cfr.utility

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.util.LruCache

/**
 * Style any text with custom font using MetricAffectingSpan
 */

class CustomTypefaceSpan(context: Context, typeface: Typeface) : MetricAffectingSpan() {

    private var mTypeface: Typeface

    init {
        // A cached typeface with the same string form wins; otherwise the passed one is stored and
        // used.
        mTypeface = mTypefaceCache.get(typeface.toString())
            ?: typeface.apply {
                mTypefaceCache.put(toString(), this)
            }
    }

    override fun updateMeasureState(p: TextPaint) {
        p.run {

            typeface = mTypeface
            // OR keeps the paint's existing flags and only adds subpixel positioning.
            flags = flags or Paint.SUBPIXEL_TEXT_FLAG

        }
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.run {

            typeface = mTypeface
            flags = flags or Paint.SUBPIXEL_TEXT_FLAG

        }
    }

    companion object {
        private val mTypefaceCache = LruCache<String, Typeface>(12)
    }

}
