package com.miravo.cfr

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app the way Android does, with Robolectric as its host ([Host]): the backend stand-in, the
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
        val stub = Host.start()
        val screens = mutableListOf<String>()
        var toast: CharSequence? = null
        try {
            val last = Host.run(Integer.getInteger("start.seconds", 30)) { activity ->
                val name = activity.javaClass.simpleName
                if (screens.lastOrNull() != name) {
                    screens += name
                    println("Screen ${screens.size}: $name")
                    Host.screenshot(activity)
                }
                ShadowToast.getTextOfLatestToast()?.let { if (it != toast) println("Toast: $it").also { _ -> toast = it } }
                false
            }
            Host.screenshot(last, "${last.javaClass.simpleName}-last")
        } finally {
            Host.stop(stub)
        }
        assertEquals("MainActivity", screens.last())
    }
}
