package com.britevik.outbound.feature.trips

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.profile.LinkAccountsScreen

internal class LinkAccountsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope, it: NavBackStackEntry,
    ) {
        // Needs no route arguments; back simply pops this entry, returning to whatever screen
        // opened it.
        LinkAccountsScreen(onBack = { navController.popBackStack() })
    }
}
