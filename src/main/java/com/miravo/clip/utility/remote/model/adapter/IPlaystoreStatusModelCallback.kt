/*
 * Store status listener: nullable result, non-null exception.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IPlaystoreStatusModelCallback {
    fun onPlayStoreStatusResult(result: String?)
    fun onPlayStoreStatusException(e: Exception)
}
