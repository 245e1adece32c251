/*
 * Walks the admin screens as an admin account against BackendStandIn. It covers searching and
 * opening an announcement, the System Health counts, and a trip broadcast that is stored only
 * after confirming. It then checks that a non-admin account sees no admin entry. The qualifier
 * gives a 411dp by 2000dp window.
 */
package com.britevik.outbound.feature.admin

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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class AdminTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

    }

    @Test
    fun adminSearchesRecordsCountsThemAndBroadcastsAfterConfirming() {
        AppHarness.launchSignedIn("avery@outbound.test")
        AppHarness.click("Me")
        AppHarness.waitForText("Staff")
        AppHarness.click("Admin")
        AppHarness.waitForText("System Health")

        AppHarness.click("Announcements")
        // "4 of 4" reads as shown out of total. After the search only 2 remain, while the total
        // stays at 4.
        AppHarness.waitForText("4 of 4")
        AppHarness.type("Search Announcements", "DANUBE")
        AppHarness.waitForText("2 of 4")
        AppHarness.click("Wine tasting moved to 16:00")
        AppHarness.waitForText("ann-dan-wine")
        // Opening a record shows its id and whether it sends a push.
        assertTrue(AppHarness.texts().contains("Sends push"))
        AppHarness.click("Back")

        AppHarness.waitForText("System Health")
        AppHarness.click("System Health")
        // The counts load after the screen opens, so the test waits until the "Counting…" text is
        // gone. Each count is then read as the text that follows its label.
        AppHarness.waitUntil("the counts") { AppHarness.texts().let { "Accounts" in it && "Counting…" !in it } }
        val shown = AppHarness.texts()
        assertEquals("5", shown[shown.indexOf("Accounts") + 1])
        assertEquals("4", shown[shown.indexOf("Announcements") + 1])
        AppHarness.click("Back")

        AppHarness.waitForText("Send a notification")
        AppHarness.click("Send a notification")
        AppHarness.waitForText("Aegean Island Hop")
        AppHarness.type("Message", "Dinner is at eight on the top deck.")
        AppHarness.click("Aegean Island Hop")
        AppHarness.waitForText("Send to Aegean Island Hop")
        // With a message and a trip chosen but no title, the send button stays disabled. Typing a
        // title enables it.
        assertFalse(AppHarness.enabled("Send to Aegean Island Hop"))

        AppHarness.type("Title", "Dinner moved")
        assertTrue(AppHarness.enabled("Send to Aegean Island Hop"))
        AppHarness.click("Send to Aegean Island Hop")
        AppHarness.waitForText("There is no undo.")
        // Nothing is stored before the confirmation is accepted. Afterwards exactly one scheduled
        // notification exists, carrying the title and the chosen trip's id.
        assertTrue(BackendStandIn.records("scheduledNotifications").isEmpty())
        AppHarness.click("Yes — send to Aegean Island Hop")
        AppHarness.waitUntil("the broadcast") { BackendStandIn.records("scheduledNotifications").isNotEmpty() }
        val sent = BackendStandIn.records("scheduledNotifications").single()
        assertEquals("Dinner moved", (sent["title"] as JsonPrimitive).content)
        assertEquals("trip-aegean", (sent["tripId"] as JsonPrimitive).content)
    }

    @Test
    fun nonAdminSeesNoAdminEntry() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.click("Me")
        // Waiting for "Report a Problem" makes sure the Me screen has composed before the check
        // that neither label appears.
        AppHarness.waitForText("Report a Problem")
        assertFalse(AppHarness.texts().any { it == "Staff" || it == "Admin" })
    }

}
