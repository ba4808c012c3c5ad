/*
 * Requests a feed by etag and feed code, or an asset file by URL and filename.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IPredictiveModel {
    fun get(etag: String, feedCode: String?)
    fun getAsset(url: String, filename: String, feedCode: String?)
}
