/*
 * Runs StreamTopicDownloader's Housekeeping on whichever thread executes this runnable.
 */
package com.miravo.clip.audio

internal class InitializeHousekeepingRunnable : Runnable {
    override fun run() {
        StreamTopicDownloader.Companion.Housekeeping()
    }
}
