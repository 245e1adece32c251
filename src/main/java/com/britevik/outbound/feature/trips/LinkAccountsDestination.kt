/*
 * Shows the linked accounts screen and pops the back stack when the screen asks to go back.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.profile.LinkAccountsScreen

@Composable
internal fun linkAccountsRoute(navController: NavHostController, entry: NavBackStackEntry) {
    // The entry argument goes unread here.
    LinkAccountsScreen(onBack = { navController.popBackStack() })
}
