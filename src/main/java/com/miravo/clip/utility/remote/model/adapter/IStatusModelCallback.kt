/*
 * Status listener; both result and exception may be null.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IStatusModelCallback {
    fun onStatusResult(result: String?)
    fun onStatusException(e: Exception?)
}
