package com.miravo.clip.utility.remote.model.adapter

interface IStatusModel {
    fun get()
}
