/*
 * Receives debug messages together with the AudioCoordinator that sent them.
 */
package com.miravo.clip.audio

interface IAudioCoordinatorDebugListener {
    fun audioCoordinatorDebugMessage(audioCoordinator: AudioCoordinator, message: String?)
}
