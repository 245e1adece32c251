/*
 * Opens the text editor for the profile field named in the back-stack arguments, and pops the
 * stack on back.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ProfileTextRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // An absent field argument becomes an empty string, so the screen never receives null.
        val field = entry.arguments?.getString("field").orEmpty()
        ProfileTextScreen(field = field, onBack = { navController.popBackStack() })
    }
}
