package com.miravo.clip.audio

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** AudioCoordinator as the radio sessions build it: a station that never becomes available falls back after the load timeout. */
@RunWith(RobolectricTestRunner::class)
class AudioCoordinatorTest {
    private val events = mutableListOf<Pair<String, List<Any?>>>()
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAudioCoordinatorListener::class.java)) { _, method, args ->
        events.add(method.name to (args?.drop(1) ?: emptyList())); null
    } as IAudioCoordinatorListener
    private val url = "http://127.0.0.1:9/stream/KMRV"

    private fun load(): AudioCoordinator {
        val stream = AudioStream("KMRV", "Mountain 101", url, "", false, false, true)
        // No genres and no audio sources: this station has no cover content.
        return AudioCoordinator(listener, null, "denver", arrayOf(), ArrayList(), emptyList(), true, false, false).loadStream(stream, false)!!
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun stationThatNeverAnswersEndsInTimeoutError() {
        val coordinator = load()
        idle(19000)
        assertTrue(events.none { it.first == "audioCoordinatorError" })
        idle(2000)
        val error = events.single { it.first == "audioCoordinatorError" }
        assertEquals(listOf(url, -1), error.second.take(2))
        coordinator.close()
    }

    @Test
    fun availableStationIsNoTimeout() {
        val context = RuntimeEnvironment.getApplication()
        val coordinator = load()
        context.sendBroadcast(Intent(AudioPlayerService.NOTIFICATION_RADIO_AVAILABLE).putExtra(AudioPlayerService.AUDIO_PLAYER_PACKAGE, context.packageName))
        idle(25000)
        assertTrue(events.none { it.first == "audioCoordinatorError" })
        coordinator.close()
    }
}
