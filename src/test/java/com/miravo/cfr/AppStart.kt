package com.miravo.cfr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.InitializationProvider
import com.miravo.stubs.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app the way Android does, with Robolectric as its host: the backend stand-in, the
 * manifest's Application (Robolectric makes it), the content provider the manifest declares
 * (WorkManager's initializer), then the launcher activity with its intent, running the main looper.
 * It follows each activity the app starts, prints which screen it is on and saves a screenshot of
 * each under target/screens. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val stub = BackendStub.start(Integer.getInteger("stub.port", 0))
        System.setProperty("cfr.backend.url", stub.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // a device on a network with internet access
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val screens = mutableListOf<String>()
        var toast: CharSequence? = null
        try {
            var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            repeat(Integer.getInteger("start.seconds", 30) * 10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
                val name = activity.javaClass.simpleName
                if (screens.lastOrNull() != name) {
                    screens += name
                    println("Screen ${screens.size}: $name")
                    screenshot(activity, "")
                }
                ShadowToast.getTextOfLatestToast()?.let { if (it != toast) println("Toast: $it").also { _ -> toast = it } }
                shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
            }
            screenshot(activity, "-last")
        } finally {
            stub.close()
        }
        assertEquals("MainActivity", screens.last())
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun screenshot(activity: Activity, suffix: String) {
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}$suffix.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
