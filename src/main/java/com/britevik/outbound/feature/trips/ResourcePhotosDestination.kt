package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.photos.ResourcePhotosScreen

internal class ResourcePhotosDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, entry: NavBackStackEntry,
    ) {
        // Each argument falls back to an empty string on its own, so one can be present while the
        // other is empty.
        val type = entry.arguments?.getString("resourceType") ?: ""
        val resourceId = entry.arguments?.getString("resourceId") ?: ""
        ResourcePhotosScreen(
            resourceType = type,
            resourceId = resourceId,
            onBack = { navController.popBackStack() },
        )
    }
}
