/*
 * Drives the travel-companions screen under Robolectric and checks both what the screen shows and
 * what the backend records hold afterwards. Each test signs in through openCompanions, which opens
 * the trip and waits for the companions screen. It then acts by clicking visible text. membership
 * looks up the stored row that links one account to one group, so its status can be asserted after
 * each action. The backend stubs are started once for the class, before any test runs.
 */
package com.britevik.outbound.feature.friends

import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Travel companions of a trip: invitations, starting and leaving a group, the group chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class TravelCompanionsTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

        /** Screens compose slowly under Robolectric on a shared machine. */
        const val SLOW = 60_000L
    }


    /**
     * Launches the app signed in as email, opens the trip and moves on to Travel Companions. It
     * returns the launched activity so a caller can stop it later, as the second test does before
     * signing in as another account. Each waitForText makes sure the next click runs only once its
     * target is on screen.
     */
    private fun openCompanions(email: String) = run {
        val activity = AppHarness.launchSignedIn(email)
        AppHarness.openTrip()
        AppHarness.waitForText("Find Companions", SLOW)
        AppHarness.click("Find Companions")
        AppHarness.waitForText("Travel Companions", SLOW)
        activity
    }

    /**
     * Uses first, so it throws NoSuchElementException when no membership pairs the two ids. The
     * ids are compared as JsonPrimitive values because the records hold JSON elements.
     */
    private fun membership(groupId: String, accountId: String) = BackendStandIn.records("travelCompanionMemberships")
        .first { it["groupId"] == JsonPrimitive(groupId) && it["accountId"] == JsonPrimitive(accountId) }

    @Test
    fun invitedTravelerAcceptsOpensTheGroupChatAndLeaves() {
        openCompanions("sam@outbound.test")
        AppHarness.waitForText("Jamie invited you", SLOW)
        AppHarness.click("Accept")
        AppHarness.waitForText("Deck 2 Crew", SLOW)
        // The accept is checked in the stored record, not only on screen.
        assertEquals(JsonPrimitive("accepted"), membership("grp-deck2", "a-sam")["status"])

        AppHarness.click("Group Chat")
        AppHarness.waitForText("Saved us seats for dinner.", SLOW)
        AppHarness.click("Back")

        AppHarness.waitForText("Leave Group", SLOW)
        AppHarness.click("Leave Group")
        AppHarness.waitForText("Start a Group", SLOW)
        // Leaving removes the membership row rather than changing its status, so zero rows may
        // match. membership() would throw here, so the rows are counted instead.
        assertEquals(0, BackendStandIn.records("travelCompanionMemberships").count { it["accountId"] == JsonPrimitive("a-sam") && it["groupId"] == JsonPrimitive("grp-deck2") })
    }

    @Test
    fun startedGroupInvitesASuggestionWhoDeclines() {
        val morgans = openCompanions("morgan@outbound.test")
        AppHarness.waitForText("Start a Group", SLOW)
        AppHarness.click("Start a Group")
        AppHarness.waitForText("Suggested companions", SLOW)
        AppHarness.click("Invite")
        AppHarness.waitForText("Pending", SLOW)
        // The new group's id is generated by the backend, so the group is found by its creator
        // account and its id is read from _id.
        val group = BackendStandIn.records("travelCompanionGroups").first { it["createdByAccountId"] == JsonPrimitive("a-morgan") }
        val groupId = (group["_id"] as JsonPrimitive).content
        assertEquals(JsonPrimitive("pending"), membership(groupId, "a-sam")["status"])

        // Stops and destroys the first signed-in activity before another one is launched as a
        // different account.
        morgans.pause().stop().destroy()
        openCompanions("sam@outbound.test")
        AppHarness.waitForText("Morgan invited you", SLOW)
        // Morgan's invitation is Sam's newest, so the last Decline on screen is its.
        AppHarness.click("Decline")
        // Waits for the invitation text to vanish, because declining only removes the row and adds
        // no new text.
        AppHarness.waitUntil("Morgan's invitation gone", SLOW) { AppHarness.texts().none { it == "Morgan invited you" } }
        assertEquals(JsonPrimitive("declined"), membership(groupId, "a-sam")["status"])
    }
}
