/*
 * Marked operator, so get can be called with four-argument index syntax.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAudioModel {
    operator fun get(trackArtist: Boolean, stationCode: String?, trackName: String?, audioIDArtistName: String?)
}
