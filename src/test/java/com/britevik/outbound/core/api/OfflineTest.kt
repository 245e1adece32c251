/*
 * Checks that the trips list keeps showing cached trips, with an offline notice, once the backend
 * stops answering. The first launch loads the trips from the running BackendStandIn, and no notice
 * is shown. The second launch runs with the backend stopped and must show both the notice and the
 * same trip.
 */
package com.britevik.outbound.core.api

import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.nav.RootTab
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun cachedTripsAreShownWithTheOfflineStateWhenTheApiIsUnreachable() {
        // Signing out first keeps a session left by an earlier test from shaping this one.
        runBlocking { SharedData.signOut() }
        AppHarness.signIn("jamie@outbound.test")
        SharedData.setSelectedTab(RootTab.TRIPS)
        AppHarness.launch()
        AppHarness.waitForText("Aegean Island Hop", 60_000)
        assertTrue(AppHarness.texts().none { it.startsWith("Showing offline data") })

        BackendStandIn.stop()
        try {
            AppHarness.launch()
            AppHarness.waitForText("Showing offline data from", 60_000)
            AppHarness.waitForText("Aegean Island Hop", 60_000)
        } finally {
            // Restarting the stubs in finally means later tests still find a running backend, even
            // when a wait above fails.
            AppHarness.startStubs()
        }
    }
}
