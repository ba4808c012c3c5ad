package com.miravo.clip.audio

interface ITwitterAudioCallback {
    fun onTwitterLostContent()
    fun onTwitterHasContent()
}
