/*
 * Holds an adjustable slice range and a fixed 3000 ms audio delay.
 */
package com.miravo.clip.audio

class StreamSegment(
    var rangeFrom: Int,
    var rangeThrough: Int
) {
    companion object {
        const val SEGMENT_AUDIO_DELAY = 3000
    }
}
