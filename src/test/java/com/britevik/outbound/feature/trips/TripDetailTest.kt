/*
 * Drives the trip detail screen and its view model against the shared backend. It covers the
 * section titles, the crew order, the ship page, a companion group's chat, recovery after a failed
 * load, and the map WebView's start-up. The UI tests sign in and open a trip through AppHarness.
 * The failure test works on a TripDetailViewModel directly, with no screen.
 */
package com.britevik.outbound.feature.trips

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.maps.MapKitTokenProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class TripDetailTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    /** Starts each test signed out (the session lives in a process-wide object), past onboarding. */
    @Before
    fun signedOut() {
        runBlocking { SharedData.signOut() }
        com.britevik.outbound.ui.components.Prefs.shared.onboardingComplete = true
    }


    /** Signs Jamie in and opens the Danube trip from the trips list. */
    private fun openDanube(): android.app.Activity {
        // The launch result is kept so the map test can walk this activity's view tree.
        val activity = AppHarness.launchSignedIn().get()
        AppHarness.openTrip()
        AppHarness.waitForText("Trip Actions")
        return activity
    }

    /** The trip's sections, then its crew (in crew order) and its ship, each opened from it. */
    @Test
    fun tripDetailShowsItsSectionsCrewAndShip() {
        openDanube()
        listOf("MS Aurora", "Your Hotel Stays", "Your Flights", "Do Not Miss", "Photos").forEach { AppHarness.waitForText(it) }
        assertTrue(AppHarness.texts().containsAll(listOf("Find Crew", "Find Voyagers", "Reminders")))

        AppHarness.click("Find Crew")
        AppHarness.waitForText("Claire Dupont")
        // Filtering keeps screen order, so the equality checks both the crew order and that the
        // fourth name is not shown.
        val names = AppHarness.texts().filter { it in setOf("Lena Hofer", "Bence Varga", "Claire Dupont", "Nikos Papadakis") }
        assertEquals(listOf("Lena Hofer", "Bence Varga", "Claire Dupont"), names)
        AppHarness.click("Back")

        AppHarness.waitForText("Ship Info")
        AppHarness.click("MS Aurora")
        AppHarness.waitForText("Features")
        // These are values the ship page is expected to show from the seeded ship.
        assertTrue(AppHarness.texts().containsAll(listOf("180", "Guests", "2019", "9812345")))
    }

    /** A companion group's member is offered the group's chat, which opens its thread. */
    @Test
    fun groupMemberOpensTheGroupChat() {
        AppHarness.launchSignedIn("riley@outbound.test")
        AppHarness.openTrip()
        AppHarness.waitForText("Group Chat")
        AppHarness.click("Group Chat")
        AppHarness.waitForText("Saved us seats for dinner.")
        assertTrue("Deck 2 Crew" in AppHarness.texts())
    }

    /** A trip found after a failed load is no longer marked failed. */
    @Test
    fun aTripFoundAfterAFailedLoadClearsTheFailure() {
        AppHarness.signIn()
        val model = TripDetailViewModel()
        // The seed has no trip under this id. The test waits for failed to become true before
        // loading a real trip on the same model.
        model.load("trip-nowhere")
        AppHarness.waitUntil("the load failed") { model.state.value.failed }
        model.load("trip-danube")
        // Waiting for isLoading to be false as well as for a trip keeps the failed check from
        // running mid-load.
        AppHarness.waitUntil("the trip loaded") { model.state.value.trip != null && !model.state.value.isLoading }
        assertFalse(model.state.value.failed)
    }

    @Test
    fun tripMapLoadsThePageAndStartsMapKitWithTheToken() {
        val activity = openDanube()
        // Collects every WebView under a view, depth first.
        fun webViews(view: View): List<WebView> = when (view) {
            is WebView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Several WebViews may be on screen, so this waits for any one whose last evaluated script
        // calls initMap(.
        AppHarness.waitUntil("a map web view starting MapKit") {
            webViews(activity.window.decorView).any { shadowOf(it).lastEvaluatedJavascript?.contains("initMap(") == true }
        }
        val web = shadowOf(webViews(activity.window.decorView).first { shadowOf(it).lastEvaluatedJavascript?.contains("initMap(") == true })
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("function initMap"))
        // The backend's maps/token mints a different token on each call (new jti). This match
        // therefore relies on token() returning the token already handed to the map.
        assertTrue(web.lastEvaluatedJavascript.contains("initMap('${runBlocking { MapKitTokenProvider.token() }}'"))
    }
}
