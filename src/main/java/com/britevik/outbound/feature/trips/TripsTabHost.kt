/*
 * Builds the Trips tab's navigation graph on the given NavHostController, starting at the trips
 * list, and maps each string route pattern to a screen. Each destination reads its arguments from
 * the back-stack entry, either inline or through a route helper that also receives the controller.
 * Screens move forward by navigating to another route string and go back by popping the stack.
 * Only the list screen gets the shared ContentViewModel. Route strings built elsewhere must match
 * these patterns to reach a destination.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.britevik.outbound.app.ContentViewModel
import com.britevik.outbound.core.api.OfflineBadge
import com.britevik.outbound.feature.tripplanning.FlightEditorScreen
import com.britevik.outbound.feature.tripplanning.HotelStayEditorScreen
import com.britevik.outbound.feature.tripplanning.UserActivityEditorScreen

/**
 * Host for the Trips tab's internal navigation graph. Houses the trips list plus the trip detail,
 * planning, chat and place destinations.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripsTabHost(navController: NavHostController, viewModel: ContentViewModel) {
    // Because the start destination is "trips", the list is the bottom entry of this graph's back
    // stack, and popping from any other route eventually returns to it.
    NavHost(navController = navController, startDestination = "trips") {
        composable("trips") {
            // The inner padding from the Scaffold is passed to the list, so its content sits below
            // the large top app bar with its offline badge.
            Scaffold(topBar = { LargeTopAppBar(title = { Text("Trips") }, actions = { OfflineBadge() }) }) { innerPadding ->
                TripsScreen(
                    viewModel = viewModel,
                    onOpenTrip = { navController.navigate("trip/$it") },
                    onLinkAccounts = { navController.navigate("linkAccounts") },
                    modifier = Modifier.fillMaxSize().padding(innerPadding),
                )
            }
        }
        // This is the only route that declares its argument type. StringType is also the default
        // for undeclared path arguments, so "trip/42" gives the string "42" here just as the other
        // routes would.
        composable(
            "trip/{tripId}",
            arguments = listOf(navArgument("tripId") { type = NavType.StringType }),
        ) { tripRoute(navController, it) }
        composable("itinerary/{itineraryId}") { itineraryRoute(navController, it) }
        composable("passengers/{tripId}") { passengersRoute(navController, it) }
        composable("passenger/{profileId}") { passengerRoute(navController, it) }
        composable("companions/{tripId}") { companionsRoute(navController, it) }
        composable("crew/{tripId}") { crewRoute(navController, it) }

        // The user-owned trip plan + the planning editor. The editor switches on `kind`
        // (flight | hotel | otherwise user activity) and adds new (null) vs edits (non-null)
        // by presence of the `id` arg. Back is just popBackStack().
        composable("tripPlan/{tripId}") { tripPlanRoute(navController, it) }
        composable("planEditor/{tripId}/{kind}?id={id}") { e ->
            val tripId = e.arguments?.getString("tripId").orEmpty()
            // A missing kind becomes "" and, like an unknown kind such as "car", falls through to
            // the user activity editor.
            val kind = e.arguments?.getString("kind").orEmpty()
            // takeIf maps a blank query value, as in "?id=" or "?id=  ", to null. The editor then
            // treats the request as adding a new item, the same as when the id argument is absent.
            val id = e.arguments?.getString("id")?.takeIf { it.isNotBlank() }
            // All three editors share this one callback, and each calls it when it finishes.
            val onBack: () -> Unit = { navController.popBackStack() }
            when (kind) {
                "flight" -> FlightEditorScreen(tripId = tripId, flightId = id, onDone = onBack)
                "hotel" -> HotelStayEditorScreen(tripId = tripId, stayId = id, onDone = onBack)
                else -> UserActivityEditorScreen(tripId = tripId, activityId = id, onDone = onBack)
            }
        }

        // Ship is a `tripId`-optional detail route. Back pops to whatever pushed it.
        composable("ship/{venueId}?tripId={tripId}") { e ->
            val venueId = e.arguments?.getString("venueId").orEmpty()
            // When the optional tripId query is absent, orEmpty passes an empty string rather than
            // null to ShipDetailScreen.
            val tripId = e.arguments?.getString("tripId").orEmpty()
            ShipDetailScreen(
                venueId = venueId,
                tripId = tripId,
                onBack = { navController.popBackStack() },
            )
        }

        // Own-trip metadata editor.
        composable("editTrip/{tripId}") { editTripRoute(navController, it) }

        // Both path segments reach photosRoute through the entry, so "photos/hotel/7" carries the
        // resource type and the resource id separately.
        composable("photos/{resourceType}/{resourceId}") { photosRoute(navController, it) }
        composable("conversation/{conversationId}") { conversationRoute(navController, it) }
        // Like the ship route, this route takes tripId as an optional query argument, so links
        // both with and without a trip resolve to it.
        composable("announcement/{announcementId}?tripId={tripId}") {
            announcementRoute(navController, it)
        }
        composable("places/{tripId}") { placesRoute(navController, it) }
        composable("place/{placeId}") { placeRoute(navController, it) }
        composable("reminders/{tripId}") { remindersRoute(navController, it) }

        // Trips-reachable "link an account" screen. Back pops to the Trips list.
        composable("linkAccounts") { linkAccountsRoute(navController, it) }

    }
}
