/*
 * Orders hotel stays by check-in date, earliest first.
 */
package com.britevik.outbound.feature.tripplanning

import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.core.util.parseApiDate

import java.time.Instant

internal class HotelStayCheckInComparator : Comparator<HotelStay> {
    override fun compare(a: HotelStay, b: HotelStay): Int = compareValues(
        parseApiDate(a.checkInDate) ?: Instant.MAX,
        parseApiDate(b.checkInDate) ?: Instant.MAX,
    )
}
