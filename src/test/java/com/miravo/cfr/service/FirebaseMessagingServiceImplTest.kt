package com.miravo.cfr.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.miravo.cfr.activity.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceImplTest {
    @Test
    fun pushMessageShowsANotificationWhoseTapOpensTheApp() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupService(FirebaseMessagingServiceImpl::class.java)
            .handleIntent(Intent().putExtra("header", "Tonight").putExtra("title", "A new show at 8"))

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Tonight", notification.extras.getString(Notification.EXTRA_TITLE))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationActivity.ACTION_VIEW_MESSAGE, tap.action)

        val trampoline = Robolectric.buildActivity(NotificationActivity::class.java, tap).setup().get()
        assertEquals("com.miravo.cfr.activity.MainActivity", shadowOf(trampoline).nextStartedActivity.component?.className)
        assertTrue(trampoline.isFinishing)
    }
}
