/*
 * Hosts the admin hub destination, wiring the hub's selections to route navigation and its back
 * action to the caller's onExit instead of the back stack.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
internal fun AnimatedContentScope.AdminTabHostHubRoute(
    entry: NavBackStackEntry,
    onExit: () -> Unit,
    navController: NavHostController,
) {
    // Keyed on navController, so one lambda is reused across recompositions until the controller
    // changes.
    val onNavigate: (String) -> Unit = remember(navController) { { route -> navController.navigate(route) } }
    AdminHubScreen(
        onBack = onExit,
        onOpen = onNavigate,
    )
}
