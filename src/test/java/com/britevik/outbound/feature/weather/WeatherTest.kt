/*
 * Checks the weather feature two ways. Through the UI, a temperature pill on an under-way trip
 * opens a sheet with forecast and seas. Through WeatherViewModel alone, the trip's distance in
 * days decides between climate figures and a forecast, and an unreachable forecast address yields
 * the error text.
 */
package com.britevik.outbound.feature.weather

import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Trip
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class WeatherTest {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun pillOpensSheetWithForecastAndSeas() {
        AppHarness.launchSignedIn()
        AppHarness.openTrip()
        // The pill shows the current temperature once the forecast is in.
        AppHarness.waitUntil("a temperature on the pill") { AppHarness.texts().any { it.matches(Regex("-?\\d+°")) } }
        AppHarness.click("Weather")
        AppHarness.waitForText("Feels like")
        AppHarness.waitForText("ft seas")
        // The trip is under way: the sheet is about today's stop.
        assertTrue(AppHarness.texts().contains("Dürnstein, Austria"))
    }

    @Test
    fun farTripsGetClimateNearOnesForecastAndAnOutageTheError() {
        val today = LocalDate.now(ZoneOffset.UTC)
        // One stop 32 days out, inside the week of the 30-day trip.
        val places = listOf(Place(id = "p", name = "Mykonos", latitude = 37.4467, longitude = 25.3289, startDate = "${today.plusDays(32)}T00:00:00Z"))
        // trip(from) starts [from] days from today at UTC midnight and ends 7 days later; its id
        // carries the offset, as in t30.
        fun trip(from: Long) = Trip(id = "t$from", startDate = "${today.plusDays(from)}T00:00:00Z", endDate = "${today.plusDays(from + 7)}T00:00:00Z")
        fun load(trip: Trip): WeatherViewModel.State {
            val model = WeatherViewModel()
            model.load(trip, places)
            // Each load uses a new model and waits up to 30 seconds for either a location name or
            // an error.
            AppHarness.waitUntil("weather for ${trip.id}", 30_000) { model.state.value.locationName != null || model.state.value.error != null }
            return model.state.value
        }

        // At 30 days out the trip is UPCOMING, with climate samples and marine data.
        val far = load(trip(30))
        assertEquals(30, far.daysAway)
        assertEquals(WeatherViewModel.TripPhase.UPCOMING, far.phase)
        assertTrue(far.climate!!.sampleCount > 0)
        assertNotNull(far.marine)

        // At 10 days out there is a forecast and no climate, so the switch lies somewhere between
        // 10 and 30 days.
        val near = load(trip(10))
        assertEquals(10, near.daysAway)
        assertNull(near.climate)
        assertNotNull(near.forecast)

        val forecastUrl = System.getProperty("outbound.openmeteo.forecast.url")
        // Points the forecast at a loopback port the test expects to refuse connections. The
        // finally block restores it so later loads reach the backend again. trip(0) starts today,
        // so it takes the forecast path.
        System.setProperty("outbound.openmeteo.forecast.url", "http://127.0.0.1:9/v1/forecast")
        try {
            val down = load(trip(0))
            assertEquals("Weather unavailable right now.", down.error)
        } finally {
            System.setProperty("outbound.openmeteo.forecast.url", forecastUrl)
        }
    }
}
