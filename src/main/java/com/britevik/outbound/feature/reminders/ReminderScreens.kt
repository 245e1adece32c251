/*
 * Shows a trip's reminder checklist and lets the user add, edit and tick off reminders.
 * RemindersScreen owns four pieces of state: the loaded list, whether a load has finished, the
 * reminder being edited and the message of a save that failed. Every save, whether from the editor dialog or a row's check button,
 * and every delete triggers reloadReminders(), so the list always comes back from the API or cache
 * rather than being patched locally. RemindersScreenContent lists the entries and ReminderRow
 * formats each one. ReminderEditor edits a copy of the selected reminder and hands it back through
 * onSave.
 */
package com.britevik.outbound.feature.reminders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Reminder
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.theme.OUTboundTheme
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/**
 * Reminders for a trip — the pre-trip checklist.
 *
 * The list is fetched from the API and falls back to the response cache when
 * offline; adding and editing go through an editor dialog.
 */
@Composable
fun RemindersScreen(tripId: String, onBack: () -> Unit) {
    val reminders = remember { mutableStateOf<List<Reminder>>(emptyList()) }
    val loaded = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<Reminder?>(null) }
    val saveError = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The account id is read once per composition and is also a LaunchedEffect key, so switching
    // accounts re-runs the load for the new account.
    val accountId = SharedData.activeAccount.value?.id

    // Keyed on both trip and account, so a change to either reloads. Setting loaded afterwards
    // swaps the spinner for content.
    LaunchedEffect(tripId, accountId) { if (accountId != null) reloadReminders(accountId, tripId, reminders, loaded) }

    Scaffold(
        topBar = { BackBar("Reminders", onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                editing.value = Reminder(tripId = tripId, accountId = accountId)
            }) { Text("+") }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize()) {
            when {
                !loaded.value || accountId == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                else -> RemindersScreenContent(scope, accountId, tripId, reminders, loaded, editing)(padding)
            }
        }
    }

    // The dialog is drawn outside the Scaffold whenever editing is set. It closes on dismiss or
    // once the save has gone through; a failed save keeps it open with a message.
    editing.value?.let { target ->
        ReminderEditor(
            reminder = target,
            error = saveError.value,
            onDismiss = { editing.value = null; saveError.value = null },
            onSave = { updated ->
                scope.launch {
                    val saved = saveReminder(updated, editing, accountId ?: return@launch, tripId, reminders, loaded)
                    saveError.value = if (saved) null else "Couldn't save this reminder. Check your connection and try again."
                }
            },
        )
    }
}

// Network first; on an I/O failure the cached response is used if it still
// decodes. Any other failure leaves the list empty.
internal suspend fun reloadReminders(
    accountId: String,
    tripId: String,
    reminders: MutableState<List<Reminder>>,
    loaded: MutableState<Boolean>,
) {
    val result = runCatching {
        val params = mapOf("tripId" to tripId, "accountId" to accountId)
        val key = ResponseCache.key("reminders", params)
        try {
            val body = ApiClient.rawGet("reminders", params)
            val list = ApiClient.json.decodeFromString(ListSerializer(Reminder.serializer()), body)
            // The body is cached only after it has decoded successfully, so an unparseable
            // response never replaces a good cached copy.
            ApiClient.cacheOnSuccess(body, "reminders", key)
            list
        } catch (e: ApiHttpException) {
            throw e
        } catch (e: IOException) {
            val cached = ResponseCache.shared.load("reminders", key)
            val fromCache = cached?.let { c ->
                runCatching {
                    ApiClient.json.decodeFromString(ListSerializer(Reminder.serializer()), c.body)
                }.getOrNull()?.also { OfflineState.noteServedFromCache(c.storedAtMillis) }
            }
            // With no cache entry, or one that fails to decode, the original I/O error is
            // rethrown so runCatching records a failure.
            fromCache ?: throw e
        }
    }
    // Any recorded failure becomes an empty list, which shows the empty-state message rather
    // than an error.
    reminders.value = result.getOrDefault(emptyList())
    loaded.value = true
}

@Composable
internal fun ReminderRow(
    reminder: Reminder,
    onClick: () -> Unit,
    onCheck: () -> Unit,
    onDelete: () -> Unit,
) {
    // The due label is derived from the reminder's JSON form. It is recomputed only when the id or
    // date changes, not on other field edits.
    val due = remember(reminder.id, reminder.date) {
        OUTboundSwift.reminderDate(ApiClient.json.encodeToString(Reminder.serializer(), reminder))
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = null,
            // A done reminder shows its check in the success colour.
            tint = if (reminder.isDone) OUTboundTheme.colors.success else OUTboundTheme.colors.secondaryLabel.copy(alpha = 0.5f),
        )
        Column(Modifier.weight(1f)) {
            Text(
                reminder.title ?: "Reminder",
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
            // Blank parts are dropped before joining. A due label "Mon 9:00" with location
            // "Airport" gives "Mon 9:00 · Airport". If both are blank the result is empty and the
            // line is omitted.
            val detail = listOfNotNull(
                due.ifBlank { null },
                reminder.locationName?.takeIf { it.isNotBlank() },
            ).joinToString(" · ")
            if (detail.isNotBlank()) {
                Text(
                    detail,
                    style = MaterialTheme.typography.labelLarge,
                    color = OUTboundTheme.colors.secondaryLabel,
                )
            }
        }
        // The check button has its own click target, separate from the row. Tapping it toggles
        // completion instead of opening the editor.
        IconButton(onClick = onCheck) {
            Text("✓")
        }
        IconButton(onClick = onDelete) {
            Icon(Icons.Filled.Delete, contentDescription = "Delete")
        }
    }
}

@Composable
private fun ReminderEditor(
    reminder: Reminder,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (Reminder) -> Unit,
) {
    // Field state is keyed on the reminder id, so opening a different reminder reseeds both fields
    // from that reminder.
    var title by remember(reminder.id) { mutableStateOf(reminder.title ?: "") }
    var notes by remember(reminder.id) { mutableStateOf(reminder.notes ?: "") }

    // Save is disabled while the title is blank. The saved copy carries trimmed title and notes,
    // and every other field is kept from the original.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(reminder.copy(title = title.trim(), notes = notes.trim()))
                },
                enabled = title.isNotBlank(),
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(if (reminder.isNew) "New reminder" else "Edit reminder") },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Title") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // Notes start at three lines and can grow. The column scrolls so that long text
                // stays reachable inside the dialog.
                OutlinedTextField(
                    value = notes,
                    onValueChange = { notes = it },
                    label = { Text("Notes") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}
