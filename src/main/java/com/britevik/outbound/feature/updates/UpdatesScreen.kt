/*
 * Builds a feed of announcements for the user's current, next and future trips and shows it as a
 * tappable list. The trips come from the view model's state, and an effect fetches each trip's
 * announcements in turn. Each fetch goes to the network first and falls back to the response cache
 * on an IOException. The results are turned into UpdateItem rows and sorted by date, then stored
 * in local state together with a loaded flag. That state decides whether the empty state or the
 * list is drawn.
 */
package com.britevik.outbound.feature.updates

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
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.britevik.outbound.app.ContentViewModel
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Announcement
import com.britevik.outbound.core.util.formatRelativeDay
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.theme.OUTboundTheme

import java.io.IOException

import kotlinx.serialization.decodeFromString

/** Lists announcements for the user's current, next and future trips, newest first. */
@Composable
fun UpdatesScreen(
    viewModel: ContentViewModel,
    onOpenAnnouncement: (id: String, tripId: String?) -> Unit,
    onOpenTrip: (id: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    var updateItems by remember { mutableStateOf<List<UpdateItem>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    // Current trips come first, then the next trip, then future ones; distinctBy keeps the first
    // entry per id, so a next trip that is also current appears once.
    val trips = remember(state.myCurrentTrips, state.myFutureTrips, state.myNextTrip) {
        (state.myCurrentTrips + listOfNotNull(state.myNextTrip) + state.myFutureTrips).distinctBy { it.id }
    }
    // Keyed on the list of trip ids, so the fetch loop reruns, and any running pass is cancelled,
    // only when the ids or their order change.
    LaunchedEffect(trips.map { it.id }) {
        val collected = mutableListOf<UpdateItem>()
        for (trip in trips) {
            // Any failure for one trip becomes an empty list here, so the loop still goes on to
            // the remaining trips.
            val announcements = runCatching {
                val query = mapOf("tripId" to trip.id)
                val cacheKey = ResponseCache.key("announcements", query)
                try {
                    val raw = ApiClient.rawGet("announcements", query)
                    val decoded = ApiClient.json.decodeFromString<List<Announcement>>(raw)
                    // The body is cached only after it decoded, because a decode failure throws
                    // before this line.
                    ApiClient.cacheOnSuccess(raw, "announcements", cacheKey)
                    decoded
                } catch (e: ApiHttpException) {
                    // HTTP error responses are rethrown ahead of the IOException branch, so they
                    // never use the cache and that trip yields no items.
                    throw e
                } catch (e: IOException) {
                    // Offline: fall back to the last cached response, if it still decodes
                    val cached = ResponseCache.shared.load("announcements", cacheKey)
                    // A cached body that no longer decodes gives null, which rethrows the original
                    // IOException. The offline note, with the cache entry's stored time, is
                    // recorded only when the fallback decoded.
                    val fallback = cached?.let { hit ->
                        runCatching { ApiClient.json.decodeFromString<List<Announcement>>(hit.body) }
                            .getOrNull()
                            ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                    }
                    fallback ?: throw e
                }
            }.getOrDefault(emptyList())
            collected += announcements.map { UpdateItem.from(it, trip) }
        }
        // sortedByDescending treats a null sortDate as smaller than any date, so undated items end
        // up last.
        updateItems = collected.sortedByDescending { it.sortDate }
        // Set only after the whole pass, so the empty state cannot show before the first load
        // finishes.
        loaded = true
    }
    // Until loaded is true, an empty list falls through to a LazyColumn with no rows rather than
    // the empty state.
    if (updateItems.isEmpty() && loaded) {
        EmptyState(
            title = "Nothing new",
            subtitle = "Announcements and changes to your trip will appear here.",
            icon = Icons.Filled.Notifications,
            modifier = modifier.fillMaxSize(),
        )
        return
    }

    LazyColumn(modifier = modifier) {
        // Stable ids as keys let Compose keep each row's state when the sorted order changes.
        items(updateItems, key = { it.id }) { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // An announcement id takes precedence. A row without one opens its trip,
                        // and a row with neither does nothing on tap.
                        val announcementId = item.announcementId
                        if (announcementId != null) {
                            onOpenAnnouncement(announcementId, item.tripId)
                            return@clickable
                        }
                        val tripId = item.tripId
                        if (tripId != null) onOpenTrip(tripId)
                    }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Icon(item.kind.icon, item.kind.label, tint = MaterialTheme.colorScheme.primary)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(item.title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                    // Null or blank details are skipped, and longer text is cut at two lines with
                    // an ellipsis.
                    item.detail?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it,
                            color = OUTboundTheme.colors.secondaryLabel,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        item.tripName?.let {
                            Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                        }
                        item.sortDate?.let {
                            Text(
                                formatRelativeDay(it),
                                color = OUTboundTheme.colors.secondaryLabel,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
            }
            // An inset of 52.dp lines up with the text column: 16.dp padding plus the 24.dp
            // default icon plus 12.dp spacing.
            ListRowDivider(start = 52.dp)
        }
    }
}
