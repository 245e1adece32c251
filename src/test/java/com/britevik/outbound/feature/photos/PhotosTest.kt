/*
 * Checks that, with the sensitive-content filter on, photos marked sensitive are blurred until
 * tapped, both in the trip's photo strip and in the full grid. Before launching, the test creates
 * a sensitive photo through ApiClient as the signed-in account. It then judges each tile through
 * tapToReveal, which reads the tile's Compose semantics.
 */
package com.britevik.outbound.feature.photos

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Photo
import com.britevik.outbound.stubs.BackendStandIn
import com.britevik.outbound.ui.components.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PhotosTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun stripAndGridBlurSensitivePhotosUntilTapped() {
        // Resets the session and signs in before the photo is created through ApiClient, outside
        // the UI.
        runBlocking { SharedData.signOut() }
        AppHarness.signIn("jamie@outbound.test")
        Prefs.shared.sensitiveContentFilter = true
        // Builds the photo URL from the backend's configured API base, so the image is served from
        // the same backend as the records.
        val base = BackendStandIn.appProperties().getValue("outbound.api.url")
        runBlocking {
            ApiClient.create("photos", Photo(
                tripId = "trip-danube", resourceType = "trip", resourceId = "trip-danube",
                url = "$base/media/photo-hot-tub.png", visibility = "sensitive", caption = "Hot tub after dark",
            ))
        }
        AppHarness.launchSignedIn()
        AppHarness.openTrip()
        AppHarness.scrollTo("Hot tub after dark")
        assertTrue(AppHarness.texts().containsAll(listOf("Leaving Vienna at dusk", "Vineyards of the Wachau")))
        // Only the sensitive tile is blurred, and tapping reveals it.
        assertTrue(tapToReveal("Hot tub after dark"))
        assertFalse(tapToReveal("Leaving Vienna at dusk"))

        // See all sits in a horizontally scrolled row, so it is scrolled into view sideways.
        AppHarness.scrollTo("See all", horizontal = true)
        AppHarness.click("See all")
        AppHarness.waitForText("The blue tower of Dürnstein")
        assertTrue(AppHarness.texts().containsAll(listOf("Sun deck, day two", "Hot tub after dark")))
        assertTrue(tapToReveal("Hot tub after dark"))
        // After a tap, the same tile no longer waits for one.
        AppHarness.click("Hot tub after dark")
        assertFalse(tapToReveal("Hot tub after dark"))
    }

    /** Whether the last tile described [caption] still waits for a tap (blurred). */
    private fun tapToReveal(caption: String): Boolean {
        // last picks the most recently composed tile with that caption in its content description,
        // because the caption can match more than one node.
        val node = AppHarness.nodes().last { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(caption) }
        // A tile waits for a tap when it has a click action and is not marked disabled.
        return node.config.getOrNull(SemanticsActions.OnClick) != null && node.config.getOrNull(SemanticsProperties.Disabled) == null
    }
}
