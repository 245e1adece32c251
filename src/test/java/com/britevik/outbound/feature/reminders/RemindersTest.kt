/*
 * Takes a trip reminder through add, edit, tick-off and delete, checking the backend records after
 * each step. It ends by showing that a failed save keeps the editor open with its text. stored
 * looks reminders up by title, so after the edit the reminder is found under its new title.
 */
package com.britevik.outbound.feature.reminders

import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class RemindersTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

    }

    /**
     * Returns null when no stored reminder has that title, and the first match when several do.
     */
    private fun stored(title: String) =
        BackendStandIn.records("reminders").firstOrNull { (it["title"] as? JsonPrimitive)?.content == title }

    @Test
    fun reminderIsAddedEditedTickedOffAndDeleted() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.click("Trips")
        AppHarness.openTrip()
        AppHarness.waitForText("Reminders")
        AppHarness.click("Reminders")
        AppHarness.waitForText("Passport and boarding pass")

        AppHarness.click("+")
        AppHarness.waitForText("New reminder")
        AppHarness.type("Title", "  Pack sunscreen ")
        AppHarness.click("Save")
        // The title is typed with spaces around it and is expected to be stored trimmed, since the
        // lookup compares the bare text.
        AppHarness.waitUntil("the reminder saved and listed") { stored("Pack sunscreen") != null && "Pack sunscreen" in AppHarness.texts() }
        // The reminder is stored against the signed-in account.
        assertEquals("a-jamie", (stored("Pack sunscreen")!!["accountId"] as JsonPrimitive).content)

        AppHarness.click("Pack sunscreen")
        AppHarness.waitForText("Edit reminder")
        AppHarness.type("Title", "Pack reef-safe sunscreen")
        AppHarness.click("Save")
        AppHarness.waitUntil("the edit saved and listed") { stored("Pack reef-safe sunscreen") != null && "Pack reef-safe sunscreen" in AppHarness.texts() }
        // Lets the list settle after the edit before the row's buttons are clicked.
        AppHarness.idle(60)

        // The new reminder is the last row: its check and delete buttons are the last on screen.
        AppHarness.click("✓")
        // Waits until completedAtMs is stored as a JSON primitive.
        AppHarness.waitUntil("the reminder ticked off") { stored("Pack reef-safe sunscreen")?.get("completedAtMs") is JsonPrimitive }
        // The other reminder is left in place.
        assertNotNull(stored("Passport and boarding pass"))
        // The tick's reload of the list lands before the delete, or it would bring the deleted row back.
        Thread.sleep(500)
        AppHarness.idle(30)

        AppHarness.click("Delete")
        AppHarness.waitUntil("the reminder gone") { AppHarness.texts().none { it == "Pack reef-safe sunscreen" } }
        assertEquals(null, stored("Pack reef-safe sunscreen"))
        // Other reminders remain, so the empty-list message does not show.
        assertFalse(AppHarness.texts().contains("No reminders"))

        // A save that fails keeps the editor open, with its text, and says so.
        BackendStandIn.stop()
        AppHarness.click("+")
        AppHarness.type("Title", "Buy plug adapters")
        AppHarness.click("Save")
        AppHarness.waitForText("Couldn't save this reminder")
        assertTrue(AppHarness.texts().containsAll(listOf("New reminder", "Buy plug adapters")))
    }
}
