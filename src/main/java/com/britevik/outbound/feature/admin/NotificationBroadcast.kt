/*
 * Sends an admin notification broadcast: it trims the title and body, builds a BroadcastRequest,
 * encodes it with ApiClient's shared JSON instance and POSTs it raw, then writes the outcome back
 * into the composer's Compose state.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.runtime.MutableState

import com.britevik.outbound.core.api.ApiClient

internal suspend fun sendNotificationBroadcast(
    titleState: MutableState<String>,
    bodyState: MutableState<String>,
    audienceState: MutableState<String>,
    tripIdState: MutableState<String>,
    resultState: MutableState<String>,
    confirmingState: MutableState<Boolean>,
    sendingState: MutableState<Boolean>,
) {
    val title = titleState.value.trim()
    val message = bodyState.value.trim()
    val audience = audienceState.value
    // The trip id is only sent for trip-scoped broadcasts.
    val tripId = tripIdState.value.takeIf {
        audienceState.value == "trip"
    }
    val request =
        BroadcastRequest(
            title = title,
            body = message,
            audience = audience,
            tripId = tripId,
        )
    val encoded = ApiClient.json.encodeToString(BroadcastRequest.serializer(), request)
    // runCatching turns any exception from rawSend into a "Failed:" message. A success shows at
    // most 300 characters of the response and leaves confirmation mode, while a failure leaves
    // confirmingState as it was.
    runCatching { ApiClient.rawSend("POST", "notifications/broadcast", encoded) }
        .onSuccess { raw ->
            resultState.value = raw.take(300)
            confirmingState.value = false
        }
        .onFailure { e ->
            resultState.value = "Failed: ${e.message}"
        }
    // Runs after either outcome, so the sending flag is always released.
    sendingState.value = false
}
