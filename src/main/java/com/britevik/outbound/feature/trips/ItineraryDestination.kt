package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.itineraries.ItineraryScreen

/** Destination content for an itinerary; the id comes from the "itineraryId" route argument. */
internal class ItineraryDestination(
    navController: NavHostController
) {
    /**
     * A missing "itineraryId" argument yields an empty string, not null. Photo routes here use the
     * "itinerary" segment, which keeps them apart from the trip photo route.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val itineraryId = entry.arguments?.getString("itineraryId").orEmpty()
        ItineraryScreen(
            itineraryId = itineraryId,
            onBack = { navController.popBackStack() },
            onPhotos = { navController.navigate("photos/itinerary/$it") },
        )
    }
}
