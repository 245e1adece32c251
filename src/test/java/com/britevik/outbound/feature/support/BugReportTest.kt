/*
 * Reads the shared-core version from the Diagnostics screen and sends a problem report. It then
 * checks that the stored report carries the summary, the account's email, and diagnostics that
 * name that exact version.
 */
package com.britevik.outbound.feature.support

import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class BugReportTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

    }

    @Test
    fun diagnosticsShowTheCoreVersionAndAReportIsSentWithThem() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.click("Me")
        AppHarness.waitForText("Diagnostics")
        AppHarness.click("Diagnostics")
        AppHarness.waitForText("Shared Swift core")
        // The version line is found by its prefix and kept whole for the comparison at the end.
        val version = AppHarness.texts().first { it.startsWith("OUTboundLib ") }
        AppHarness.click("Back")

        AppHarness.waitForText("Report a Problem")
        AppHarness.click("Report a Problem")
        AppHarness.waitForText("What happened?")
        AppHarness.type("What happened?", "Map froze")
        AppHarness.click("Send report")
        AppHarness.waitForText("Thanks — we've got it.")

        // single expects exactly one stored report.
        val report = BackendStandIn.records("supportReports").single()
        assertEquals("Map froze", (report["summary"] as JsonPrimitive).content)
        assertEquals("jamie@outbound.test", (report["email"] as JsonPrimitive).content)
        // The diagnostics must include "Shared core: " followed by the full text read on screen.
        assertTrue((report["diagnostics"] as JsonPrimitive).content.contains("Shared core: $version"))
    }
}
