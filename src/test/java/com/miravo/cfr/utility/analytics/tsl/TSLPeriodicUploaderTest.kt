package com.miravo.cfr.utility.analytics.tsl

import com.miravo.clip.utility.Preferences
import com.miravo.stubs.BackendStub
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class TSLPeriodicUploaderTest {
    private val stub = BackendStub.start(0)

    /** A call to the stand-in as this device; its rewards status counts the listening time it holds. */
    private fun call(method: String, path: String): String =
        (URL(stub.baseUrl() + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("device-id", Preferences.GetDeviceId())
            inputStream.bufferedReader().readText()
        }

    private fun listenedSeconds() = JSONObject(call("GET", "rewards/status")).getJSONObject("programs").getInt("current_time")

    @Test
    fun listeningTimeIsUploaded() {
        System.setProperty("cfr.backend.url", stub.baseUrl())
        try {
            call("POST", "rewards/registration")
            TSLManager.startTimer(TSLManager.TSLAudioSource.Radio, "KMRV")
            // ticks each second from the start: a late tick under load still leaves two seconds counted
            Thread.sleep(3500)
            TSLManager.stopTimer()
            TSLPeriodicUploader.uploadTSLData()
            for (i in 1..300) if (listenedSeconds() < 2) Thread.sleep(50)
            assertTrue(listenedSeconds() >= 2)
        } finally {
            stub.close()
            System.clearProperty("cfr.backend.url")
        }
    }
}
