/*
 * Passes a result as a plain String, or a Throwable on failure.
 */
package com.miravo.cfr.utility.network.interfaces

interface TSLInterface {
    fun onTSLResult(jsonString: String)
    fun onTSLException(error: Throwable)
}
