package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.swift.OUTboundSwift

/**
 * Compose-facing wrappers around the [OUTboundSwift] formatting functions.
 * Each model is serialized to JSON and handed to the Swift library, which
 * returns the formatted date / duration / time-range value. The
 * `@Composable` versions memoize the result via `remember`, keyed on the
 * fields that affect the output.
 */
@Composable
fun rememberTripDateRange(trip: Trip): String = remember(trip.id, trip.startDate, trip.endDate) {
    // The block reruns only when a listed key changes; edits to other trip fields keep the earlier
    // string.
    OUTboundSwift.tripDateRange(trip.toJson())
}

@Composable
fun rememberTripDuration(trip: Trip): String = remember(trip.id, trip.durationDays, trip.durationNights) {
    OUTboundSwift.tripDuration(trip.toJson())
}

/**
 * Keyed on id and startDate only, so the count is computed once per start date while this stays
 * composed.
 */
@Composable
fun rememberTripDaysAway(trip: Trip): Int = remember(trip.id, trip.startDate) {
    OUTboundSwift.tripDaysAway(trip.toJson())
}

@Composable
fun rememberItineraryTimeRange(item: Itinerary): String =
    remember(item.id, item.startDate, item.endDate, item.allDay, item.timezone) {
        OUTboundSwift.itineraryTimeRange(item.toJson())
    }

@Composable
fun rememberItineraryDateAndTimeRange(item: Itinerary): String =
    remember(item.id, item.startDate, item.endDate, item.allDay, item.timezone) {
        OUTboundSwift.itineraryDateAndTimeRange(item.toJson())
    }

/**
 * The header reads only the start date and zone, so endDate and allDay are not keys.
 */
@Composable
fun rememberItineraryDayHeader(item: Itinerary): String =
    remember(item.id, item.startDate, item.timezone) {
        OUTboundSwift.itineraryStartDateLong(item.toJson())
    }

/** Not memoized; evaluated on every call. */
fun itineraryIsCompleted(item: Itinerary, nowMillis: Long): Boolean =
    OUTboundSwift.itineraryIsCompleted(item.toJson(), nowMillis)

/**
 * Shares the ApiClient.json configuration; changing its settings changes the JSON every Swift
 * formatter receives.
 */
fun Trip.toJson(): String =
    ApiClient.json.encodeToString(Trip.serializer(), this)

fun Itinerary.toJson(): String =
    ApiClient.json.encodeToString(Itinerary.serializer(), this)
