/*
 * A text span that draws and measures its text with a given bold typeface.
 */
package com.miravo.cfr.newUI.player

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

internal class BoldTypefaceSpan(
    private val apercuBoldTypeface: Typeface,
) : TypefaceSpan("") {

    override fun updateDrawState(ds: TextPaint) {
        ds.typeface = apercuBoldTypeface
    }

    /**
     * Measuring with the same typeface as drawing keeps the laid-out width in step with the drawn
     * glyphs.
     */
    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = apercuBoldTypeface
    }

}
