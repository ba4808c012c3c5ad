package com.miravo.clip.audio

/**
 * Exception specific to DISCOVR audio operations.
 * Thrown when DISCOVR API calls fail or return invalid data.
 */
class DiscovrAudioException : Exception {

    /**
     * Constructor with message only
     */
    constructor(message: String?) : super(message)

    /**
     * Constructor with message and cause
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
