package com.miravo.clip.audio

import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * What AudioPlayerService broadcasts once the classifier has scored a 3 s slice of the stream [url]:
 * 0.9 for [label] (0 music, 1 talk, 2 ad). On the JVM its classify player decodes no MP3 and the
 * TensorFlow Lite model can't run, so tests send this in its place.
 */
fun classifiedSlice(context: Context, url: String, label: Int) =
    context.sendBroadcast(Intent(AudioPlayerService.NOTIFICATION_ACTION_CLASSIFICATION).putExtra(AudioPlayerService.NOTIFICATION_ID, url.hashCode())
        .putExtra(AudioPlayerService.CLASSIFICATION_VALUE_3, arrayOf(FloatArray(3) { if (it == label) 0.9f else 0.05f }) as Serializable)
        .putExtra(AudioPlayerService.AUDIO_PLAYER_PACKAGE, context.packageName))
