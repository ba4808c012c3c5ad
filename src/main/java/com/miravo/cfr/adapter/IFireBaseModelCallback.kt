/*
 * Receives whether push registration succeeded; FireBaseAdapter calls it with true or false.
 */
package com.miravo.cfr.adapter

interface IFireBaseModelCallback {
    fun onRegistered(success: Boolean)
}
