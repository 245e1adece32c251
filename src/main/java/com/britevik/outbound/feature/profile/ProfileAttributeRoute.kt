/*
 * Reads the kind argument from the back-stack entry and hands it to the attribute editing screen,
 * with back mapped to popping the stack.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ProfileAttributeRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or kind key gives an empty string rather than null.
        val kind = entry.arguments?.getString("kind").orEmpty()
        ProfileAttributeScreen(
            kind = kind,
            onBack = { navController.popBackStack() },
        )
    }
}
