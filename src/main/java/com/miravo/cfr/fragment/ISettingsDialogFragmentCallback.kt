/*
 * Callback fired when the settings dialog is dismissed.
 */
package com.miravo.cfr.fragment

interface ISettingsDialogFragmentCallback {
    fun onSettingsDialogDismiss()
}
