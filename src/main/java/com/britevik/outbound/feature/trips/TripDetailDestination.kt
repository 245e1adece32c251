package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Route content for a trip's detail screen; the trip id comes from the "tripId" route argument.
 * A missing "tripId" argument becomes an empty string rather than null. Each route string must
 * match a registered pattern. The ship route adds this screen's tripId as a query argument, not an
 * id from the callback.
 */
@Composable
internal fun tripRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val tripId = entry.arguments?.getString("tripId").orEmpty()
    TripDetailScreen(
        tripId = tripId,
        onBack = { navController.popBackStack() },
        onOpenItinerary = { navController.navigate("itinerary/${it.id}") },
        onOpenPassengers = { navController.navigate("passengers/$it") },
        onOpenCompanions = { navController.navigate("companions/$it") },
        onOpenCrew = { navController.navigate("crew/$it") },
        onOpenTripPlan = { navController.navigate("tripPlan/$it") },
        onOpenShip = { venue -> navController.navigate("ship/${venue.id}?tripId=$tripId") },
        onOpenPhotos = { navController.navigate("photos/trip/$it") },
        onOpenConversation = { navController.navigate("conversation/$it") },
        onEditTrip = { navController.navigate("editTrip/$it") },
        onOpenPlaces = { navController.navigate("places/$it") },
        onOpenReminders = { navController.navigate("reminders/$it") },
        onOpenAnnouncement = { navController.navigate("announcement/$it?tripId=$tripId") },
    )
}
