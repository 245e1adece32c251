/*
 * Edits profile settings on the Me tab and checks both the screen and the stored profile record
 * p-jamie. Each editor is opened by clicking its row, changed, and closed with Done. The test then
 * waits for the saved value on screen before moving on. jamie reads the stored record fresh on
 * every call. The last step flips two switches back to back, so the second change is made while
 * the first save may still be in flight, and both must end up stored.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.serialization.json.JsonArray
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
class MeTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

    }

    /**
     * single fails if the profile id is missing or appears twice.
     */
    private fun jamie() = BackendStandIn.records("profiles").single { (it["_id"] as JsonPrimitive).content == "p-jamie" }

    @Test
    fun meTabEditsProfileSettingsAndTheSavedValuesShowAgain() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.click("Me")
        AppHarness.waitForText("jamie@outbound.test")
        assertTrue(AppHarness.texts().contains("Jamie Ortiz"))

        AppHarness.click("Profile & Visibility")
        AppHarness.waitForText("Who can see your nickname")
        AppHarness.click("Nickname")
        AppHarness.waitForText("Done")
        AppHarness.type("Nickname", "Jay")
        AppHarness.click("Done")
        // Counts the nickname as saved once the editor has closed (Done gone) and the new value
        // shows on the settings screen.
        AppHarness.waitUntil("the nickname saved") { AppHarness.texts().let { "Who can see your nickname" in it && "Jay" in it && "Done" !in it } }

        AppHarness.click("Sexual orientation")
        AppHarness.waitForText("Pansexual")
        AppHarness.click("Gay")
        AppHarness.click("Queer")
        AppHarness.click("Done")
        // Two chosen orientations are shown in lower case, joined by a comma.
        AppHarness.waitForText("gay, queer")
        // Reopened, the editor starts from the saved values: untick one and the other stays.
        AppHarness.click("Sexual orientation")
        AppHarness.waitForText("Pansexual")
        AppHarness.click("Gay")
        AppHarness.click("Done")
        AppHarness.waitUntil("the orientation saved") { "queer" in AppHarness.texts() }

        AppHarness.click("Share location with")
        AppHarness.waitForText("Who can see my location")
        AppHarness.click("Connections")
        AppHarness.click("Everyone")
        AppHarness.click("Done")
        AppHarness.waitUntil("the scope saved") { "everyone" in AppHarness.texts() }

        val stored = jamie()
        assertEquals("Jay", (stored["nickname"] as JsonPrimitive).content)
        // After gay was unticked only queer remains. The field is stored as a JSON array of
        // strings.
        assertEquals(listOf("queer"), (stored["sexualOrientation"] as JsonArray).map { (it as JsonPrimitive).content })
        assertEquals("everyone", (stored["locationSharingScope"] as JsonPrimitive).content)

        // Two switches flipped before the first save returns: both changes are kept.
        val switches = AppHarness.nodes().filter {
            it.config.getOrNull(SemanticsProperties.ToggleableState) != null && it.config.getOrNull(SemanticsActions.OnClick) != null
        }
        switches.take(2).forEach { it.config[SemanticsActions.OnClick].action!!.invoke() }
        // Re-reads both fields on each pass until both are stored as false.
        AppHarness.waitUntil("both switches saved off") { jamie()["showName"] == JsonPrimitive(false) && jamie()["showBio"] == JsonPrimitive(false) }
    }
}
