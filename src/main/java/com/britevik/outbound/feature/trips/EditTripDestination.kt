/*
 * Shows the trip editor for a back stack entry, passing the tripId argument (or an empty string if
 * it is absent) and popping back on exit.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
internal fun editTripRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val id = entry.arguments?.getString("tripId") ?: ""
    EditTripScreen(
        tripId = id,
        onBack = { navController.popBackStack() },
    )
}
