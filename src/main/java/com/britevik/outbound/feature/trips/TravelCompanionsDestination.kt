package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.friends.TravelCompanionsScreen

/**
 * Route content for a trip's travel companions; the trip id comes from the "tripId" route argument.
 * A missing "tripId" becomes an empty string. The conversation route uses the same pattern as
 * the one from trip detail, so both reach one destination.
 */
@Composable
internal fun companionsRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val tripId = entry.arguments?.getString("tripId").orEmpty()
    TravelCompanionsScreen(
        tripId = tripId,
        onBack = { navController.popBackStack() },
        onConversation = { navController.navigate("conversation/$it") },
    )
}
