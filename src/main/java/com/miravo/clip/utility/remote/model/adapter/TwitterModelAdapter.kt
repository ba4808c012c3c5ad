/*
 * Sends JSON payloads to two function endpoints through TwitterTask, running a new task with the
 * callback on the AsyncTask thread pool for every call. The array carries the URL, the payload as
 * text and a "true" or "false" flag string; apart from the URL, that flag is the only difference
 * between the two operations.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.TwitterTask

import org.json.JSONObject

//  TwitterModelAdapter

class TwitterModelAdapter (var mTwitterModelListener: ITwitterModelCallback) : ITwitterModel {

    /**
     * The payload is turned into text with Kotlin's nullable toString, so a null payload is sent
     * as the text "null".
     */
    override fun addUserHandle(payload: JSONObject?) {
        TwitterTask(mTwitterModelListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", ADD_USER_HANDLE_URL, payload.toString(), "true"))
    }

    override fun getAudioTweets(payload: JSONObject?) {
        TwitterTask(mTwitterModelListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", GET_AUDIO_TWEETS_URL, payload.toString(), "false"))
    }

    companion object {
        private const val ADD_USER_HANDLE_URL = "https://tweets.example/api/AddUserHandle?code=YOUR_ADD_USER_HANDLE_FUNCTION_KEY"
        private const val GET_AUDIO_TWEETS_URL = "https://tweets.example/api/GetAudioTweets?code=YOUR_GET_AUDIO_TWEETS_FUNCTION_KEY"
    }
}
