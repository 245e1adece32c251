/*
 * Reads the trip id from the back-stack entry and shows the crew screen, whose back action pops
 * the navigation stack.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** The trip crew route: ``tripId`` comes from the nav-entry args. */
@Composable
internal fun crewRoute(navController: NavHostController, entry: NavBackStackEntry) {
    // A missing argument bundle or tripId key gives an empty string, not null.
    val tripId = entry.arguments?.getString("tripId").orEmpty()
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    TripCrewScreen(tripId = tripId, onBack = onBack)
}
