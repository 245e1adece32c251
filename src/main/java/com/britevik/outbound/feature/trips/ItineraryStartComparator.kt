package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.util.parseApiDate
import java.time.Instant

/** Earliest-first ordering for itineraries by `startDate`; a missing date sorts last so dated rows lead. */
internal object ItineraryStartComparator : Comparator<Itinerary> {
    override fun compare(a: Itinerary, b: Itinerary): Int {
        // Two undated itineraries compare equal, so a stable sort keeps their incoming order among
        // themselves.
        val da: Instant = parseApiDate(a.startDate) ?: Instant.MAX
        val db: Instant = parseApiDate(b.startDate) ?: Instant.MAX
        return compareValues(da, db)
    }
}
