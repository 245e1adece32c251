/*
 * Orders flights by departure date, earliest first.
 */
package com.britevik.outbound.feature.tripplanning

import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.core.util.parseApiDate

import java.time.Instant

internal class FlightDepartureComparator : Comparator<Flight> {
    override fun compare(a: Flight, b: Flight): Int = compareValues(
        parseApiDate(a.departureDate) ?: Instant.MAX,
        parseApiDate(b.departureDate) ?: Instant.MAX,
    )
}
