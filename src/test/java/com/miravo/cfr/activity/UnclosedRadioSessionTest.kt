package com.miravo.cfr.activity

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.miravo.cfr.utility.analytics.RadioSessionPersistence
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnclosedRadioSessionTest {
    @After
    fun tearDown() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun radioSessionLeftOpenIsReportedOnTheNextStart() {
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        // What PlayerRadioStationSession keeps while a station plays; the process then ends without closing it.
        RadioSessionPersistence.saveSession("KMRV", "classic_rock", "FM", 1_000L)
        RadioSessionPersistence.updateLastActiveTimeMs(62_500L)

        Robolectric.buildActivity(MainActivity::class.java).create()

        // what the event model logs of each analytics event it posts
        val report = ShadowLog.getLogsForTag("PFE001").map { it.msg }.single { "RadioListeningSessionEnd" in it }
        assertTrue(report, "stationId=KMRV" in report && "listeningDurationSeconds=61" in report && "TIMEOUT_INFERRED" in report)
        assertNull(RadioSessionPersistence.getUnclosedSession())
    }
}
