/*
 * Callback through which the bottom sheet fragment reports that it has closed.
 */
package com.miravo.cfr.utility.CustomBottomSheetDialog

interface CustomBottomSheetDialogCallback {
    fun onDismissCustomBottomSheetDialog()
}
