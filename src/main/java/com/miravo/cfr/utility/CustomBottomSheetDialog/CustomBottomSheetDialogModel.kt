/*
 * Holds the text, image, buttons, click actions and cancelability that
 * CustomBottomSheetDialogFragment displays.
 */
package com.miravo.cfr.utility.CustomBottomSheetDialog

data class CustomBottomSheetDialogModel(
    val title: String,
    val titleTextSize: Float = 0f,
    val message: String,
    val imageResource: Int,
    val actionBtn: String?,
    val okRunnable: Runnable?,
    val cancelBtn: String?,
    val cancelRunnable: Runnable?,
    val cancelable: Boolean
)
