package com.miravo.cfr

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import androidx.core.content.res.ResourcesCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser

/** The resource package that the build makes answers R.java's ids, of every type, with what res/ defines. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resources = context.resources

    private fun rootTag(id: Int): String {
        val parser = resources.getXml(id)
        while (parser.next() != XmlPullParser.START_TAG) Unit
        return parser.name
    }

    @Test
    fun valuesResolveByRJavaIds() {
        assertEquals("January", resources.getStringArray(R.array.month_names)[0])
        assertTrue(resources.getBoolean(R.bool.is_whats_on_websocket_enabled))
        assertEquals(0xFF000000.toInt(), context.getColor(R.color.color_black))
        val banner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, resources.displayMetrics)
        assertEquals(banner, resources.getDimension(R.dimen.banner_height), 0.01f)
        assertEquals("root_container", resources.getResourceEntryName(R.id.root_container))
        assertEquals(context.getString(R.string.app_name), resources.getText(R.string.app_name).toString())
        val theme = resources.newTheme().apply { applyStyle(R.style.AppTheme, true) }
        val noTitle = TypedValue()
        assertTrue(theme.resolveAttribute(android.R.attr.windowNoTitle, noTitle, true) && noTitle.data != 0)
    }

    @Test
    fun filesResolveByRJavaIds() {
        val fade = AnimationUtils.loadAnimation(context, R.anim.fade_in_anim)
        assertTrue(fade is AlphaAnimation)
        assertEquals(300L, fade.duration)
        assertTrue(context.getDrawable(R.drawable.action_close) is BitmapDrawable)
        assertNotNull(ResourcesCompat.getFont(context, R.font.apercu_pro_bold))
        val root = LayoutInflater.from(context).inflate(R.layout.activity_terms_and_conditions, null)
        assertEquals(R.id.root_container, root.id)
        assertEquals("menu", rootTag(R.menu.bottom_navigation))
        assertEquals(48, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher).width)
        assertEquals("navigation", rootTag(R.navigation.main_nav_graph))
        val lottie = resources.openRawResource(R.raw.lottie_loading_icon).bufferedReader().readText()
        assertTrue(lottie.contains("\"layers\""))
        assertEquals("automotiveApp", rootTag(R.xml.automotive_app_desc))
    }
}
