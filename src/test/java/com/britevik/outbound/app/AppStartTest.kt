package com.britevik.outbound.app

import android.app.NotificationManager
import com.britevik.outbound.AppHarness
import com.britevik.outbound.MainActivity
import com.britevik.outbound.OUTboundApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun firstLaunchShowsOnboardingWithChannelsReady() {
        val app = RuntimeEnvironment.getApplication() as OUTboundApplication
        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }.toSet()
        assertEquals(setOf("announcements", "chat", "reminders"), channels)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHarness.waitForText("Welcome to OUTbound")
        assertTrue(AppHarness.texts().contains("Continue"))
    }
}
