package com.britevik.outbound.app

import android.content.Intent
import android.net.Uri
import com.britevik.outbound.AppHarness
import com.britevik.outbound.MainActivity
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.nav.RootTab
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabsAndDeepLinksTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun fiveTabsWithChatBadgeAndTheSelectedTabKept() {
        runBlocking { SharedData.signOut() }
        AppHarness.signIn("jamie@outbound.test")
        SharedData.setSelectedTab(RootTab.TRIPS)
        val activity = AppHarness.launch()
        AppHarness.waitForText("OUTbounders", 60_000)
        listOf("Trips", "Chat", "OUTbounders", "Updates", "Me").forEach { assertTrue(it, AppHarness.texts().contains(it)) }

        AppHarness.click("Chat")
        AppHarness.waitForText("Messages", 60_000)
        AppHarness.waitUntil("unread messages", 60_000) { SharedData.unreadChatCount.value > 0 }
        val badge = SharedData.unreadChatCount.value

        AppHarness.click("Me")
        AppHarness.waitForText("Sign Out", 60_000)
        // Closed and opened again, the app comes back on the same tab with the same badge.
        activity.pause().stop().destroy()
        AppHarness.launch()
        AppHarness.waitForText("Sign Out", 60_000)
        assertEquals(RootTab.ME, SharedData.selectedTab.value)
        assertEquals(badge, SharedData.unreadChatCount.value)
    }

    @Test
    fun appLinkAndNotificationTapOpenTheirScreens() {
        runBlocking { SharedData.signOut() }
        AppHarness.signIn("jamie@outbound.test")
        SharedData.setSelectedTab(RootTab.ME)
        val activity = AppHarness.launch()
        AppHarness.waitForText("OUTbounders", 60_000)

        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("outbound://trip/trip-aegean")))
        AppHarness.waitForText("Trip Actions", 60_000)
        assertTrue(AppHarness.texts().contains("Aegean Island Hop"))
        assertEquals(RootTab.TRIPS, SharedData.selectedTab.value)

        activity.newIntent(Intent(activity.get(), MainActivity::class.java)
            .putExtra("target", "chat").putExtra("conversationId", "conv-jamie-riley"))
        AppHarness.waitForText("Front of the boat at 7, the light will be perfect.", 60_000)
        AppHarness.waitForText("Send", 60_000)
        assertEquals(RootTab.CHAT, SharedData.selectedTab.value)
    }
}
