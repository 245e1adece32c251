/*
 * Supplies the bug-report destination's content, showing BugReportScreen with a callback that pops
 * the outer back stack.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.feature.support.BugReportScreen

internal class MeTabHostBugReportContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered per controller so recompositions pass the same lambda.
        BugReportScreen(remember(navController) { { navController.popBackStack() } })
    }
}
