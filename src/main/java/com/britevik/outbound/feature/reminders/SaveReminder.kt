package com.britevik.outbound.feature.reminders

import androidx.compose.runtime.MutableState
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Reminder
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/** Persist an edited/created reminder, then reload. Returns whether the save went through. */
internal suspend fun saveReminder(
  updated: Reminder,
  editing: MutableState<Reminder?>,
  accountId: String,
  tripId: String,
  reminders: MutableState<List<Reminder>>,
  loaded: MutableState<Boolean>,
): Boolean {
  // A failure is returned to the caller; the list is reloaded either way.
  val saved = runCatching {
    val response = if (updated.isNew) ApiClient.rawSend("POST", "reminders", ApiClient.json.encodeToString(updated))
    else {
      // A blank id throws here; runCatching swallows it, so no request is sent.
      require(updated.id.isNotEmpty()) { "Cannot update a record with no id" }
      ApiClient.rawSend("PUT", "reminders/${updated.id}", ApiClient.json.encodeToString(updated))
    }
    // The decoded reminder is unused, and a parse failure is swallowed like any other.
    ApiClient.json.decodeFromString<Reminder>(response)
  }.isSuccess
  // The editor closes only after a save that went through, so a failed one keeps the user's text.
  if (saved) editing.value = null
  reloadReminders(accountId, tripId, reminders, loaded)
  return saved
}
