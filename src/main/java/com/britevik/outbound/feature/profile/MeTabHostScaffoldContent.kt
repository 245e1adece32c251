/*
 * Supplies the Me destination's content as a Material 3 Scaffold with a "Me" top bar, whose body
 * delegates to MeTabHostPaddingContent.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MeTabHostScaffoldContent(private val navController: NavHostController) {
    /**
     * Opt-in is needed because TopAppBar is experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The inner padding is forwarded so the content sits below the top bar.
        Scaffold(topBar = { TopAppBar(title = { Text("Me") }) }) { padding ->
            MeTabHostPaddingContent(navController)(padding)
        }
    }
}
