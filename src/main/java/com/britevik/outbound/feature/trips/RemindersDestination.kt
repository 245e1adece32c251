package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.reminders.RemindersScreen

internal class RemindersDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, entry: NavBackStackEntry,
    ) {
        // Reads the trip id from "tripId", falling back to an empty string, so RemindersScreen
        // never receives null.
        val id = entry.arguments?.getString("tripId") ?: ""
        RemindersScreen(
            tripId = id,
            onBack = { navController.popBackStack() },
        )
    }
}
