/*
 * Callback fired when the subscriptions offer dialog is dismissed.
 */
package com.miravo.cfr.fragment

interface ISubscriptionsOfferDialogFragmentCallback {
    fun onSubscriptionsOfferDialogDismiss()
}
