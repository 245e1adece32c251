/*
 * Renders a trip's reminders from shared state, and shows an empty-state message once loading has
 * finished with nothing to list. Tapping a row places its reminder in the editing state. Checking
 * or deleting a row launches a coroutine on the given scope that calls the API and then refreshes
 * the list. The caller owns the state holders; this class reads them while composing and passes
 * them to the save and reload helpers.
 */
package com.britevik.outbound.feature.reminders

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Reminder
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.ListRowDivider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the trip context and state handles so the screen body is drawn by invoking the instance
 * like a function.
 */
internal class RemindersScreenContent(
    private val scope: CoroutineScope,
    private val accountId: String,
    private val tripId: String,
    private val reminders: MutableState<List<Reminder>>,
    private val loaded: MutableState<Boolean>,
    private val editing: MutableState<Reminder?>
) {
  @Composable
  public operator fun invoke(pad: PaddingValues) {
    // While loading is unfinished, an empty list falls to the else branch and draws an empty
    // column instead of the message.
    if (reminders.value.isEmpty() && loaded.value) {
      EmptyState(
          title = "No reminders", modifier = Modifier.fillMaxSize().padding(pad),
          subtitle = "Jot down the things you need to remember before or during this trip.",
          icon = Icons.Filled.NotificationsNone)
    } else {
      LazyColumn(Modifier.fillMaxSize().padding(pad)) {
          // Keying by id keeps each row's state tied to its reminder across reloads; duplicate ids
          // make LazyColumn throw.
          items (key = { it.id }, items = reminders.value) {
              // The lambdas capture the row's reminder as it was when composed, so the toggle acts
              // on that snapshot.
              ReminderRow(it, { editing.value = it }, onCheck = {
                  scope.launch {
                      // This toggles completion. A done reminder has its timestamp cleared. An
                      // open one is stamped with the current epoch milliseconds, for example
                      // 1700000000000.
                      val toggled = it.copy(
                          completedAtMs = if (it.isDone) null else System.currentTimeMillis(),
                      )
                      // The list is reloaded whether or not the save succeeded.
                      saveReminder(toggled, editing, accountId, tripId, reminders, loaded)
                  }
              }, onDelete = {
                  scope.launch {
                      // A failed delete is ignored; the list is reloaded either way.
                      runCatching { ApiClient.delete("reminders", it.id) }
                      reloadReminders(accountId, tripId, reminders, loaded)
                  }
              })
              // A divider follows every row, including the last.
              ListRowDivider()
          }
      }
    }
  }
}
