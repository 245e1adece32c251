package com.britevik.outbound.feature.trips

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.maps.MapKitTokenProvider
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Ignore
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
        AppHarness.signIn("jamie@outbound.test")
        SharedData.markReturningGreetingShown()
        val activity = AppHarness.launch().get()
        AppHarness.waitForText("Blue Danube Pride Cruise", 30_000)
        AppHarness.click("Blue Danube Pride Cruise")
        AppHarness.waitForText("Trip Actions")
        return activity
    }

    @Test
    @Ignore("Blocked: a tab or screen opened after the first one stays blank under Robolectric (see the tabs issue)")
    fun tripDetailShowsItsSections() {
        openDanube()
        listOf("MS Aurora", "Your Hotel Stays", "Your Flights", "Do Not Miss", "Photos").forEach { AppHarness.waitForText(it) }
        assertTrue(AppHarness.texts().containsAll(listOf("Find Crew", "Find Voyagers", "Reminders")))
    }

    @Test
    @Ignore("Blocked: a tab or screen opened after the first one stays blank under Robolectric (see the tabs issue)")
    fun crewListsInCrewOrder() {
        openDanube()
        AppHarness.click("Find Crew")
        AppHarness.waitForText("Claire Dupont")
        val names = AppHarness.texts().filter { it in setOf("Lena Hofer", "Bence Varga", "Claire Dupont", "Nikos Papadakis") }
        assertEquals(listOf("Lena Hofer", "Bence Varga", "Claire Dupont"), names)
    }

    @Test
    @Ignore("Blocked: a tab or screen opened after the first one stays blank under Robolectric (see the tabs issue)")
    fun shipDetailShowsTheVenue() {
        openDanube()
        AppHarness.waitForText("MS Aurora")
        AppHarness.click("MS Aurora")
        AppHarness.waitForText("Features")
        assertTrue(AppHarness.texts().containsAll(listOf("180", "Guests", "2019", "9812345")))
    }

    @Test
    @Ignore("Blocked: a tab or screen opened after the first one stays blank under Robolectric (see the tabs issue)")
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
    }

    @Test
    @Ignore("Blocked: a tab or screen opened after the first one stays blank under Robolectric (see the tabs issue)")
    fun tripMapLoadsThePageAndStartsMapKitWithTheToken() {
        val activity = openDanube()
        fun webViews(view: View): List<WebView> = when (view) {
            is WebView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
            else -> emptyList()
        }
        AppHarness.waitUntil("a map web view starting MapKit") {
            webViews(activity.window.decorView).any { shadowOf(it).lastEvaluatedJavascript?.contains("initMap(") == true }
        }
        val web = shadowOf(webViews(activity.window.decorView).first { shadowOf(it).lastEvaluatedJavascript?.contains("initMap(") == true })
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("function initMap"))
        assertTrue(web.lastEvaluatedJavascript.contains("initMap('${runBlocking { MapKitTokenProvider.token() }}'"))
    }
}
