/*
 * Two steps: fetch returns a nullable stream, and parse accepts one and always returns a non-null
 * list of JSON objects.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.content.Context

import java.io.InputStream

import org.json.JSONObject

interface IPodcastAdapter {
    fun fetchPodcasts(context: Context?, podcastURL: String?, userAgent: String?): InputStream?
    fun parsePodcasts(rawPodcasts: InputStream?): List<JSONObject>
}
