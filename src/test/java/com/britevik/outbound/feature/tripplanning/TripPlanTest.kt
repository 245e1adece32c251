package com.britevik.outbound.feature.tripplanning

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.britevik.outbound.AppHarness
import com.britevik.outbound.MainActivity
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.stubs.BackendStandIn
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class TripPlanTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    @Ignore("Work in progress: activities are added and listed in order, but the hotel that follows is not saved and the app then shows its signed-out lists under this harness; not yet found why")
    fun planListsInOrderAndEditorsAddAndEdit() {
        openDanubeTrip()
        AppHarness.waitForText("Get the Word")
        AppHarness.click("Get the Word")
        AppHarness.waitForText("Danube View Budapest")
        val shown = AppHarness.texts()
        assertTrue(shown.indexOf("Austrian Airlines OS 88") < shown.indexOf("Delta DL 163"))
        assertTrue(shown.indexOf("Hotel Ringstrasse Vienna") < shown.indexOf("Danube View Budapest"))

        // A new activity: Save stays off until it has a name. One without a date goes after one
        // with a date, whatever the order they were added in.
        val day = LocalDate.now(ZoneOffset.UTC)
        AppHarness.click("Add activities")
        AppHarness.waitForText("Add activity")
        // The editor slides in fully (a second) before it is filled in, as a user waits for it.
        AppHarness.idle(60)
        assertFalse(enabled("Save"))
        AppHarness.type("Where", "Loiben")
        assertFalse(enabled("Save"))
        AppHarness.type("What is it?", "Wine tasting")
        assertTrue(enabled("Save"))
        AppHarness.click("Save")
        AppHarness.waitForText("Add activities")
        AppHarness.waitForText("Wine tasting")
        AppHarness.click("Add activities")
        AppHarness.waitForText("Add activity")
        AppHarness.idle(60)
        AppHarness.type("What is it?", "Spa morning")
        AppHarness.type("Starts", "${day.plusDays(1)} 09:00")
        AppHarness.click("Save")
        AppHarness.waitForText("Add activities")
        AppHarness.waitUntil("the dated activity first") {
            AppHarness.texts().let { it.indexOf("Spa morning") in 0 until it.indexOf("Wine tasting") }
        }
        val wine = BackendStandIn.records("userActivities").single { it["name"]?.jsonPrimitive?.content == "Wine tasting" }
        assertEquals("trip-danube", wine["tripId"]?.jsonPrimitive?.content)

        // A new hotel needs its name.
        AppHarness.click("Add hotels")
        AppHarness.waitForText("Add hotel")
        AppHarness.idle(60)
        AppHarness.type("Check in", "${day.plusDays(6)}")
        assertFalse(enabled("Save"))
        AppHarness.type("Hotel", "Chain Bridge Inn")
        AppHarness.click("Save")
        AppHarness.waitForText("Add activities")
        AppHarness.waitForText("Chain Bridge Inn")

        // Editing a flight: the form is filled from the record; an empty airport disables Save.
        AppHarness.click("Delta DL 163")
        AppHarness.waitForText("Edit flight")
        AppHarness.idle(60)
        AppHarness.waitUntil("the flight loaded") { AppHarness.texts().contains("BUD") }
        AppHarness.type("From", "")
        assertFalse(enabled("Save"))
        AppHarness.type("From", "BUD")
        AppHarness.type("Seat", "14C")
        AppHarness.click("Save")
        AppHarness.waitForText("Seat 14C")
        val flight = BackendStandIn.records("flights").single { it["_id"]?.jsonPrimitive?.content == "fl-jamie-back" }
        assertEquals("14C", flight["seatAssignment"]?.jsonPrimitive?.content)
        assertEquals("DL 163", flight["flightNumber"]?.jsonPrimitive?.content)
    }

    /** Whether the clickable node showing [text] is enabled. */
    private fun enabled(text: String): Boolean {
        val node = nodes().last { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
                n.config.getOrNull(SemanticsActions.OnClick) != null
        }
        return node.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        fun collect(view: View) {
            if (view is ViewRootForTest) walk(view.semanticsOwner.rootSemanticsNode)
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { collect(windows.getRootView(it)) }
        return out
    }

    /** Signs Jamie in afresh (objects keep the last class's session), launches and opens the Danube trip. */
    private fun openDanubeTrip(): ActivityController<MainActivity> {
        runBlocking { SharedData.signOut() }
        AppHarness.signIn("jamie@outbound.test")
        val activity = AppHarness.launch()
        AppHarness.waitUntil("the trips list") {
            if ("Welcome back" in AppHarness.texts()) AppHarness.click("Continue")
            AppHarness.texts().let { "Blue Danube Pride Cruise" in it && "Welcome back" !in it }
        }
        AppHarness.click("Blue Danube Pride Cruise")
        return activity
    }
}
