/*
 * Callback through which CustomDialogFragment reports that it has closed.
 */
package com.miravo.cfr.utility.CustomDialog

interface CustomDialogCallback {
    fun onDismissCustomDialog()
}
