/*
 * Single request taking a full URL string; nothing is returned.
 */
package com.miravo.clip.utility.remote.model.adapter

interface ILyricsModel {
    fun get(urlString: String)
}
