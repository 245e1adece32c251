/*
 * Lists a trip's places using the entry's tripId and navigates forward to a place detail route
 * when a place is opened.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.places.PlacesScreen

@Composable
internal fun placesRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val id = entry.arguments?.getString("tripId") ?: ""
    // Opening a place pushes a route such as place/42 on top of this list.
    PlacesScreen(
        tripId = id,
        onBack = { navController.popBackStack() },
        onOpenPlace = { placeId -> navController.navigate("place/$placeId") },
    )
}
