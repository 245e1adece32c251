package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.announcements.AnnouncementScreen

internal class AnnouncementDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, entry: NavBackStackEntry,
    ) {
        // A missing "announcementId" argument becomes an empty id, so the screen must handle that
        // rather than expect a non-null value.
        val id = entry.arguments?.getString("announcementId") ?: ""
        AnnouncementScreen(
            announcementId = id,
            onBack = { navController.popBackStack() },
        )
    }
}
