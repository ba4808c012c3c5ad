package com.miravo.cfr.utility.analytics

import android.os.Looper
import com.miravo.stubs.BackendStub
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventManagerTest {
    @Test
    fun screenAndPlaybackEventsAreFlushedToDeviceEvents() {
        val stub = BackendStub.start(0)
        System.setProperty("cfr.backend.url", stub.baseUrl())
        try {
            // EventManager outlives each test: drop the flush schedule an earlier MainActivity started (after five minutes it flushes once a minute)
            EventManager.stopFlushingEvents(false)
            EventManager.eventModel.setEventAppAreaViewedOnDemand("mc1")
            EventManager.eventModel.eventChannelAudioStart("mc1", "mc1-1", "0")
            EventManager.startFlushingEvents()
            var received = ""
            for (i in 1..300) {
                received = URL(stub.baseUrl() + "stub/events").readText()
                if (received.contains("app_area_viewed") && received.contains("channel_start")) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            assertTrue(received, received.contains("app_area_viewed") && received.contains("channel_start"))
        } finally {
            EventManager.stopFlushingEvents(false)
            stub.close()
            System.clearProperty("cfr.backend.url")
        }
    }
}
