package com.britevik.outbound.feature.admin

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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

        private var greeted = false
    }

    /**
     * Signs [email] in and launches the app, then waits for the launch's session restore: its
     * welcome-back card (shown once per process) is dismissed as the user does.
     */
    private fun start(email: String) {
        AppHarness.signIn(email)
        AppHarness.launch()
        if (greeted) return
        AppHarness.waitForText("Welcome back", 30_000)
        AppHarness.click("Continue")
        greeted = true
    }

    @Test
    fun adminSearchesRecordsCountsThemAndBroadcastsAfterConfirming() {
        start("avery@outbound.test")
        AppHarness.click("Me")
        AppHarness.waitForText("Staff")
        AppHarness.click("Admin")
        AppHarness.waitForText("System Health")

        AppHarness.click("Announcements")
        AppHarness.waitForText("4 of 4")
        AppHarness.type("Search Announcements", "DANUBE")
        AppHarness.waitForText("2 of 4")
        AppHarness.click("Wine tasting moved to 16:00")
        AppHarness.waitForText("ann-dan-wine")
        assertTrue(AppHarness.texts().contains("Sends push"))
        AppHarness.click("Back")

        AppHarness.waitForText("System Health")
        AppHarness.click("System Health")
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
        assertFalse(enabled("Send to Aegean Island Hop"))

        AppHarness.type("Title", "Dinner moved")
        assertTrue(enabled("Send to Aegean Island Hop"))
        AppHarness.click("Send to Aegean Island Hop")
        AppHarness.waitForText("There is no undo.")
        assertTrue(BackendStandIn.records("scheduledNotifications").isEmpty())
        AppHarness.click("Yes — send to Aegean Island Hop")
        AppHarness.waitUntil("the broadcast") { BackendStandIn.records("scheduledNotifications").isNotEmpty() }
        val sent = BackendStandIn.records("scheduledNotifications").single()
        assertEquals("Dinner moved", (sent["title"] as JsonPrimitive).content)
        assertEquals("trip-aegean", (sent["tripId"] as JsonPrimitive).content)
    }

    @Test
    fun nonAdminSeesNoAdminEntry() {
        start("jamie@outbound.test")
        AppHarness.click("Me")
        AppHarness.waitForText("Report a Problem")
        assertFalse(AppHarness.texts().any { it == "Staff" || it == "Admin" })
    }

    /** Whether the clickable node showing [text] is enabled. */
    private fun enabled(text: String): Boolean {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { collect(windows.getRootView(it)) }
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        val node = roots.flatMap { all(it.semanticsOwner.rootSemanticsNode) }.last {
            it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == text } &&
                it.config.getOrNull(SemanticsActions.OnClick) != null
        }
        return node.config.getOrNull(SemanticsProperties.Disabled) == null
    }
}
