/*
 * Hosts the notification composer destination, whose back action pops this entry off the
 * navigation back stack.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
internal fun AnimatedContentScope.AdminTabHostNotificationRoute(
    entry: NavBackStackEntry,
    navController: NavHostController,
) {
    // Remembered per navController so recompositions pass the composer the same callback instance.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    NotificationComposerScreen(onBack = onBack)
}
