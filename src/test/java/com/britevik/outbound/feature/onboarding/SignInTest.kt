/*
 * Signs in by emailed code through the UI. It requests a code and enters one that cannot be right,
 * expecting the mismatch message. It then enters the code BackendStandIn last issued and expects
 * the signed-in state with the matching user.
 */
package com.britevik.outbound.feature.onboarding

import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.AuthenticationState
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.stubs.BackendStandIn
import com.britevik.outbound.ui.components.Prefs
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun emailCodeSignsInAfterAWrongCodeShowsItsMessage() {
        // Marks onboarding done so the launch goes past the onboarding pages to the app's tabs.
        Prefs.shared.onboardingComplete = true
        AppHarness.launch()
        AppHarness.waitForText("Profile")
        AppHarness.click("Profile")
        AppHarness.waitForText("Email me a code")
        AppHarness.type("Email", "jamie@outbound.test")
        AppHarness.click("Email me a code")
        // The code is issued asynchronously, so the test waits until the backend holds one before
        // reading it.
        AppHarness.waitUntil("a code") { BackendStandIn.lastCode("jamie@outbound.test") != null }
        AppHarness.waitForText("Code")

        // Uses 000000 unless that happens to be the real code, and 111111 otherwise, so the entry
        // is always wrong.
        AppHarness.type("Code", "000000".takeIf { it != BackendStandIn.lastCode("jamie@outbound.test") } ?: "111111")
        AppHarness.click("Verify")
        AppHarness.waitForText("That didn't match")

        AppHarness.type("Code", BackendStandIn.lastCode("jamie@outbound.test")!!)
        AppHarness.click("Verify")
        AppHarness.waitUntil("signed in") { SharedData.authenticationState.value == AuthenticationState.SIGNED_IN }
        AppHarness.waitForText("OUTbounders")
        assertEquals("jamie@outbound.test", SharedData.activeUser.value?.email)
    }
}
