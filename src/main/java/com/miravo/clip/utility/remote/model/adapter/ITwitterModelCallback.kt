/*
 * Result and exception pairs for the two Twitter requests; every argument may be null.
 */
package com.miravo.clip.utility.remote.model.adapter

interface ITwitterModelCallback {
    fun onGetAudioTweetsResult(result: String?)
    fun onGetAudioTweetsException(e: Exception?)
    fun onAddUserHandleResult(result: String?)
    fun onAddUserHandleException(e: Exception?)
}
