/*
 * Supplies the admin destination's content by hosting AdminTabHost inside its own nested
 * controller, whose exit returns to the outer graph.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.britevik.outbound.feature.admin.AdminTabHost

internal class MeTabHostAdminContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The admin section runs its own nested navigation graph.
        val innerNav = rememberNavController()
        // onExit pops the outer back stack, not innerNav, and is remembered per controller so
        // recompositions reuse one lambda.
        AdminTabHost(
            navController = innerNav,
            onExit = remember(navController) { { navController.popBackStack() } },
        )
    }
}
