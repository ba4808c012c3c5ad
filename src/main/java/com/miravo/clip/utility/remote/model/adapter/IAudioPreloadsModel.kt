package com.miravo.clip.utility.remote.model.adapter

/**
 * The genres overload fills the buckets position of the preloads request.
 */
interface IAudioPreloadsModel {
    fun get(key: String?)
    fun get(key: String?, genres: String?)
}
