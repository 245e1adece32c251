/*
 * Click handler that asks onEdit to edit this flight, passing the kind "flight" and its id.
 */
package com.britevik.outbound.feature.tripplanning

import com.britevik.outbound.core.model.Flight

internal class FlightEditClick(
    private val onEdit: (String, String) -> Unit,
    private val flight: Flight,
) : () -> Unit {
    override fun invoke() {
        onEdit("flight", flight.id)
    }
}
