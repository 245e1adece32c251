/*
 * Places the travel map screen from the trips package at a profile destination. Its back action
 * pops the navigation back stack, and the scope and entry are unused.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.trips.TravelMapScreen

class TravelMapRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        TravelMapScreen(onBack = { navController.popBackStack() })
    }
}
