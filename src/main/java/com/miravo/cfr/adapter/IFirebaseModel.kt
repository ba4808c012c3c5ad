package com.miravo.cfr.adapter

/**
 * Starts registration. FireBaseAdapter reports the outcome through IFireBaseModelCallback.
 */
interface IFirebaseModel {
    ///Instance Implementation
    fun register()
}
