/*
 * Callback that DatabaseController fires when a station write ends, whether it succeeded or
 * failed.
 */
package com.miravo.cfr.utility.database

interface DatabaseInterface {
    fun onDBComplete()
}
