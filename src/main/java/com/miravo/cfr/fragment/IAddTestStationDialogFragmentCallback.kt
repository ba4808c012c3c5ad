/*
 * Callback fired when the add-test-station dialog is dismissed.
 */
package com.miravo.cfr.fragment

interface IAddTestStationDialogFragmentCallback {
    fun onAddTestStationDialogDismiss()
}
