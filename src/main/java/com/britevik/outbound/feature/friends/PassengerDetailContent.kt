/*
 * Builds the passenger detail destination from the entry's profileId argument and pops the back
 * stack on back.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * A missing profileId argument becomes an empty string.
 */
private fun passengerDetailContent(
    navController: NavHostController,
): @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { entry ->
    val profileId = entry.arguments?.getString("profileId") ?: ""
    PassengerDetailScreen(profileId = profileId, onBack = { navController.popBackStack() })
}
