package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.itineraries.ItineraryScreen

/**
 * Route content for an itinerary; the id comes from the "itineraryId" route argument.
 * A missing "itineraryId" argument yields an empty string, not null. Photo routes here use the
 * "itinerary" segment, which keeps them apart from the trip photo route.
 */
@Composable
internal fun itineraryRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val itineraryId = entry.arguments?.getString("itineraryId").orEmpty()
    ItineraryScreen(
        itineraryId = itineraryId,
        onBack = { navController.popBackStack() },
        onPhotos = { navController.navigate("photos/itinerary/$it") },
    )
}
