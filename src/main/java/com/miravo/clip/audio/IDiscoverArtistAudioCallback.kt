/*
 * Declares one callback that receives the next TopicUpdate, possibly null.
 */
package com.miravo.clip.audio

import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate

interface IDiscoverArtistAudioCallback {
    fun onDiscoverArtistAudioNext(audioData: TopicUpdate?)
}
