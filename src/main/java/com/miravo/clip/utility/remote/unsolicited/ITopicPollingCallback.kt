/*
 * Receives the topic commands that TopicPolling decodes from its WebView: preset and updated carry
 * a TopicUpdate, while reset, soft reset and unset carry a TopicReset.
 */
package com.miravo.clip.utility.remote.unsolicited

import com.miravo.clip.utility.remote.unsolicited.topics.TopicReset
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate

interface ITopicPollingCallback {
    fun onTopicPreset(topic: TopicUpdate)
    fun onTopicReset(topic: TopicReset)
    fun onTopicSoftReset(topic: TopicReset)
    fun onTopicUnset(topic: TopicReset)
    fun onTopicUpdated(topic: TopicUpdate)
}
