/*
 * Version lookup listener: a non-null result string or a non-null exception.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAppVersionModelCallback {
    fun onAppVersionResult(result: String)
    fun onAppVersionException(e: Exception)
}
