/*
 * Shows photos for a resource identified by two entry arguments, a type and an id, and pops the
 * back stack when the user goes back.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.photos.ResourcePhotosScreen

@Composable
internal fun photosRoute(navController: NavHostController, entry: NavBackStackEntry) {
    // Either argument may be missing, and each one then becomes empty on its own.
    val type = entry.arguments?.getString("resourceType") ?: ""
    val resourceId = entry.arguments?.getString("resourceId") ?: ""
    ResourcePhotosScreen(
        resourceType = type,
        resourceId = resourceId,
        onBack = { navController.popBackStack() },
    )
}
