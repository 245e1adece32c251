package com.britevik.outbound.feature.trips

import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.AuthenticationState
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.ui.components.Prefs
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripsListTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun guestSeesBookableTripsAndTheProfileIconAsksToSignIn() {
        Prefs.shared.onboardingComplete = true
        AppHarness.launch()
        AppHarness.waitUntil("guest") { SharedData.authenticationState.value == AuthenticationState.GUEST }
        AppHarness.waitForText("Make a Reservation")
        assertTrue(AppHarness.texts().contains("Aegean Island Hop"))
        assertTrue(AppHarness.texts().contains("Lisbon Long Weekend"))
        AppHarness.click("Profile")
        AppHarness.waitForText("Email me a code")
    }
}
