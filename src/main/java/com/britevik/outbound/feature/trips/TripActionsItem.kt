/*
 * Renders the actions block for one trip by handing the trip id and five navigation callbacks,
 * unchanged, to TripActions, along with two chat flags taken from the shared detail state.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.britevik.outbound.core.model.Trip

internal class TripActionsItem(
    private val trip: Trip,
    private val onOpenTripPlan: (String) -> Unit,
    private val onOpenPassengers: (String) -> Unit,
    private val onOpenCompanions: (String) -> Unit,
    private val onOpenCrew: (String) -> Unit,
    private val onOpenConversation: (String) -> Unit,
    private val state: State<TripDetailViewModel.State>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // state.value is read during composition, so a change to hasReservation or
        // hasCompanionGroup recomposes this item; note that hasReservation feeds hasTripChat and
        // hasCompanionGroup feeds hasGroupChat.
        TripActions(
            tripId = trip.id,
            hasTripChat = state.value.hasReservation,
            hasGroupChat = state.value.hasCompanionGroup,
            onOpenTripPlan = onOpenTripPlan,
            onOpenPassengers = onOpenPassengers,
            onOpenCompanions = onOpenCompanions,
            onOpenCrew = onOpenCrew,
            onOpenConversation = onOpenConversation,
        )
    }
}
