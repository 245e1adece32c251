package com.britevik.outbound.feature.trips

import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Edit trip, in a process of its own: its menu popup leaves the next test's screens unrefreshed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class EditTripTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    /** Signs Jamie in and opens the Danube trip from the trips list. */
    private fun openDanube() {
        AppHarness.launchSignedIn()
        AppHarness.openTrip()
        AppHarness.waitForText("Trip Actions")
    }

    @Test
    fun editTripSavesNameTaglineAndDescription() {
        openDanube()
        AppHarness.click("More")
        AppHarness.click("Edit Trip")
        AppHarness.waitForText("Two capitals, one river")
        AppHarness.type("Name", "Danube Pride")
        AppHarness.type("Tagline", "Two capitals")
        AppHarness.type("Description", "Vienna to Budapest")
        AppHarness.click("Save")
        AppHarness.waitForText("Trip Actions")
        val stored = BackendStandIn.records("trips").first { it["_id"]?.jsonPrimitive?.content == "trip-danube" }
        assertEquals("Danube Pride", stored["name"]?.jsonPrimitive?.content)
        assertEquals("Two capitals", stored["tagline"]?.jsonPrimitive?.content)
        assertEquals("Vienna to Budapest", stored["description"]?.jsonPrimitive?.content)

        // A save that fails stays on the editor, with the edits, and says so.
        AppHarness.click("More")
        AppHarness.click("Edit Trip")
        AppHarness.waitForText("Vienna to Budapest")
        BackendStandIn.stop()
        AppHarness.type("Name", "Danube Pride Week")
        AppHarness.click("Save")
        AppHarness.waitForText("Couldn't save the trip")
        assertTrue(AppHarness.texts().containsAll(listOf("Edit Trip", "Danube Pride Week")))
    }
}
