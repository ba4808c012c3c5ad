package com.miravo.clip.audio

import android.os.Looper
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.mfcc.network.ModelType
import com.miravo.clip.utility.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** The skip settings as the settings screens set them through Preferences, seen by the loaded stream's analyzer. */
@RunWith(RobolectricTestRunner::class)
class SkipSettingsTest {
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAudioCoordinatorListener::class.java)) { _, _, _ -> null } as IAudioCoordinatorListener

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun skipSettingsReachTheLoadedStream() {
        Preferences.SetSkipCommercialsGlobally(true)
        Preferences.SetSkipTalkGlobally(true)
        val stream = AudioStream("KMRV", "Mountain 101", "http://127.0.0.1:9/stream/KMRV", "", false, false, true)
        val coordinator = AudioCoordinator(listener, null, "denver", arrayOf(), ArrayList(), emptyList(), true, false, false).loadStream(stream, false)!!
        idle(50)
        assertEquals(ModelType.BINARY_MODEL, PredictiveModelManager.getModelType())

        Preferences.SetSkipTalkGlobally(false)
        idle(200)
        assertEquals(ModelType.TERNARY_MODEL, PredictiveModelManager.getModelType())
        assertTrue(stream.skipCommercials)

        Preferences.SetSkipCommercialsGlobally(false)
        idle(200)
        assertFalse(stream.skipCommercials)

        Preferences.SetSkipTalkGlobally(true)
        idle(200)
        assertTrue(stream.skipCommercials)
        assertEquals(ModelType.BINARY_MODEL, PredictiveModelManager.getModelType())
        coordinator.close()
    }
}
