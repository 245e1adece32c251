package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.friends.TripDirectoryScreen

/**
 * Route content for a trip's passenger directory; the trip id comes from the "tripId" route
 * argument. A missing "tripId" yields an empty id rather than null. Choosing a passenger pushes
 * "passenger/{id}", which must match a registered route; back pops this entry.
 */
@Composable
internal fun passengersRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val tripId = entry.arguments?.getString("tripId").orEmpty()
    TripDirectoryScreen(
        tripId = tripId,
        onBack = { navController.popBackStack() },
        onPassenger = { navController.navigate("passenger/$it") },
    )
}
