/*
 * Shows the info tiles for one trip, taking the venue from the shared detail state rather than
 * from the trip itself.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.Venue

internal class TripInfoTilesItem(
    private val trip: Trip,
    private val onOpenShip: (Venue) -> Unit,
    private val state: State<TripDetailViewModel.State>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading state.value here makes this item recompose whenever the venue in the state
        // changes.
        TripInfoTiles(
            trip = trip,
            venue = state.value.venue,
            onOpenShip = onOpenShip,
        )
    }
}
