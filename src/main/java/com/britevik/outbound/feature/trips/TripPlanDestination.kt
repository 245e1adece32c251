package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.tripplanning.TripPlanScreen

/** The trip plan route: ``tripId`` comes from the nav-entry args. */
@Composable
internal fun tripPlanRoute(navController: NavHostController, entry: NavBackStackEntry) {
    // A missing args bundle or tripId becomes an empty string rather than null.
    val tripId = entry.arguments?.getString("tripId").orEmpty()
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Opens the plan editor for the given kind; the id variant passes
    // ``planEditor/{tripId}/{kind}?id=`` to open an existing item.
    val onEdit = remember(navController, tripId) {
        { kind: String -> navController.navigate("planEditor/$tripId/$kind") }
    }
    // Keyed on tripId as well as navController, so a changed trip id rebuilds both callbacks.
    // Otherwise they would keep navigating with the old id. The item id goes in as a query
    // parameter.
    val onEditWithId = remember(navController, tripId) {
        { kind: String, id: String ->
            navController.navigate("planEditor/$tripId/$kind?id=$id")
        }
    }
    TripPlanScreen(
        tripId = tripId,
        onBack = onBack,
        onEdit = onEdit,
        onEditWithId = onEditWithId,
    )
}
