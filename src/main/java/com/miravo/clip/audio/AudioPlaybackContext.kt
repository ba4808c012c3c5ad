/*
 * Immutable value describing how audio playback was set up.
 */
package com.miravo.clip.audio

/**
 * As a data class, equality compares all three fields.
 */
data class AudioPlaybackContext(
    val contentType: String,
    val discovrInventoryAvailable: Boolean,
    val fallbackReason: String
)
