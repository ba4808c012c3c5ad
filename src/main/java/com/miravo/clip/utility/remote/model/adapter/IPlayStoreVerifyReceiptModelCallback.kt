/*
 * Receipt verification listener: nullable result, non-null exception.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IPlayStoreVerifyReceiptModelCallback {
    fun onPlayStoreVerifyReceipt(result: String?)
    fun onPlayStoreVerifyReceiptException(e: Exception)
}
