/*
 * Hosts the admin record list destination, passing it the "key" navigation argument and a back
 * action that pops the back stack.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
internal fun AnimatedContentScope.AdminTabHostRecordListRoute(
    entry: NavBackStackEntry,
    navController: NavHostController,
) {
    // A missing arguments bundle or missing "key" both fall back to an empty string, so the screen
    // always receives a non-null key.
    val key = entry.arguments?.getString("key") ?: ""
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    AdminRecordListScreen(key = key, onBack = onBack)
}
