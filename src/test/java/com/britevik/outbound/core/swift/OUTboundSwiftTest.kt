package com.britevik.outbound.core.swift

import android.app.Application
import com.britevik.outbound.feature.profile.labelsFor
import com.britevik.outbound.feature.profile.profileOptions
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shared core, loaded through JNI (the replacement built from stubs/native), answers from the model JSON. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OUTboundSwiftTest {

    @Before
    fun englishDates() {
        Locale.setDefault(Locale.US)
    }

    @Test
    fun coreIsLoaded() {
        assertTrue(OUTboundSwift.isAvailable)
        assertTrue(OUTboundSwift.version().startsWith("OUTboundLib "))
    }

    @Test
    fun tripDates() {
        val trip = """{"_id":"t1","startDate":"2025-03-04T12:00:00.000Z","endDate":"2025-03-11T12:00:00.000Z","durationDays":8,"durationNights":7}"""
        assertEquals("Mar 4 – 11, 2025", OUTboundSwift.tripDateRange(trip))
        assertEquals("Mar 11, 2025", OUTboundSwift.tripEndDate(trip))
        assertEquals("8 days / 7 nights", OUTboundSwift.tripDuration(trip))
        val start = LocalDate.now(ZoneOffset.UTC).plusDays(5)
        assertEquals(5, OUTboundSwift.tripDaysAway("""{"startDate":"${start}T12:00:00Z"}"""))
    }

    @Test
    fun flightAndHotelStay() {
        val flight = """{"airline":"Delta","flightNumber":"123","departureAirportCode":"LAX","arrivalAirportCode":"JFK","departureDate":"2025-03-04T15:30:00Z"}"""
        assertEquals("Delta 123", OUTboundSwift.flightDisplayName(flight))
        assertEquals("LAX → JFK", OUTboundSwift.flightRoute(flight))
        assertEquals("Mar 4, 2025, 3:30 PM", OUTboundSwift.flightDepartureDateTime(flight))
        val stay = """{"checkInDate":"2025-03-28T12:00:00Z","checkOutDate":"2025-04-01T12:00:00Z"}"""
        assertEquals("Mar 28 – Apr 1, 2025", OUTboundSwift.hotelStayDateRange(stay))
        assertEquals("4 nights", OUTboundSwift.hotelStayNights(stay))
    }

    @Test
    fun itineraryInItsZone() {
        val item = """{"startDate":"2025-03-04T14:00:00Z","endDate":"2025-03-04T16:30:00Z","timezone":"America/New_York"}"""
        assertEquals("9:00 AM – 11:30 AM", OUTboundSwift.itineraryTimeRange(item))
        assertEquals("Tuesday, March 4, 2025", OUTboundSwift.itineraryStartDateLong(item))
        val end = Instant.parse("2025-03-04T16:30:00Z").toEpochMilli()
        assertFalse(OUTboundSwift.itineraryIsCompleted(item, end - 1))
        assertTrue(OUTboundSwift.itineraryIsCompleted(item, end))
    }

    @Test
    fun profileAttributeOptionsAndLabels() {
        val options = profileOptions("locationSharingScope")
        assertEquals(listOf("off", "travelCompanions", "connections", "everyone"), options.map { it.id })
        assertEquals("Nobody sees your location", options.first().description)
        assertEquals("he/him, they/them, unlisted", labelsFor("pronouns", listOf("heHim", "theyThem", "unlisted")))
    }

    @Test
    fun remainingDateCalls() {
        assertEquals("Mar 4, 2025", OUTboundSwift.tripStartDate("""{"startDate":"2025-03-04T12:00:00Z"}"""))
        val flight = """{"departureDate":"2025-03-04T22:15:00Z","arrivalDate":"2025-03-05T10:50:00Z"}"""
        assertEquals("Mar 5, 2025, 10:50 AM", OUTboundSwift.flightArrivalDateTime(flight))
        assertEquals("Mar 4 – 5, 2025", OUTboundSwift.flightDateRange(flight))

        val late = """{"startDate":"2025-03-05T02:00:00Z","endDate":"2025-03-05T06:00:00Z","timezone":"America/New_York"}"""
        assertEquals("Tue, Mar 4, 9:00 PM – Wed, Mar 5, 1:00 AM", OUTboundSwift.itineraryDateAndTimeRange(late))
        assertEquals("Tue, Mar 4", OUTboundSwift.itineraryStartDate(late))
        assertEquals("9:00 PM", OUTboundSwift.itineraryStartShortTime(late))
        assertEquals("1:00 AM", OUTboundSwift.itineraryEndShortTime(late))
        val allDay = """{"startDate":"2025-03-04T00:00:00Z","endDate":"2025-03-04T00:00:00Z","allDay":true}"""
        assertEquals("Tue, Mar 4 · All day", OUTboundSwift.itineraryDateAndTimeRange(allDay))
        assertEquals("", OUTboundSwift.itineraryStartShortTime(allDay))

        val activity = """{"startDate":"2025-03-04T09:00:00Z","endDate":"2025-03-04T11:30:00Z"}"""
        assertEquals("9:00 AM – 11:30 AM", OUTboundSwift.userActivityTimeRange(activity))
        assertEquals("Mar 4, 2025, 9:00 AM", OUTboundSwift.userActivityStartDateTime(activity))
        assertEquals("Mar 4, 2025, 9:00 AM", OUTboundSwift.reminderDate("""{"date":"2025-03-04T09:00:00Z"}"""))
        assertEquals("Mar 4, 2025", OUTboundSwift.announcementDate("""{"startDate":"2025-03-04T09:00:00Z","allDay":true}"""))
    }
}
