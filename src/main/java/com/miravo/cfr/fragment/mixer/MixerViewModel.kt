/*
 * Holds the discover-artist response for the mixer screen. At construction it parses the cached
 * JSON with Gson, and setArtists writes each new response back to that cache.
 */
package com.miravo.cfr.fragment.mixer

import androidx.lifecycle.ViewModel

import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse.ArtistModel
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse.Response
import com.miravo.clip.audio.DiscoverArtistAudio
import com.google.gson.Gson

class MixerViewModel() : ViewModel() {

    /**
     * A null result means makeArtistNetworkCall returns true and artistIsLive returns false.
     */
    private var artistResponse: Response? = Gson().fromJson<Response>(DiscoverArtistAudio.GetCachedAudios(), Response::class.java)

    val artists: ArrayList<ArtistModel?>
        get() = ArrayList(artistResponse!!.artists)

    fun makeArtistNetworkCall(): Boolean {
        return artistResponse == null
    }

    fun artistIsLive(): Boolean {
        return if (artistResponse != null) artistResponse!!.live else false
    }

    fun setArtists(response: Response) {
        artistResponse = response
        if (artistResponse != null) DiscoverArtistAudio.SetCachedAudios(Gson().toJson(artistResponse))
    }
}
