package com.miravo.cfr

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentContainerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Every layout that res/ defines inflates: through its binding class's inflate(LayoutInflater) where
 * one exists (so each view the binding looks up is there, with its class), else by R.layout.
 * A FragmentContainerView that names its fragment needs a FragmentManager; here it is built bare.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutsTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context).cloneInContext(context).apply {
        factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet) =
                if (name == FragmentContainerView::class.java.name)
                    FragmentContainerView(context).apply { id = attrs.getAttributeResourceValue(ANDROID, "id", View.NO_ID) }
                else null

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet) =
                onCreateView(null, name, context, attrs)
        }
    }

    private val ANDROID = "http://schemas.android.com/apk/res/android"

    @Test
    fun everyLayoutInflates() {
        val failures = mutableListOf<String>()
        var bound = 0
        for (field in R.layout::class.java.fields) {
            val id = field.getInt(null)
            // R.java names a few layouts that res/ leaves out; a library layout may hold their ids
            if (runCatching { context.resources.getResourceEntryName(id) }.getOrNull() != field.name) continue
            val binding = field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            try {
                val type = runCatching { Class.forName("com.miravo.cfr.databinding.$binding") }.getOrNull()
                if (type != null) {
                    type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                    bound++
                } else {
                    inflater.inflate(id, null)
                }
            } catch (e: Throwable) {
                val cause = generateSequence(e) { it.cause }.last()
                failures += "${field.name}: ${cause.javaClass.simpleName}: ${cause.message}"
            }
        }
        assertEquals("", failures.joinToString("\n"))
        assertTrue("only $bound binding classes inflated", bound >= 159)
    }
}
