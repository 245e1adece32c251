package com.britevik.outbound.feature.tripplanning

import androidx.compose.runtime.MutableState

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.UserActivity
import com.britevik.outbound.core.model.UserActivityType
import com.britevik.outbound.core.util.toApiString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/**
 * Builds a [UserActivity] from the editor fields (starting from [existing] or a
 * fresh record for [tripId]), sends it to the API and then calls [onDone],
 * whether or not the request succeeded.
 */
internal fun saveUserActivity(
    onDone: () -> Unit,
    scope: CoroutineScope,
    tripId: String,
    existing: UserActivity?,
    name: String,
    type: UserActivityType,
    start: String,
    end: String,
    location: String,
    confirmation: String,
    notes: String,
) {
    // Edits keep the existing record's fields, while new records take the active account's id,
    // which may be null.
    val base = existing ?: UserActivity(
        tripId = tripId,
        accountJunctionId = SharedData.activeAccount.value?.id,
    )
    // Text is trimmed, and a date that parseDateTime cannot read is sent as null.
    val next = base.copy(
        name = name.trim(),
        type = type.wire,
        start = parseDateTime(start)?.let { it.toApiString() },
        end = parseDateTime(end)?.let { it.toApiString() },
        address = location.trim(),
        confirmationNumber = confirmation.trim(),
        notes = notes.trim(),
    )
    scope.launch {
        // New records are created with POST, existing ones replaced with PUT.
        runCatching {
            val client = ApiClient
            val response = if (next.isNew) {
                val body = client.json.encodeToString(next)
                client.rawSend("POST", "userActivities", body)
            } else {
                // Failing here throws inside runCatching, so nothing is sent and onDone still
                // runs.
                require(next.id.isNotEmpty()) { "Cannot update a record with no id" }
                val path = "userActivities/" + next.id
                val body = client.json.encodeToString(next)
                client.rawSend("PUT", path, body)
            }
            client.json.decodeFromString<UserActivity>(response)
        }
        // Reached after success or after any caught failure, including network or decode errors.
        onDone()
    }
}
