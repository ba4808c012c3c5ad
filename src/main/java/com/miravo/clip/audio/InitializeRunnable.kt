/*
 * Starts housekeeping on a new thread, so the caller does not wait for it.
 */
package com.miravo.clip.audio

internal class InitializeRunnable : Runnable {
    override fun run() {
        Thread(InitializeHousekeepingRunnable()).start()
    }
}
