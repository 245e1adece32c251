/*
 * Shows the profile settings screen and turns its edit requests into navigation, splitting text
 * fields from choice attributes.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ProfileSettingsRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProfileSettingsScreen(
            onBack = { navController.popBackStack() },
            onEditAttribute = { kind ->
                if (kind == "bio" || kind == "nickname") navController.navigate("profileText/$kind")
                else navController.navigate("profileAttribute/$kind")
            },
        )
    }
}
