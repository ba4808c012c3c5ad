/*
 * Lyrics listener; each nullable result comes with a cached flag.
 */
package com.miravo.clip.utility.remote.model.adapter

interface ILyricsModelCallback {
    fun onLyricsResult(result: String?, cached: Boolean)
    fun onLyricsException(e: Exception)
}
