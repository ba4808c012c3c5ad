package com.miravo.clip.audio

interface IShortcastAudioCallback {
    fun onShortcastLostContent()
}
