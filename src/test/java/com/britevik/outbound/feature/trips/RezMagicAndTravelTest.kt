/*
 * Runs three Robolectric checks against the backend started once per class. The first links a
 * website account from the UI, then syncs its bookings. The second walks the Me tab's passport,
 * map and badge screens. The third checks TravelStats arithmetic over hand-built trips. The two UI
 * tests sign in and launch the app themselves after the shared @Before reset.
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.AppHarness
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.stubs.BackendStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class RezMagicAndTravelTest {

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


    @Test
    fun linkingTheWebsiteAccountSavesTheKeychainAndSyncBringsItsTrips() {
        AppHarness.signIn("riley@outbound.test")
        SharedData.markReturningGreetingShown()
        AppHarness.launch()
        // Allows 30 seconds for the link offer to appear on this first launch.
        AppHarness.waitForText("Link OUTbound Website Account", 30_000)
        AppHarness.click("Link OUTbound Website Account")
        AppHarness.type("Username", "jamie@outbound.test")
        AppHarness.type("Password", "secret")
        AppHarness.click("Sign In")
        AppHarness.waitForText("Linked.")
        // The keychain is stored under the signed-in user's id, while its principal is the other
        // seeded account's address, so the link ties the two accounts together.
        assertTrue(BackendStandIn.records("keychains").any {
            it["userId"]?.jsonPrimitive?.content == "u-riley" && it["principal"]?.jsonPrimitive?.content == "jamie@outbound.test"
        })
        // The expected count of 2 comes from the seed's bookings for the linked principal. The
        // backend's rezmagic/sync skips any trip the account already has a reservation for, so
        // those bookings are not added twice.
        assertEquals(2, runBlocking { RezMagicSync.sync(force = true) })
        assertTrue(BackendStandIn.records("reservations").any {
            it["accountId"]?.jsonPrimitive?.content == "a-riley" && it["tripId"]?.jsonPrimitive?.content == "trip-lisbon"
        })
    }

    @Test
    fun meTabOpensPassportTravelMapAndBadges() {
        AppHarness.signIn("jamie@outbound.test")
        SharedData.markReturningGreetingShown()
        AppHarness.launch()
        AppHarness.waitForText("Me")
        AppHarness.click("Me")
        AppHarness.click("Passport")
        AppHarness.waitForText("OUTbound Passport")
        AppHarness.waitForText("Voyages")
        AppHarness.click("Back")
        AppHarness.click("Travel Map")
        // Opening the layers menu and picking Standard exercises the map-style switch without
        // checking the map itself.
        AppHarness.click("Map layers")
        AppHarness.waitForText("Satellite")
        AppHarness.click("Standard")
        AppHarness.click("Back")
        AppHarness.click("Badges")
        // Waits for the loading text to disappear while the Badges title stays, rather than for
        // any particular badge.
        AppHarness.waitUntil("badges loaded") { !AppHarness.texts().contains("Loading your badges…") && AppHarness.texts().contains("Badges") }
    }

    /**
     * Builds a Place through the app's JSON decoder, with id and name both set to [name]. [day]
     * must be 1 to 9, because it is pasted after "2025-06-0".
     */
    private fun place(name: String, lat: Double, lon: Double, day: Int) = ApiClient.json.decodeFromString(
        Place.serializer(), """{"_id":"$name","name":"$name","latitude":$lat,"longitude":$lon,"startDate":"2025-06-0${day}T10:00:00Z"}""",
    )

    @Test
    fun travelStatsSumsDaysLegsAndDistinctPorts() {
        // The trips carry plain dates, while the places' start dates carry a time of day.
        val cruise = ApiClient.json.decodeFromString(Trip.serializer(), """{"_id":"t1","name":"Cruise","startDate":"2025-06-01","endDate":"2025-06-03"}""")
        val weekend = ApiClient.json.decodeFromString(Trip.serializer(), """{"_id":"t2","name":"Weekend","startDate":"2024-01-10","endDate":"2024-01-10"}""")
        // Visited out of order: legs follow start dates (Vienna, Bratislava, Budapest).
        val stats = TravelStats.from(listOf(
            MappedTrip(cruise, listOf(place("Budapest", 47.50, 19.04, 3), place("Vienna", 48.21, 16.37, 1), place("Bratislava", 48.15, 17.11, 2))),
            MappedTrip(weekend, listOf(place("vienna ", 48.21, 16.37, 1), place("Sydney", -33.87, 151.21, 2))),
        ))
        assertEquals(2, stats.tripCount)
        // Days count both ends. The cruise from 1 to 3 June gives 3 and the one-day weekend gives
        // 1, so 4 in all.
        assertEquals(4, stats.travelDays)
        // "vienna " matches Vienna despite its case and trailing space, leaving four cities:
        // Vienna, Bratislava, Budapest, Sydney. Port days count every place, 3 + 2 = 5.
        assertEquals(4, stats.cityCount)
        assertEquals(5, stats.portDays)
        assertEquals(listOf(2024 to 1, 2025 to 1), stats.tripsByYear)
        // The longest leg is the weekend's hop from Vienna to Sydney, and Sydney's negative
        // latitude makes it the one southern stop.
        assertEquals("Sydney", stats.longestLeg?.to?.name)
        assertEquals(1, stats.hemisphereSouth)
        // The expected 2025 miles are the cruise's two legs taken in start-date order, compared
        // within 0.001. The weekend's miles belong to 2024.
        val cruiseMiles = TravelStats.greatCircleMiles(NamedPoint("Vienna", 48.21, 16.37), NamedPoint("Bratislava", 48.15, 17.11)) +
            TravelStats.greatCircleMiles(NamedPoint("Bratislava", 48.15, 17.11), NamedPoint("Budapest", 47.50, 19.04))
        assertEquals(cruiseMiles, stats.milesByYear.single { it.first == 2025 }.second, 0.001)
    }
}
