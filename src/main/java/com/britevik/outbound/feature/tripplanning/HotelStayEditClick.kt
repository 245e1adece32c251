/*
 * Click handler that passes the kind "hotel" and the stay's id to onEdit when invoked.
 */
package com.britevik.outbound.feature.tripplanning

import com.britevik.outbound.core.model.HotelStay

internal class HotelStayEditClick(
    private val onEdit: (String, String) -> Unit,
    private val stay: HotelStay,
) : () -> Unit {
    override fun invoke() {
        onEdit("hotel", stay.id)
    }
}
