/*
 * Shows the overview section for one trip; it depends only on the trip, with no state and no
 * callbacks.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.britevik.outbound.core.model.Trip

internal class TripOverviewItem(
    private val trip: Trip,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TripOverviewSection(trip = trip)
    }
}
