package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.friends.PassengerDetailScreen

/**
 * Route content for a passenger's profile; the id comes from the "profileId" route argument.
 * A missing "profileId" argument becomes an empty string, so the screen always receives a
 * non-null id. Back pops only this entry.
 */
@Composable
internal fun passengerRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val profileId = entry.arguments?.getString("profileId").orEmpty()
    PassengerDetailScreen(
        profileId = profileId,
        onBack = { navController.popBackStack() },
    )
}
