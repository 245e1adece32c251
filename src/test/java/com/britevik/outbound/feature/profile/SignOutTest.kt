/*
 * Checks what sign-out clears. It first lets the app cache the account's reservations and queues a
 * chat message. It then signs out through the Me tab and its confirmation. Afterwards the outbox,
 * the account's cached reservations and the session token must be gone, while the trips cache,
 * which has no account in its key, stays.
 */
package com.britevik.outbound.feature.profile

import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.AuthenticationState
import com.britevik.outbound.core.auth.SessionStore
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.chat.MessageOutbox
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignOutTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun signOutClearsTheUsersStateAndShowsTheGuest() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.waitForText("Blue Danube Pride Cruise", 60_000)
        // The cache key is built from the collection and its query, so this rebuilds the same key
        // the app uses for this account's reservations.
        val reservationsKey = ResponseCache.key("reservations", mapOf("accountId" to "a-jamie"))
        // Waits until the app itself has cached the reservations, so their removal later is
        // meaningful.
        AppHarness.waitUntil("reservations cached", 60_000) { runBlocking { ResponseCache.shared.load("reservations", reservationsKey) } != null }
        runBlocking { MessageOutbox.shared.enqueue("conv-jamie-riley", "p-jamie", "See you at 7") }

        AppHarness.click("Me")
        AppHarness.waitForText("Sign Out", 60_000)
        AppHarness.click("Sign Out")
        AppHarness.waitForText("Sign Out?", 60_000)
        // This second Sign Out is the button in the confirmation dialog.
        AppHarness.click("Sign Out")
        AppHarness.waitUntil("guest", 60_000) { SharedData.authenticationState.value == AuthenticationState.GUEST }
        AppHarness.waitForText("Profile", 60_000)

        assertTrue(MessageOutbox.shared.messages("conv-jamie-riley").isEmpty())
        assertNull(runBlocking { ResponseCache.shared.load("reservations", reservationsKey) })
        // The trips cache, keyed with a null query, is kept across sign-out.
        assertNotNull(runBlocking { ResponseCache.shared.load("trips", ResponseCache.key("trips", null)) })
        assertNull(SessionStore.shared.idToken)
        assertEquals(null, SharedData.activeUser.value)
    }
}
