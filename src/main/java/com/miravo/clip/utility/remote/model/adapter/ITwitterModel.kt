/*
 * Two requests, fetching audio tweets and adding a user handle, each taking a nullable JSON
 * payload.
 */
package com.miravo.clip.utility.remote.model.adapter

import org.json.JSONObject

interface ITwitterModel {
    fun getAudioTweets(payload: JSONObject?)
    fun addUserHandle(payload: JSONObject?)

}
