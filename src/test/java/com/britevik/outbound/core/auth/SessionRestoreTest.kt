/*
 * Drives session restore against BackendStandIn in four cases: an Apple redirect deep link signing
 * in, an expired ID token refreshed through CognitoAuthService at launch, the once-per-process
 * returning greeting, and the split between a rejected refresh and an unreachable Cognito.
 * SharedData and SessionStore.shared outlive a single test, so each test first resets the state it
 * relies on. It does this by signing out or through the two private helpers.
 */
package com.britevik.outbound.core.auth

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.britevik.outbound.AppHarness
import com.britevik.outbound.app.ContentViewModel
import com.britevik.outbound.stubs.BackendStandIn
import com.britevik.outbound.ui.components.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRestoreTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    /** Signs [email] in, then has Cognito hand out an ID token that already counts as expired. */
    private fun signInWithExpiredIdToken(email: String): String {
        runBlocking { SharedData.signOut() }
        AppHarness.signIn(email)
        // Resetting the lifetime to 3600 in finally makes tokens issued later in the run
        // long-lived again, even if the refresh throws.
        BackendStandIn.tokenLifetimeSeconds = 30
        try {
            // The refresh uses the refresh token stored by the sign-in just made. The !! fails the
            // test at once if none was stored.
            runBlocking { CognitoAuthService.refreshTokens(SessionStore.shared.refreshToken!!) }
        } finally {
            BackendStandIn.tokenLifetimeSeconds = 3600
        }
        return SessionStore.shared.idToken!!
    }

    /** The greeting is due once per process; a test that wants it clears the flag. */
    private fun greetingNotYetShown() {
        // The flag is a static field on SharedData. It is reached through reflection, and
        // setBoolean with a null receiver writes the static value.
        SharedData::class.java.getDeclaredField("returningGreetingShown")
            .apply { isAccessible = true }.setBoolean(null, false)
    }

    @Test
    fun appleRedirectSignsIn() {
        runBlocking { SharedData.signOut() }
        Prefs.shared.onboardingComplete = true
        val activity = AppHarness.launch()
        // The redirect comes back to a running app, its launch-time session restore done.
        AppHarness.waitUntil("setup done", 60_000) {
            // A ViewModelProvider built on the running activity returns the ContentViewModel that
            // the screen itself uses, so didSetup reflects the real launch.
            ViewModelProvider(activity.get())[ContentViewModel::class.java].state.value.didSetup
        }

        val token = BackendStandIn.appleIdentityToken("riley@outbound.test")
        // The token is URL-encoded because it sits in a query parameter. newIntent delivers the
        // redirect to the activity that is already running.
        activity.newIntent(Intent(Intent.ACTION_VIEW,
            Uri.parse("com.britevik.outboundtravel://auth?id_token=${Uri.encode(token)}&code=apple-code")))
        AppHarness.waitUntil("signed in", 60_000) { SharedData.authenticationState.value == AuthenticationState.SIGNED_IN }
        AppHarness.waitForText("OUTbounders", 60_000)
        assertEquals("riley@outbound.test", SharedData.activeUser.value?.email)
    }

    @Test
    fun expiredSessionIsRefreshedThroughCognitoAtLaunch() {
        val expired = signInWithExpiredIdToken("jamie@outbound.test")
        AppHarness.launch()
        // The stored ID token differing from the expired one shows that the launch ran a refresh.
        AppHarness.waitUntil("a refreshed token", 60_000) { SessionStore.shared.idToken != expired }
        AppHarness.waitUntil("signed in", 60_000) { SharedData.authenticationState.value == AuthenticationState.SIGNED_IN }
        AppHarness.waitForText("OUTbounders", 60_000)
        assertEquals("jamie@outbound.test", CognitoAuthService.currentUser?.email)
    }

    @Test
    fun returningUserIsGreetedOnceWithTheNextTrip() {
        runBlocking { SharedData.signOut() }
        AppHarness.signIn("jamie@outbound.test")
        greetingNotYetShown()
        AppHarness.launch()
        AppHarness.waitForText("Welcome back", 60_000)
        AppHarness.waitForText("Next up: Aegean Island Hop", 60_000)
        AppHarness.click("Continue")
        assertFalse(AppHarness.texts().contains("Welcome back"))

        // The next launch restores the session again without greeting.
        AppHarness.launch()
        AppHarness.waitForText("OUTbounders", 60_000)
        AppHarness.waitUntil("restore done", 60_000) { SharedData.authenticationState.value == AuthenticationState.SIGNED_IN }
        // The short sleep followed by idle gives a greeting that might appear late a chance to
        // compose, so its absence below means something.
        Thread.sleep(300)
        AppHarness.idle()
        assertFalse(AppHarness.texts().contains("Welcome back"))
    }

    /** A rejected refresh ends the session; an unreachable Cognito keeps it. */
    @Test
    fun restoreKeepsTheSessionOnlyWhileCognitoIsUnreachable() {
        signInWithExpiredIdToken("jamie@outbound.test")
        // Pairing the current ID token with a refresh token that BackendStandIn never issued gets
        // the refresh rejected. The assertions then expect the state to fall back to GUEST and the
        // stored ID token to be cleared.
        SessionStore.shared.store(SessionStore.shared.idToken!!, "", "a-refresh-token-cognito-never-issued")
        runBlocking { SharedData.restoreSession() }
        assertEquals(AuthenticationState.GUEST, SharedData.authenticationState.value)
        assertNull(SessionStore.shared.idToken)

        val expired = signInWithExpiredIdToken("jamie@outbound.test")
        // With the backend stopped, the refresh cannot reach Cognito. The restore is expected to
        // stay SIGNED_IN and keep the expired token as it was.
        BackendStandIn.stop()
        try {
            runBlocking { SharedData.restoreSession() }
            assertEquals(AuthenticationState.SIGNED_IN, SharedData.authenticationState.value)
            assertEquals(expired, SessionStore.shared.idToken)
        } finally {
            AppHarness.startStubs()
        }
    }
}
