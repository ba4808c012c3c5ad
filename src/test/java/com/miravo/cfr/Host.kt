package com.miravo.cfr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.miravo.stubs.BackendStub
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * Android's part, played for the start command (AppStart) and StartTest: the backend stand-in, the
 * manifest's Application (Robolectric makes it), the content provider the manifest declares
 * (WorkManager's initializer), a device with or without a network, then the launcher activity with
 * its intent, running the main looper and following each activity the app starts.
 */
object Host {
    private val app get() = RuntimeEnvironment.getApplication()

    fun start(online: Boolean = true): BackendStub {
        val stub = BackendStub.start(Integer.getInteger("stub.port", 0))
        System.setProperty("cfr.backend.url", stub.baseUrl())
        // Android names the app's process after its package when the manifest names none; Robolectric
        // leaves it null, and WorkManager runs work only in the app's default process.
        app.applicationInfo.processName = app.packageName
        // a device has an ANDROID_ID (device auth sends it); Robolectric starts without one
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "host-device")
        // frames come as the looper's clock advances, so an animation (the splash's logo) lasts its length
        ShadowChoreographer.setPaused(true)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        if (online) {
            // a network with internet access
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        } else {
            // no network, and the backend unreachable
            shadowOf(connectivity).setActiveNetworkInfo(null)
            stub.close()
        }
        return stub
    }

    /** Runs the app from its launcher intent (or from [first]) for up to [seconds], calling [each] every 100 ms with the activity on top until it answers true. */
    fun run(seconds: Int, first: Activity? = null, each: (Activity) -> Boolean): Activity {
        var activity = first ?: launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            if (each(activity)) return activity
            shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
        }
        return activity
    }

    fun stop(stub: BackendStub) {
        stub.close()
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // androidx.startup runs each initializer once a process; the next test's provider runs them again
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Saves what [activity] shows as target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String = activity.javaClass.simpleName) {
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
