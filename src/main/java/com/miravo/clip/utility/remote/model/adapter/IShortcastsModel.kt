/*
 * One request with no arguments and no return value.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IShortcastsModel {
    fun get()
}
