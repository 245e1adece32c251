/*
 * Shows one place's details for a back stack entry, passing its placeId argument (empty if
 * missing) and popping back when the screen exits.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.places.PlaceDetailScreen

@Composable
internal fun placeRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val id = entry.arguments?.getString("placeId") ?: ""
    PlaceDetailScreen(
        placeId = id,
        onBack = { navController.popBackStack() },
    )
}
