/*
 * Two chat screens driven by one ChatViewModel: a conversation list read from its state, and a
 * single thread read from its thread flow together with that state. Both take the user's own
 * profile id from SharedData.activeProfile, falling back to an empty string when no profile is
 * active. They use it to find the other participant of a conversation, whose profile is looked up
 * in state.profiles for a fallback title. The thread screen asks the model to open the
 * conversation on entry, to fetch older pages and to send drafts, and it shows the outbox's
 * pending messages below the delivered ones.
 */
package com.britevik.outbound.feature.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.theme.OUTboundTheme

/** The Chat tab's list: each conversation under its title, or a direct one under the other participant's name, with its unread count. */
@Composable
fun ConversationListScreen(model: ChatViewModel, onOpen: (String) -> Unit, modifier: Modifier = Modifier) {
    val state by model.state.collectAsStateWithLifecycle()
    // orEmpty keeps the id non-null when no profile is active.
    val myProfileId = SharedData.activeProfile.collectAsStateWithLifecycle().value?.id.orEmpty()
    // An empty list always shows the empty state; while isLoading is true, that state also shows a
    // progress indicator.
    if (state.conversations.isEmpty()) {
        EmptyState(
            title = "No conversations yet",
            modifier = modifier,
            icon = Icons.AutoMirrored.Filled.Chat,
            showProgress = state.isLoading,
        )
        return
    }
    LazyColumn(modifier) {
        // Keyed by conversation id, so rows keep their identity when the list reorders.
        items(state.conversations, key = { it.id }) { conversation ->
            val other = conversation.otherParticipantId(myProfileId)?.let { state.profiles[it] }
            // A conversation missing from unreadCounts counts as 0 and shows no badge.
            val unread = state.unreadCounts[conversation.id] ?: 0
            Row(
                Modifier.fillMaxWidth().clickable { onOpen(conversation.id) }.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    // The title falls back in order: the conversation's own title, then the other
                    // participant's display name, then "Conversation", for example when an
                    // untitled thread's other profile has not loaded.
                    Text(conversation.title ?: other?.displayName ?: "Conversation", style = MaterialTheme.typography.titleMedium)
                    conversation.lastMessageBody?.let {
                        // The preview is cut to one line; a conversation with no last message
                        // shows the title alone.
                        Text(it, style = MaterialTheme.typography.bodyMedium, color = OUTboundTheme.colors.secondaryLabel, maxLines = 1)
                    }
                }
                if (unread > 0) Badge { Text("$unread") }
            }
            HorizontalDivider()
        }
    }
}

/** One thread: its messages, the outbox's pending ones, older pages on request, and a composer. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationScreen(conversationId: String, onBack: () -> Unit, model: ChatViewModel) {
    val thread by model.thread.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    val myProfileId = SharedData.activeProfile.collectAsStateWithLifecycle().value?.id.orEmpty()
    // The draft survives recomposition through remember but is not saved across a configuration
    // change.
    var draft by remember { mutableStateOf("") }
    // Keyed on the id, so recompositions do not reopen the thread; only a different conversation
    // does.
    LaunchedEffect(conversationId) { model.openConversation(conversationId) }

    val other = thread.conversation?.otherParticipantId(myProfileId)?.let { state.profiles[it] }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(thread.conversation?.title ?: other?.displayName ?: "Conversation") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    placeholder = { Text("Message") },
                    modifier = Modifier.weight(1f),
                )
                // The draft is cleared right after it is handed to send, without waiting for the
                // result, and a draft of spaces only keeps the button disabled.
                TextButton(
                    onClick = { model.send(conversationId, draft); draft = "" },
                    enabled = draft.isNotBlank(),
                ) { Text("Send") }
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The button appears only above a thread that already has messages and reports more
            // pages; each tap asks the model for the next older page.
            if (thread.hasMore && thread.messages.isNotEmpty()) {
                item { TextButton(onClick = { model.loadOlder(conversationId) }) { Text("Load earlier messages") } }
            }
            // Messages whose senderId equals the user's profile id align to the end, and all
            // others align to the start.
            items(thread.messages, key = { it.id }) { message ->
                val mine = message.senderId == myProfileId
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
                ) {
                    Text(message.body.orEmpty(), style = MaterialTheme.typography.bodyLarge)
                }
            }
            // The prefix keeps pending keys distinct from delivered message ids, since LazyColumn
            // needs every key in the list to be unique.
            items(thread.pending, key = { "pending-" + it.id }) { message ->
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.End) {
                    Text(message.body, style = MaterialTheme.typography.bodyLarge)
                    // Each pending message reads "Not delivered" once isUndeliverable is true, and
                    // "Sending…" until then.
                    Text(
                        if (message.isUndeliverable()) "Not delivered" else "Sending…",
                        style = MaterialTheme.typography.labelSmall,
                        color = OUTboundTheme.colors.secondaryLabel,
                    )
                }
            }
        }
    }
}
