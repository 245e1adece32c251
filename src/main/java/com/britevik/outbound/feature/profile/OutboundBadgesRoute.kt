/*
 * Places the badges screen from the trips package under a profile navigation destination.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.trips.OUTboundBadgesScreen

class OutboundBadgesRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The controller is used only here, to pop the back stack when the screen asks to go back.
        OUTboundBadgesScreen(onBack = { navController.popBackStack() })
    }
}
