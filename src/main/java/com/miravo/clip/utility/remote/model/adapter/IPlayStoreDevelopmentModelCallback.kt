/*
 * Result and exception callbacks for three operations, reset, clear and end trial; results may be
 * null, exceptions may not.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IPlayStoreDevelopmentModelCallback {
    fun onPlayStoreDevelopmentReset(result: String?)
    fun onPlayStoreDevelopmentResetException(e: Exception)
    fun onPlayStoreDevelopmentClear(result: String?)
    fun onPlayStoreDevelopmentClearException(e: Exception)
    fun onPlayStoreDevelopmentEndTrial(result: String?)
    fun onPlayStoreDevelopmentEndTrialException(e: Exception)
}
