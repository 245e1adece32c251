/*
 * Shows the venue section for one trip with a venue fixed at construction, unlike
 * TripInfoTilesItem, which reads its venue from state; onOpenShip is passed through unchanged.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.Venue

internal class TripVenueItem(
    private val trip: Trip,
    private val venue: Venue,
    private val onOpenShip: (Venue) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TripVenueSection(
            trip = trip,
            venue = venue,
            onOpenShip = onOpenShip,
        )
    }
}
