/*
 * Shows the reminders for the trip named by the entry's tripId argument, using an empty id if it
 * is missing, and pops back on exit.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.reminders.RemindersScreen

@Composable
internal fun remindersRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val id = entry.arguments?.getString("tripId") ?: ""
    RemindersScreen(
        tripId = id,
        onBack = { navController.popBackStack() },
    )
}
