/*
 * Shows the announcement screen for a back stack entry and returns to the previous destination
 * when the screen asks to go back.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.announcements.AnnouncementScreen

@Composable
internal fun announcementRoute(navController: NavHostController, entry: NavBackStackEntry) {
    // A missing argument becomes an empty id.
    val id = entry.arguments?.getString("announcementId") ?: ""
    AnnouncementScreen(
        announcementId = id,
        onBack = { navController.popBackStack() },
    )
}
