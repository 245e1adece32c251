/*
 * Places the travel passport screen from the trips package at a profile destination. Nothing is
 * read from the entry or scope, and back pops the stack.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.trips.TravelPassportScreen

class TravelPassportRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        TravelPassportScreen(onBack = { navController.popBackStack() })
    }
}
