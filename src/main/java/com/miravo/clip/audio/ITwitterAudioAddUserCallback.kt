/*
 * Declares a success callback carrying a list of JSON handles and a failure callback.
 */
package com.miravo.clip.audio

import org.json.JSONObject

interface ITwitterAudioAddUserCallback {
    fun onAddUserHandle(handles: List<JSONObject?>?)
    fun onAddUserHandleException()
}
