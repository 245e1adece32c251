/*
 * Shows one conversation for a back stack entry. It uses a chat view model and starts that model
 * again whenever the shared active profile id changes.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.feature.chat.ChatViewModel
import com.britevik.outbound.feature.chat.ConversationScreen

@Composable
internal fun conversationRoute(navController: NavHostController, entry: NavBackStackEntry) {
    val id = entry.arguments?.getString("conversationId") ?: ""
    // The model comes from the current view model store owner, so recomposition reuses the same
    // instance.
    val chatViewModel: ChatViewModel = viewModel()
    // Connects this view model too, once the active profile is known.
    val profileId = SharedData.activeProfile.collectAsStateWithLifecycle().value?.id
    // Runs on first composition and again whenever the profile id changes, including while the id
    // is still null.
    LaunchedEffect(profileId) { chatViewModel.start() }
    ConversationScreen(
        conversationId = id,
        onBack = { navController.popBackStack() },
        model = chatViewModel,
    )
}
