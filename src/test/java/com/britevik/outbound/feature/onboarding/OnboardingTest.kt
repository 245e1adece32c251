/*
 * Checks that the passenger-list choice made during onboarding is held in Prefs until a profile
 * exists, and is then written into that profile on first sign-in. The test resets the sign-in and
 * onboarding state and steps through every onboarding page. It flips the one switch on the last
 * page and skips sign-in. It then signs in with an emailed code and reads the created profile from
 * the backend records. clickSwitch reaches the switch through Compose semantics because the switch
 * has no text that AppHarness could click.
 */
package com.britevik.outbound.feature.onboarding

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.stubs.BackendStandIn
import com.britevik.outbound.ui.components.Prefs
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun passengerListChoiceIsKeptUntilTheProfileIsCreated() {
        // Starts signed out, not yet onboarded and with no pending choice. The onboarding flow
        // then shows, and the later assertions see only what this run set.
        runBlocking { SharedData.signOut() }
        Prefs.shared.onboardingComplete = false
        Prefs.shared.pendingShowInPassengerList = null
        AppHarness.launch()
        AppHarness.waitForText("Welcome to OUTbound", 60_000)

        // shown holds the previous page's title. Each step then waits until the new page is
        // present and the old one is gone, instead of matching both while they are mid-transition.
        var shown = "Welcome to OUTbound"
        for (title in listOf("Bring in your trips", "Your day, hour by hour", "Works without a signal",
            "Find your OUTbounders", "Stay in touch", "Being seen on board")) {
            AppHarness.click("Continue")
            AppHarness.waitUntil("page \"$title\"") { AppHarness.texts().let { title in it && shown !in it } }
            shown = title
        }
        clickSwitch()
        AppHarness.click("Continue")
        AppHarness.waitForText("Let's get you signed in", 60_000)
        AppHarness.click("Sign in later")
        AppHarness.waitForText("Profile", 60_000)
        assertTrue(Prefs.shared.onboardingComplete)
        // With sign-in skipped there is no profile yet, so the choice stays pending in Prefs.
        assertEquals(false, Prefs.shared.pendingShowInPassengerList)

        // The first sign-in creates the profile with the choice made during onboarding.
        val email = "new-${System.nanoTime()}@outbound.test"
        // The nanoTime suffix gives an address that no earlier run has used, so this sign-in
        // creates a profile. The code used is the one the backend last issued for it.
        runBlocking { com.britevik.outbound.core.auth.CognitoAuthService.requestOtp(email) }
        runBlocking { SharedData.signInWithOtp(email, BackendStandIn.lastCode(email)!!) }
        val accountId = SharedData.activeAccount.value!!.id
        val profile = BackendStandIn.records("profiles").single { (it["accountId"] as? JsonPrimitive)?.content == accountId }
        assertEquals(false, (profile["showInPassengerList"] as JsonPrimitive).booleanOrNull)
        // Once the choice is written into the profile, the pending value is cleared.
        assertNull(Prefs.shared.pendingShowInPassengerList)
    }

    /** Clicks the only switch on screen (it shows no text of its own). */
    private fun clickSwitch() {
        // Gathers every Compose root by walking each window's view tree recursively.
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Walks the root view of each window that WindowManagerGlobal names.
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { collect(windows.getRootView(it)) }
        // Depth-first search for the first semantics node that carries a toggleable state, the
        // property a switch exposes.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
                ?: node.children.firstNotNullOfOrNull(::find)
        // firstNotNullOf throws if no root holds such a node.
        val switch = roots.firstNotNullOf { find(it.semanticsOwner.rootSemanticsNode) }
        // Invokes the switch's click action directly, as a tap would. idle then lets the change
        // recompose.
        switch.config[SemanticsActions.OnClick].action!!.invoke()
        AppHarness.idle()
    }
}
