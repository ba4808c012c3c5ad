/*
 * Turns hardware media-key presses and this app's own play, pause, next and previous intents into
 * broadcasts carrying one of the four ACTION_ strings, limited to this app's package. Key events
 * are read from ACTION_MEDIA_BUTTON intents. Any other action is matched against the companion
 * constants and forwarded under the same name. Unknown actions and unhandled keys are dropped.
 */
package com.miravo.cfr.utility.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Parcelable
import android.util.Log
import android.view.KeyEvent

class MediaButtonReceiver : BroadcastReceiver() {

    companion object{
        const val ACTION_PLAY = "ACTION_PLAY"
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_PREVIOUS = "ACTION_PREVIOUS"
        const val ACTION_NEXT = "ACTION_NEXT"
        private const val TAG = "MediaButtonReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Log.d(TAG, "MediaButtonReceiver received action: $action")

        if (Intent.ACTION_MEDIA_BUTTON == action) {
            // Handle actual media button events from headphones/external devices
            val event: KeyEvent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as? KeyEvent
            }

            // Only the key-down half of a press is acted on, so one press sends one broadcast
            // rather than one for down and another for up.
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    // The toggle key maps to pause while audio is playing and to play otherwise.
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                        // isMusicActive reports whether any music stream is playing, not only this
                        // app's.
                        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        notifyPlaybackAction(context, if (audioManager.isMusicActive) ACTION_PAUSE else ACTION_PLAY)
                    }
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        notifyPlaybackAction(context, ACTION_PLAY)
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        notifyPlaybackAction(context, ACTION_PAUSE)
                    }
                    KeyEvent.KEYCODE_MEDIA_NEXT -> {
                        notifyPlaybackAction(context, ACTION_NEXT)
                    }
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                        notifyPlaybackAction(context, ACTION_PREVIOUS)
                    }
                }
            }
        } else {
            // Handle our custom playback actions
            when (action) {
                ACTION_PLAY -> notifyPlaybackAction(context, ACTION_PLAY)
                ACTION_PAUSE -> notifyPlaybackAction(context, ACTION_PAUSE)
                ACTION_PREVIOUS -> notifyPlaybackAction(context, ACTION_PREVIOUS)
                ACTION_NEXT -> notifyPlaybackAction(context, ACTION_NEXT)
            }
        }
    }

    private fun notifyPlaybackAction(context: Context, action: String) {
        // setPackage limits delivery to receivers inside this app.
        val notifyIntent = Intent(action).apply {
            setPackage(context.packageName)
        }
        context.sendBroadcast(notifyIntent)
    }
}
