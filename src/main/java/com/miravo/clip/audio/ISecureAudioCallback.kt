/*
 * Declares three callbacks: two without arguments and one receiving a nullable TopicUpdate.
 */
package com.miravo.clip.audio

import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate

interface ISecureAudioCallback {
    fun onSecureAudioLostContent()
    fun onSecureAudioNext(topicUpdate: TopicUpdate?)
    fun onSecureAudioHasContent()
}
