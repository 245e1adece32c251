/*
 * Shows the map section for one trip; places are read from the detail state during composition, so
 * the map recomposes when they change.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.britevik.outbound.core.model.Trip

internal class TripMapItem(
    private val trip: Trip,
    private val state: State<TripDetailViewModel.State>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TripMapSection(
            trip = trip,
            places = state.value.places,
        )
    }
}
