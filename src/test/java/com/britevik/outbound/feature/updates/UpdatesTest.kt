/*
 * Opens the Updates tab for a booked traveller, checks which trip announcements are listed and in
 * what order, then opens one to its full text.
 */
package com.britevik.outbound.feature.updates

import com.britevik.outbound.AppHarness
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class UpdatesTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()

    }

    @Test
    fun updatesListTheUsersTripAnnouncementsNewestFirstAndOpenOne() {
        AppHarness.launchSignedIn("jamie@outbound.test")
        AppHarness.click("Updates")
        AppHarness.waitForText("Welcome aboard the Aurora!")
        // Filtering the screen texts keeps their order, so comparing with take(3) checks
        // newest-first order and that the last subject is absent.
        val subjects = listOf("Packing for the islands", "Wine tasting moved to 16:00", "Welcome aboard the Aurora!", "Thanks for trekking with us")
        // Jamie is booked on the Danube and Aegean trips only; the Patagonia one is not theirs.
        assertEquals(subjects.take(3), AppHarness.texts().filter { it in subjects })

        // Opening the announcement has to show a line of its body, not only its subject.
        AppHarness.click("Wine tasting moved to 16:00")
        AppHarness.waitForText("the Wachau wine tasting starts at 16:00 in the lounge")
    }
}
