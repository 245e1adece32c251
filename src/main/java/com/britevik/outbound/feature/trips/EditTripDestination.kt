package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class EditTripDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, entry: NavBackStackEntry,
    ) {
        // Reads the "tripId" route argument; when absent, the screen receives an empty id rather
        // than null.
        val id = entry.arguments?.getString("tripId") ?: ""
        EditTripScreen(
            tripId = id,
            onBack = { navController.popBackStack() },
        )
    }
}
