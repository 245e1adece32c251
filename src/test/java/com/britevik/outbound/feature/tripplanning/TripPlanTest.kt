/*
 * Tests the trip plan: existing flights and hotels listed in order, and the activity, hotel and
 * flight editors, where Save is enabled only once the required fields are filled. Each editor is
 * opened from its Add row or from a record's row and given time to slide in. It is then filled
 * through its labelled fields and saved. The result is checked on screen and, for the new activity
 * and the edited flight, in the backend records.
 */
package com.britevik.outbound.feature.tripplanning

import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class TripPlanTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun planListsInOrderAndEditorsAddAndEdit() {
        AppHarness.launchSignedIn()
        AppHarness.openTrip()
        AppHarness.waitForText("Get the Word")
        AppHarness.click("Get the Word")
        AppHarness.waitForText("Danube View Budapest")
        val shown = AppHarness.texts()
        // Each pair must show in plan order: the earlier flight and hotel come before the later
        // ones.
        assertTrue(shown.indexOf("Austrian Airlines OS 88") < shown.indexOf("Delta DL 163"))
        assertTrue(shown.indexOf("Hotel Ringstrasse Vienna") < shown.indexOf("Danube View Budapest"))

        // A new activity: Save stays off until it has a name. One without a date goes after one
        // with a date, whatever the order they were added in.
        val day = LocalDate.now(ZoneOffset.UTC)
        // The dates typed below are built from today in UTC plus whole days, so they always lie
        // after the day of the run.
        AppHarness.click("Add activities")
        AppHarness.waitForText("Add activity")
        // The editor slides in fully (a second) before it is filled in, as a user waits for it.
        AppHarness.idle(60)
        assertFalse(AppHarness.enabled("Save"))
        AppHarness.type("Where", "Loiben")
        // Where alone is not enough; What is it? is the required field.
        assertFalse(AppHarness.enabled("Save"))
        AppHarness.type("What is it?", "Wine tasting")
        assertTrue(AppHarness.enabled("Save"))
        AppHarness.click("Save")
        AppHarness.waitForText("Add activities")
        AppHarness.waitForText("Wine tasting")
        AppHarness.click("Add activities")
        AppHarness.waitForText("Add activity")
        AppHarness.idle(60)
        AppHarness.type("What is it?", "Spa morning")
        // Starts takes text in the form yyyy-mm-dd HH:mm: tomorrow's ISO date followed by 09:00.
        AppHarness.type("Starts", "${day.plusDays(1)} 09:00")
        AppHarness.click("Save")
        AppHarness.waitForText("Add activities")
        // The range 0 until index requires Spa morning to be present and above Wine tasting. A -1
        // for a missing name fails.
        AppHarness.waitUntil("the dated activity first") {
            AppHarness.texts().let { it.indexOf("Spa morning") in 0 until it.indexOf("Wine tasting") }
        }
        val wine = BackendStandIn.records("userActivities").single { it["name"]?.jsonPrimitive?.content == "Wine tasting" }
        // A new activity is stored against the trip it was added from.
        assertEquals("trip-danube", wine["tripId"]?.jsonPrimitive?.content)

        // A new hotel needs its name.
        AppHarness.click("Add hotels")
        AppHarness.waitForText("Add hotel")
        AppHarness.idle(60)
        // A check-in date alone leaves Save off.
        AppHarness.type("Check in", "${day.plusDays(6)}")
        assertFalse(AppHarness.enabled("Save"))
        AppHarness.type("Hotel", "Chain Bridge Inn")
        AppHarness.click("Save")
        AppHarness.waitUntil("the hotel listed, its editor closed") { AppHarness.texts().let { "Chain Bridge Inn" in it && "Add hotel" !in it } }

        // Editing a flight: the form is filled from the record; an empty airport disables Save.
        AppHarness.click("Delta DL 163")
        AppHarness.waitForText("Edit flight")
        AppHarness.idle(60)
        // Waits for the stored airport to fill the form before the field is cleared.
        AppHarness.waitUntil("the flight loaded") { AppHarness.texts().contains("BUD") }
        // Typing empty text clears the From airport.
        AppHarness.type("From", "")
        assertFalse(AppHarness.enabled("Save"))
        AppHarness.type("From", "BUD")
        AppHarness.type("Seat", "14C")
        AppHarness.click("Save")
        AppHarness.waitForText("Seat 14C")
        val flight = BackendStandIn.records("flights").single { it["_id"]?.jsonPrimitive?.content == "fl-jamie-back" }
        assertEquals("14C", flight["seatAssignment"]?.jsonPrimitive?.content)
        // Fields that were not touched keep their stored values.
        assertEquals("DL 163", flight["flightNumber"]?.jsonPrimitive?.content)
    }
}
