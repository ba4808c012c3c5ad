/*
 * Delivers a ZipCodeResponse.Response on completion, or a Throwable through onFailed.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.ZipCodeResponse

interface NetworkZipCodeInterface {
    fun onComplete(response: ZipCodeResponse.Response)
    fun onFailed(error: Throwable)
}
