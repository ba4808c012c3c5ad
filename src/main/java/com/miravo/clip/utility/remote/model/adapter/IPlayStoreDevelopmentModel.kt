package com.miravo.clip.utility.remote.model.adapter

interface IPlayStoreDevelopmentModel {
    fun postClear()
    fun postEndTrial()
    fun postReset()
}
