/*
 * A content-type function that returns null for every hotel stay given.
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.HotelStay

internal object NoHotelStayContentType: Function1<HotelStay, Nothing?> {
    override fun invoke(stay: HotelStay): Nothing? = null
}
