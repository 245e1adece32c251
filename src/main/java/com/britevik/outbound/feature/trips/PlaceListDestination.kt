package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.places.PlacesScreen

internal class PlaceListDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, entry: NavBackStackEntry,
    ) {
        val id = entry.arguments?.getString("tripId") ?: ""
        PlacesScreen(
            tripId = id,
            onBack = { navController.popBackStack() },
            onPlaceClick = { placeId -> navController.navigate("place/$placeId") },
        )
    }
}
