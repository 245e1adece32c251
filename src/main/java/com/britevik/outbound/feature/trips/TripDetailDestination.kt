package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** Destination content for a trip's detail screen; the trip id comes from the "tripId" route argument. */
internal class TripDetailDestination(
    navController: NavHostController
) {
    /**
     * A missing "tripId" argument becomes an empty string rather than null. Each route string must
     * match a registered pattern. The ship route adds this screen's tripId as a query argument,
     * not an id from the callback.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val tripId = entry.arguments?.getString("tripId").orEmpty()
        TripDetailScreen(
            id = tripId,
            onBack = { navController.popBackStack() },
            onItinerary = { navController.navigate("itinerary/${it.id}") },
            onPassengers = { navController.navigate("passengers/$it") },
            onCompanions = { navController.navigate("companions/$it") },
            onCrew = { navController.navigate("crew/$it") },
            onTripPlan = { navController.navigate("tripPlan/$it") },
            onShip = { venue -> navController.navigate("ship/${venue.id}?tripId=$tripId") },
            onPhotos = { navController.navigate("photos/trip/$it") },
            onConversation = { navController.navigate("conversation/$it") },
            onEditTrip = { navController.navigate("editTrip/$it") },
        )
    }
}
