/*
 * Exposes the diagnostics screen as a navigation destination. The composable invoke ignores its
 * animation scope and back-stack entry, and the screen's back action pops the back stack.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class DiagnosticsRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        DiagnosticsScreen(onBack = { navController.popBackStack() })
    }
}
