/*
 * Exercises a trip's passenger directory and the OUTbounders tab as Jamie against BackendStandIn.
 * openDirectory signs in, opens the trip, and waits until the directory lists Riley before a test
 * acts. friendship reads a stored friendship record by id, so tests can check what the app wrote.
 * The tests cover four things: the directory leaves out hidden passengers and the user, the map
 * toggle replaces the list, a declined request can be sent back, and the OUTbounders tab lists
 * friends in screen order.
 */
package com.britevik.outbound.feature.friends

import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The passenger directory of a trip, a passenger's friendship actions, and the OUTbounders tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class PassengersTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

        /** Screens compose slowly under Robolectric on a shared machine. */
        const val SLOW = 60_000L
    }


    private fun openDirectory() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.openTrip()
        AppHarness.waitForText("Find Voyagers", SLOW)
        AppHarness.click("Find Voyagers")
        AppHarness.waitForText("Riley", SLOW)
    }

    private fun friendship(id: String) = BackendStandIn.records("friendships").first { it["_id"] == JsonPrimitive(id) }

    @Test
    fun directoryListsVisiblePassengersTogglesMapAndOpensOne() {
        openDirectory()
        val shown = AppHarness.texts()
        assertTrue(shown.toString(), "Sam" in shown)
        // Morgan keeps out of passenger lists and Jamie is the user.
        assertFalse(shown.toString(), "Morgan" in shown || "Jamie" in shown)

        AppHarness.click("Toggle map")
        // The list counts as hidden once Sam's name is gone, and as shown again once it returns.
        AppHarness.waitUntil("the map", SLOW) { "Sam" !in AppHarness.texts() }
        AppHarness.click("Toggle map")
        AppHarness.waitForText("Sam", SLOW)

        AppHarness.click("Riley")
        AppHarness.waitForText("Photographer. Always at the front of the boat.", SLOW)
        assertTrue("Friends" in AppHarness.texts())
    }

    @Test
    fun declinedRequestCanBeRequestedBack() {
        openDirectory()
        AppHarness.click("Sam")
        AppHarness.waitForText("Decline", SLOW)
        AppHarness.click("Decline")
        AppHarness.waitForText("Send Friend Request", SLOW)
        // Declining stores the status "declined", and the profile then offers a new request.
        assertEquals(JsonPrimitive("declined"), friendship("fr-sam-jamie")["status"])

        AppHarness.click("Send Friend Request")
        AppHarness.waitForText("Friend request sent", SLOW)
        // The same record, fr-sam-jamie, now comes from Jamie and is pending again.
        val reset = friendship("fr-sam-jamie")
        assertEquals(JsonPrimitive("p-jamie"), reset["fromProfileId"])
        assertEquals(JsonPrimitive("pending"), reset["status"])
    }

    @Test
    fun outboundersTabListsFriendsAndOpensOne() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.waitForText("OUTbounders", SLOW)
        AppHarness.click("OUTbounders")
        AppHarness.waitForText("Riley", SLOW)
        // Filtering keeps the screen order, so this checks that Avery comes before Riley and that
        // Morgan is not listed.
        val names = AppHarness.texts().filter { it in setOf("Avery", "Riley", "Morgan") }
        assertEquals(listOf("Avery", "Riley"), names)
        AppHarness.click("Riley")
        AppHarness.waitForText("Photographer. Always at the front of the boat.", SLOW)
        assertTrue("Friends" in AppHarness.texts())
    }
}
