/*
 * Exposes the link-accounts screen as a navigation destination. Nothing is read from the
 * back-stack entry, and going back pops the controller's stack.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LinkAccountsRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LinkAccountsScreen(onBack = { navController.popBackStack() })
    }
}
