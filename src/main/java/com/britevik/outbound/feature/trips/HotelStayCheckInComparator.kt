package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.core.util.parseApiDate
import java.time.Instant

/** Earliest-first ordering for stays by `checkInDate`; a missing date sorts last (so dated stays lead). */
internal object HotelStayCheckInComparator : Comparator<HotelStay> {
    override fun compare(a: HotelStay, b: HotelStay): Int {
        // Null from parseApiDate maps to Instant.MAX, so undated stays tie with each other and
        // trail every dated stay.
        val da: Instant = parseApiDate(a.checkInDate) ?: Instant.MAX
        val db: Instant = parseApiDate(b.checkInDate) ?: Instant.MAX
        return compareValues(da, db)
    }
}
