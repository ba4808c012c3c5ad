package com.miravo.cfr

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.miravo.cfr.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Saves a screenshot of each main tab and of each activity the manifest declares under target/screens,
 * after the start path has loaded the stand-in's data: `mvn -B test -Dtest=Screens`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Screens {
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }

    @Test
    fun screens() {
        val app = RuntimeEnvironment.getApplication()
        val stub = Host.start()
        try {
            val main = Host.run(30) { it is MainActivity } as MainActivity
            val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
            for (i in 0 until tabs.menu.size()) {
                tabs.selectedItemId = tabs.menu.getItem(i).itemId
                settle()
                Host.screenshot(main, "tab-$i")
            }
            for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!) {
                runCatching { Host.launch(Intent().setClassName(app, info.name)).also { settle(); Host.screenshot(it) } }
                    .onFailure { println("${info.name}: $it") }
            }
        } finally {
            Host.stop(stub)
        }
    }
}
