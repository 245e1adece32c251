/*
 * Hosts the chat tab's navigation between a conversation list and a single conversation, both
 * driven by one shared ChatViewModel. The model is started for the active profile, and an optional
 * deep-linked id pushes that conversation's route and then tells the caller to clear it. The list
 * screen builds "conversation/<id>" routes, which the detail destination parses back.
 */
package com.britevik.outbound.feature.chat

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.britevik.outbound.core.auth.SharedData

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatTabHost(
    navController: NavHostController,
    deepLinkedConversationId: String? = null,
    onDeepLinkConsumed: () -> Unit = {},
    viewModel: ChatViewModel = viewModel(),
) {
    // Keyed on the active profile, so start() runs once it is known, not on every recomposition.
    val profileId = SharedData.activeProfile.collectAsStateWithLifecycle().value?.id
    // The effect also runs on first composition, when profileId may still be null, and then again
    // on each change of id.
    LaunchedEffect(profileId) { viewModel.start() }

    // Deep-link navigation into a specific conversation.
    LaunchedEffect(deepLinkedConversationId) {
        // A null id ends the effect without navigating or calling onDeepLinkConsumed.
        deepLinkedConversationId ?: return@LaunchedEffect
        navController.navigate("conversation/$deepLinkedConversationId")
        // Once the caller resets the id, a later non-null id changes the key and navigates again.
        onDeepLinkConsumed()
    }

    NavHost(navController = navController, startDestination = "conversations") {
        composable("conversations") {
            Scaffold(
                topBar = { TopAppBar(title = { Text("Messages") }) },
            ) { padding ->
                ConversationListScreen(
                    model = viewModel,
                    onOpen = { id -> navController.navigate("conversation/$id") },
                    modifier = Modifier.fillMaxSize().padding(padding),
                )
            }
        }
        composable("conversation/{conversationId}") { entry ->
            val id = entry.arguments?.getString("conversationId") ?: ""
            // The same viewModel instance reaches both destinations, so its state persists while
            // moving between list and conversation.
            ConversationScreen(
                conversationId = id,
                onBack = { navController.popBackStack() },
                model = viewModel,
            )
        }
    }
}
