/*
 * Preload requests by key, optionally with genres; operator allows index syntax.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAudioPreloadsModel {
    operator fun get(key: String?)
    operator fun get(key: String?, genres: String?)
}
