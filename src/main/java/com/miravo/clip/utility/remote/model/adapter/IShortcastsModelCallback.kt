/*
 * Shortcasts listener; both result and exception may be null.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IShortcastsModelCallback {
    fun onShortcastsResult(result: String?)
    fun onShortcastsException(e: Exception?)
}
