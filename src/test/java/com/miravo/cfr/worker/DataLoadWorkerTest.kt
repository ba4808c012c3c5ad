package com.miravo.cfr.worker

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.clip.utility.Preferences
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start-up load that SplashActivity enqueues, run by WorkManager against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataLoadWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val stub = BackendStub.start(0)

    @Before
    fun setUp() {
        System.setProperty("cfr.backend.url", stub.baseUrl())
        // A device has an ANDROID_ID, which device auth sends; Robolectric starts without one.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "test-device-1")
        // This process as WorkManager's default one, so its in-process scheduler runs the work.
        WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
    }

    @After
    fun tearDown() {
        stub.close()
        System.clearProperty("cfr.backend.url")
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Enqueues the work as SplashActivity does and runs the main looper until it ends. */
    private fun runDataLoad(): WorkInfo.State {
        val request = OneTimeWorkRequest.Builder(DataLoadWorker::class.java).addTag("DataLoadWorker").build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniqueWork("DataLoadWorker", ExistingWorkPolicy.REPLACE, request)
        repeat(900) {
            val state = workManager.getWorkInfoById(request.id).get()?.state
            if (state != null && state.isFinished) return state
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("DataLoadWorker did not end")
    }

    @Test
    fun loadsStationsPodcastsChannelsHeroCardsAndDJAudio() {
        val podcasts = AppDatabase.getDatabase(context).podcastDao()
        val show = PodcastModel(0, "1005", "Old Science Archive", "", "", null, null, "", "", "", "", null, null, false, false, false, false, 1f, null, null)
        podcasts.addPodcast(show).blockingAwait()
        podcasts.addPodcast(show.copy(podcastId = "1001", title = "Morning Notes")).blockingAwait()

        assertEquals(WorkInfo.State.SUCCEEDED, runDataLoad())

        val stations = AppDatabase.getDatabase(context).stationDao().readAllStationsOnce().blockingGet()
        assertEquals(listOf("KATX", "KCTY", "KMRV", "KPDX"), stations.map { it.feedCode }.sorted())
        assertTrue(AppPreferences.GetStations()!!.contains("KMRV"))
        assertNull(podcasts.maybeGetPodcastById("1005").blockingGet())
        assertNotNull(podcasts.maybeGetPodcastById("1001").blockingGet())
        assertTrue(AppPreferences.GetPodcastCatalog().contains("Top Podcasts"))
        assertTrue(AppPreferences.GetChannelsCatalog().contains("mc1"))
        assertTrue(AppPreferences.readDynamicHomeStr().contains("web/rewards"))
        assertTrue(Preferences.GetSharedPreference("DJ_AUDIOS")!!.contains("dj-welcome"))
        assertTrue(AppPreferences.getLoginToken().isNotEmpty())
    }

    @Test
    fun failsWhenDeviceAuthFailsWithoutASavedToken() {
        stub.close()
        assertEquals(WorkInfo.State.FAILED, runDataLoad())
        assertTrue(AppPreferences.getLoginToken().isEmpty())
    }
}
