package com.britevik.outbound.feature.trips

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.ui.theme.OUTboundTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Top bar for Edit Trip. Save flips `saving` true, sends the edited trip as a
 * PUT to `trips/{id}` via `ApiClient.rawSend("PUT", ...)`, then clears
 * `saving` and goes back. A failed request stays on the screen, with its edits, and sets `error`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EditTripTopBar(
    onBack: () -> Unit,
    scope: CoroutineScope,
    trip: MutableState<Trip?>,
    saving: MutableState<Boolean>,
    name: MutableState<String>,
    tagline: MutableState<String>,
    description: MutableState<String>,
    error: MutableState<String?>,
) {
    TopAppBar(
        title = { Text("Edit Trip") },
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
        actions = {
            val onSave: () -> Unit = remember(scope, onBack) {
                {
                    // The trip is read once, at click time. A null trip saves nothing, and the
                    // button is disabled then anyway.
                    val current = trip.value
                    if (current != null) {
                        // This is set before launching so the button disables at once and a second
                        // tap cannot start another PUT.
                        saving.value = true
                        scope.launch {
                            // Any failure, including the empty-id check, a failed request or an
                            // undecodable reply, is caught here. Saving is therefore reset every
                            // time, and onBack runs only after a save that went through.
                            val result = runCatching {
                                // The id and all other fields stay from the loaded trip. Only
                                // these three fields take the edited text.
                                val record = current.copy(
                                    name = name.value,
                                    description = description.value,
                                    tagline = tagline.value,
                                )
                                // With an empty id the path would be "trips/".
                                require(record.id.isNotEmpty()) { "Cannot update a record with no id" }
                                val body = ApiClient.json.encodeToString(Trip.serializer(), record)
                                val response = ApiClient.rawSend("PUT", "trips/" + record.id, body)
                                ApiClient.json.decodeFromString(Trip.serializer(), response)
                            }
                            // This runs after success or failure alike.
                            saving.value = false
                            if (result.isSuccess) onBack()
                            else error.value = "Couldn't save the trip. Check your connection and try again."
                        }
                    }
                }
            }
            TextButton(
                onClick = onSave,
                enabled = trip.value != null && !saving.value,
            ) { Text("Save") }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = OUTboundTheme.colors.brandSky.copy(alpha = 0.18f),
        ),
    )
}
