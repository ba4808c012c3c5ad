/*
 * Holds the base URL constant for the audio list endpoint.
 */
package com.miravo.clip.audio.network

class NetworkConstants {

    companion object {

        const val djAudiosBaseUrl = "https://cdn.example/dj/"

    }

}
