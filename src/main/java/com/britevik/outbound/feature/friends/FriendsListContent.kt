/*
 * Builds the friends-list navigation destination: the friends screen inside a scaffold with the
 * friends top bar, which opens a profile by navigating to passenger/{id}.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The scaffold's padding is applied after fillMaxSize, so the screen sits below the top bar.
 */
internal fun friendsListContent(
    navController: NavHostController,
): @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    Scaffold(topBar = { FriendsTopBar() }) { padding ->
        FriendsScreen(
            onOpenProfile = { navController.navigate("passenger/$it") },
            modifier = Modifier.fillMaxSize().padding(padding),
        )
    }
}
