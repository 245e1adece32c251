package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.core.util.parseApiDate
import java.time.Instant

/** Earliest-first ordering for flights by `departureDate`; a missing date sorts last so dated rows lead. */
internal object FlightDepartureComparator : Comparator<Flight> {
    override fun compare(a: Flight, b: Flight): Int {
        // Undated flights all map to Instant.MAX and compare equal, keeping their relative order
        // under a stable sort.
        val da: Instant = parseApiDate(a.departureDate) ?: Instant.MAX
        val db: Instant = parseApiDate(b.departureDate) ?: Instant.MAX
        return compareValues(da, db)
    }
}
