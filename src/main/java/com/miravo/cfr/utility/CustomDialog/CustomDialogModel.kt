/*
 * Holds a dialog's texts, button callbacks and optional styling; the two runnables are var, so
 * they can be swapped after construction.
 */
package com.miravo.cfr.utility.CustomDialog

import android.graphics.drawable.Drawable

data class CustomDialogModel (
    val title: String,
    val message: String,
    val actionBtn: String,
    var okRunnable: Runnable?,
    val cancelBtn: String?,
    var cancelRunnable: Runnable?,
    val cancelable: Boolean,
    val backgroundDrawable: Drawable? = null,
    val actionBtnBackgroundColor: Int? = null,
    val cancelBtnBackgroundColor: Int? = null
)
