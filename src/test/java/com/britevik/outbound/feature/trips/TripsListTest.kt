/*
 * Checks the trips home screen for a guest and for a booked traveller, and checks
 * ContentViewModel.categorize on its own. The UI tests read ContentViewModel's state only to
 * enrich their wait messages. The categorize test builds trips relative to today in UTC, so its
 * buckets come out the same on any date.
 */
package com.britevik.outbound.feature.trips

import androidx.lifecycle.ViewModelProvider
import com.britevik.outbound.AppHarness
import com.britevik.outbound.MainActivity
import com.britevik.outbound.app.ContentViewModel
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.AuthenticationState
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Reservation
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.ui.components.Prefs
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TripsListTest {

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


    /**
     * Reads ContentViewModel from the activity's ViewModel store, so the reported state is that
     * activity's.
     */
    private fun state(activity: MainActivity) = ViewModelProvider(activity)[ContentViewModel::class.java].state.value

    @Test
    fun guestSeesBookableTripsAndTheProfileIconAsksToSignIn() {
        Prefs.shared.onboardingComplete = true
        val activity = AppHarness.launch().get()
        AppHarness.waitUntil("guest") { SharedData.authenticationState.value == AuthenticationState.GUEST }
        // The message is a string template evaluated once, when waitUntil is called. It therefore
        // shows the state and texts from before the wait, not those at timeout.
        AppHarness.waitUntil("bookable trips; state ${state(activity).let { listOf(it.didFetchTrips, it.errorMessage, it.allTrips.size, it.futureTrips.size, it.reservations.size) }}, texts ${AppHarness.texts()}", 30_000) {
            AppHarness.texts().contains("Make a Reservation")
        }
        assertTrue(AppHarness.texts().containsAll(listOf("Aegean Island Hop", "Lisbon Long Weekend")))
        // As a guest, Profile leads to sign-in by emailed code rather than to a profile.
        AppHarness.click("Profile")
        AppHarness.waitForText("Email me a code")
    }

    @Test
    fun bookedTravellerSeesCurrentNextAndBookableSections() {
        AppHarness.signIn("jamie@outbound.test")
        SharedData.markReturningGreetingShown()
        val activity = AppHarness.launch().get()
        AppHarness.waitUntil("sections; activity ${activity.lifecycle.currentState}; state ${state(activity).let { listOf(it.didFetchTrips, it.errorMessage, it.allTrips.size, it.futureTrips.size, it.reservations.size) }}, texts ${AppHarness.texts()}", 30_000) {
            AppHarness.texts().contains("My Next Trip")
        }
        val texts = AppHarness.texts()
        // Passing texts.toString() as the message prints the whole screen if any title is missing.
        assertTrue(texts.toString(), texts.containsAll(listOf("My Current Trip", "Blue Danube Pride Cruise", "My Next Trip", "Aegean Island Hop", "Make a Reservation", "Lisbon Long Weekend")))
        // Booked trips are not offered for booking again; an unbooked past trip is not listed.
        assertTrue(texts.drop(texts.indexOf("Make a Reservation")).none { it == "Aegean Island Hop" })
        assertTrue(texts.none { it == "Patagonia Glacier Trek" })
    }

    /**
     * Today plus [offset] days in UTC as yyyy-MM-dd; for example, day(-1) is yesterday.
     */
    private fun day(offset: Long) = LocalDate.now(ZoneOffset.UTC).plusDays(offset).toString()

    /**
     * Leaves out startDate or endDate when its offset is null, so trip("u", null, null) decodes
     * from {"_id":"u"} with no dates at all.
     */
    private fun trip(id: String, start: Long?, end: Long?) = ApiClient.json.decodeFromString(
        Trip.serializer(),
        """{"_id":"$id"${start?.let { ",\"startDate\":\"${day(it)}\"" } ?: ""}${end?.let { ",\"endDate\":\"${day(it)}\"" } ?: ""}}""",
    )

    @Test
    fun categorizeBucketsByInclusiveDaysAndBookings() {
        val trips = listOf(
            trip("ends-today", -3, 0), trip("starts-today", 0, 4), trip("ended", -9, -1), trip("booked-ended", -20, -10),
            trip("soon", 1, 3), trip("later-booked", 30, 33), trip("sooner-booked", 5, 8), trip("end-only-past", null, -1),
            trip("start-only-today", 0, null), trip("undated", null, null),
        )
        // Reservations tie to trips by tripId alone; no other field is set.
        val reservations = listOf("booked-ended", "later-booked", "sooner-booked", "starts-today").map {
            ApiClient.json.decodeFromString(Reservation.serializer(), """{"_id":"r-$it","tripId":"$it"}""")
        }
        val b = ContentViewModel.categorize(trips, reservations)
        // Days are inclusive: ends-today (-3 to 0) and starts-today (0 to 4) are both current. The
        // current list keeps the booked starts-today, which also appears in myCurrent.
        assertEquals(listOf("ends-today", "starts-today"), b.current.map { it.id })
        assertEquals(listOf("starts-today"), b.myCurrent.map { it.id })
        // sortedBy { it != "ended" } puts "ended" first, since false sorts before true, so the
        // order categorize gives past is not checked. end-only-past, which has only an end date,
        // still counts as past.
        assertEquals(listOf("ended", "end-only-past"), b.past.map { it.id }.sortedBy { it != "ended" })
        // The booked trips booked-ended, later-booked and sooner-booked leave past and future for
        // myPast and myFuture.
        assertEquals(listOf("booked-ended"), b.myPast.map { it.id })
        assertEquals(listOf("soon"), b.future.map { it.id })
        // myFuture runs by start date: sooner-booked (day 5) comes before later-booked (day 30),
        // the reverse of input order.
        assertEquals(listOf("sooner-booked", "later-booked"), b.myFuture.map { it.id })
        // A trip starting today with no end, and a trip with no dates, land in none of these
        // lists.
        assertNull((b.past + b.future + b.current + b.myPast + b.myFuture).firstOrNull { it.id == "start-only-today" || it.id == "undated" })
    }
}
