/*
 * Walks from a trip's places list to one place's detail. It checks the list order, the detail text
 * and the page loaded into the map WebView. It also checks the message a place shows when the
 * backend is stopped and the place has no cached copy. webViews finds the map by walking the
 * activity's view tree.
 */
package com.britevik.outbound.feature.places

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.britevik.outbound.AppHarness
import com.britevik.outbound.stubs.BackendStandIn
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PlacesTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun placesListOpensDetailWithMapAndGuideSpots() {
        val activity = AppHarness.launchSignedIn().also { AppHarness.openTrip() }
        AppHarness.scrollTo("See All")
        AppHarness.click("See All")
        AppHarness.waitForText("Budapest, Hungary")
        val list = AppHarness.texts()
        // Each stop's index must be below the next one's. indexOf gives -1 for a text that is
        // missing.
        assertTrue(list.indexOf("Vienna") < list.indexOf("Dürnstein") && list.indexOf("Dürnstein") < list.indexOf("Budapest"))

        AppHarness.click("Dürnstein")
        AppHarness.waitForText("Blue-towered abbey church")
        AppHarness.waitForText("Worth a look")
        val detail = AppHarness.texts()
        assertTrue(detail.contains("Dürnstein, Austria"))
        assertTrue(detail.any { it.startsWith("A compact village") })
        assertTrue(detail.containsAll(listOf("Stift Dürnstein", "sight · 40 min walk", "Kuenringer castle ruin", "hike · 60 min walk")))

        // The map page is loaded for the place's pin.
        val map = webViews(activity.get().window.decorView).last()
        // Robolectric's WebView shadow records the data passed to loadDataWithBaseURL. The page is
        // expected to contain addPins.
        assertTrue(shadowOf(map).lastLoadDataWithBaseURL.data.contains("addPins"))

        // A place that can't be fetched, with no cached copy, says so instead of loading on.
        AppHarness.click("Back")
        AppHarness.waitForText("Budapest, Hungary")
        // From here on the backend is stopped, so every fetch in this test fails.
        BackendStandIn.stop()
        AppHarness.click("Budapest")
        AppHarness.waitForText("Place Unavailable")
    }

    /**
     * Recursive depth-first collection of every WebView under view.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
