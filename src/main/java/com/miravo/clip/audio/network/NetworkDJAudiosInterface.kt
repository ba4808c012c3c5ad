/*
 * Receives either the parsed audio list or the final error from the request.
 */
package com.miravo.clip.audio.network

interface NetworkDJAudiosInterface {

    fun onDJAudiosException(error: Throwable)

    fun onDJAudiosResult(djAudios: DJAudiosCallResponse.DJAudiosResponse)

}
