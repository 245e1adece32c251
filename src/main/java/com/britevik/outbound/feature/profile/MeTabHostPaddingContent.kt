/*
 * Lays out the Me screen inside scaffold padding and sends its navigation requests to the given
 * controller.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

internal class MeTabHostPaddingContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // MeScreen's route strings pass unchanged to navigate, and the lambda is remembered per
        // controller.
        MeScreen(
            onNavigate = remember(navController) { { route: String -> navController.navigate(route) } },
            modifier = Modifier.fillMaxSize().padding(padding),
        )
    }
}
