/*
 * A Material text field that drops focus when the back key is released, catching it in onKeyPreIme
 * before the input method handles it, and still passes the event to the default handling
 * afterward.
 */
package com.miravo.cfr.utility

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText

class SearchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            // Back key released: drop focus
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
