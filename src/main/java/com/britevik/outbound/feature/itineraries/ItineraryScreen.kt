/*
 * Loads one itinerary item by id and lays it out as a scrolling detail page that ends with a
 * reminder picker. The LaunchedEffect fetch either fills itinerary or sets failed. The Scaffold
 * then chooses failed, loading or content, in that order. The content reads only the loaded
 * Itinerary: a header built with the shared trip formatters, locations, links decoded from
 * linksJson, a Photos row and the reminder menu. The reminder value starts from
 * ItineraryReminderStore and is then changed only inside the menu handlers, alongside the matching
 * store call.
 */
package com.britevik.outbound.feature.itineraries

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.ItineraryLink
import com.britevik.outbound.core.model.ItineraryType
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.feature.trips.rememberItineraryDayHeader
import com.britevik.outbound.feature.trips.rememberItineraryTimeRange
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.components.ListSection
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.serialization.builtins.ListSerializer

/**
 * One itinerary item (`itineraries/{id}`): its day and times, description, locations, links,
 * photos and the user's "remind me" setting. The reminder is kept by [ItineraryReminderStore],
 * which arms an exact alarm; choosing "None" clears it.
 */
@Composable
fun ItineraryScreen(itineraryId: String, onBack: () -> Unit, onPhotos: (String) -> Unit) {
    // Stays null while loading and after a failure, so the failed flag is what tells those two
    // cases apart.
    var itinerary by remember { mutableStateOf<Itinerary?>(null) }
    // Checked first in the when below, so a failure shows instead of the loading state.
    var failed by remember { mutableStateOf(false) }
    // Read once per item from the store; the menu below updates it alongside the store.
    var reminder by remember(itineraryId) { mutableStateOf(ItineraryReminderStore.offset(itineraryId)) }
    // Set only by the offset choices in the menu, and cleared again by "None" or by a later
    // successful choice.
    var reminderFailed by remember(itineraryId) { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current

    // Keyed on itineraryId. itinerary and failed are not keyed, so a new id keeps showing the old
    // item until its own fetch ends.
    LaunchedEffect(itineraryId) {
        // ApiClient.get gives null for a 404 and serves the cached copy when offline; a null result
        // or any other failure ends as "unavailable" rather than loading forever.
        runCatching { ApiClient.get<Itinerary>("itineraries", itineraryId) }
            .onSuccess { itinerary = it; failed = it == null }
            .onFailure { failed = true }
    }

    // Copied into a local val so the null check in the when can smart-cast it; a delegated var
    // cannot be smart-cast.
    val current = itinerary
    // The bar shows the item's name once it has loaded, and "Activity" while loading, after a
    // failure or when the name is null.
    Scaffold(topBar = { BackBar(title = current?.name ?: "Activity", onBack = onBack) }) { padding ->
        when {
            failed -> EmptyState(
                title = "Activity Unavailable",
                modifier = Modifier.fillMaxSize().padding(padding),
                subtitle = "This activity couldn't be loaded.",
            )
            // Reached only while the fetch is still running, because a finished fetch either sets
            // itinerary or sets failed.
            current == null -> EmptyState(
                title = "Loading…",
                modifier = Modifier.fillMaxSize().padding(padding),
                showProgress = true,
            )
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()),
            ) {
                // Header items get 16dp padding and 8dp gaps here. The ListSections below sit
                // outside this column and use their own spacing.
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A blank URL is treated like a missing image.
                    current.heroImage?.takeIf { it.isNotBlank() }?.let {
                        // FillWidth scales the image to the full width and lets its height follow
                        // the aspect ratio; the 12dp corners are clipped.
                        SubcomposeAsyncImage(
                            model = it,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.FillWidth,
                        )
                    }
                    Text(current.name ?: "Activity", style = MaterialTheme.typography.displayMedium)
                    // from turns the raw type string into an ItineraryType. The check below treats
                    // the NONE result as "no label".
                    val type = ItineraryType.from(current.itineraryType)
                    // NONE is also what an unknown type parses to, so it gets no label.
                    if (type != ItineraryType.NONE) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon and the label share the type's colour.
                            Icon(type.icon, null, tint = type.color, modifier = Modifier.size(16.dp))
                            Text(type.displayName, style = MaterialTheme.typography.labelLarge, color = type.color)
                        }
                    }
                    // Day and time come from the shared formatters, in the item's own time zone.
                    val day = rememberItineraryDayHeader(current)
                    val time = rememberItineraryTimeRange(current)
                    // The schedule row is left out only when both strings are blank.
                    if (day.isNotBlank() || time.isNotBlank()) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Filled.Schedule,
                                null,
                                tint = OUTboundTheme.colors.secondaryLabel,
                                modifier = Modifier.size(16.dp),
                            )
                            // Blank parts are dropped before joining. If only the time is present,
                            // it shows alone with no stray " · " separator.
                            Text(
                                listOf(day, time).filter { it.isNotBlank() }.joinToString(" · "),
                                style = MaterialTheme.typography.bodyMedium,
                                color = OUTboundTheme.colors.secondaryLabel,
                            )
                        }
                    }
                    // A null or blank description adds no text.
                    current.description?.takeIf { it.isNotBlank() }?.let {
                        Text(it, style = MaterialTheme.typography.bodyLarge)
                    }
                }

                // The end location is shown only when it differs from the start.
                val start = current.startLocation?.takeIf { it.isNotBlank() }
                // end is compared with the already trimmed-to-null start. With the same non-blank
                // text in both, end becomes null and one row is shown.
                val end = current.endLocation?.takeIf { it.isNotBlank() && it != start }
                if (start != null || end != null) {
                    ListSection(title = "Location") {
                        // The start row is labelled "Starts" only when an end row follows it; a
                        // lone start row has no subtitle.
                        start?.let { ListRow(title = it, subtitle = if (end != null) "Starts" else null, icon = Icons.Filled.Place) }
                        // The divider is drawn only between two rows, never above or below a
                        // single one.
                        if (start != null && end != null) ListRowDivider()
                        // The end row can appear without a start row, for example when only
                        // endLocation is set.
                        end?.let { ListRow(title = it, subtitle = "Ends", icon = Icons.Filled.Flag) }
                    }
                }

                // `links` is a JSON string of link objects; anything that fails to decode gives no
                // links, and a link without a URL is left out.
                val links = remember(current.linksJson) {
                    // Keyed on linksJson, so the JSON is decoded again only when that text
                    // changes, not on every recomposition.
                    runCatching {
                        ApiClient.json.decodeFromString(ListSerializer(ItineraryLink.serializer()), current.linksJson ?: "")
                    }.getOrNull().orEmpty().filter { it.url.isNotBlank() }
                }
                if (links.isNotEmpty()) {
                    ListSection(title = "Links") {
                        links.forEachIndexed { index, link ->
                            if (index > 0) ListRowDivider()
                            // A link with a blank label shows its URL as the title.
                            ListRow(
                                title = link.label.ifBlank { link.url },
                                icon = Icons.Filled.Link,
                                showChevron = true,
                                onClick = { uriHandler.openUri(link.url) },
                            )
                        }
                    }
                }

                // Present whenever an item is loaded, even one with no photos. It passes the
                // loaded item's id to onPhotos.
                ListSection {
                    ListRow(
                        title = "Photos",
                        icon = Icons.Filled.PhotoLibrary,
                        showChevron = true,
                        onClick = { onPhotos(current.id) },
                    )
                }

                // The menu offers "None" (clears the alarm) and each offset choice. A choice the store
                // refuses (start already past, or exact alarms not allowed) keeps the old setting and
                // shows the note under the section.
                ListSection(
                    title = "Reminder",
                    description = if (reminderFailed) {
                        "The reminder couldn't be set. The start time may have passed, or exact alarms aren't allowed."
                    } else {
                        // No note is shown unless the last offset choice was refused.
                        null
                    },
                ) {
                    // The Box lets the DropdownMenu open anchored at the "Remind me" row.
                    Box {
                        // Shows the store's label for the chosen offset in minutes, or "None" when
                        // no reminder is set.
                        ListRow(
                            title = "Remind me",
                            value = reminder?.let { ItineraryReminderStore.label(it) } ?: "None",
                            icon = Icons.Filled.Notifications,
                            showChevron = true,
                            onClick = { menuOpen = true },
                        )
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // Clears the stored reminder and the local value together, and removes
                            // any earlier failure note.
                            DropdownMenuItem(
                                text = { Text("None") },
                                onClick = {
                                    menuOpen = false
                                    ItineraryReminderStore.clearReminder(current.id)
                                    reminder = null
                                    reminderFailed = false
                                },
                            )
                            // One item per offset in offsetChoices, in the store's order. Each
                            // item closes the menu first, then calls setReminder; only a true
                            // result replaces reminder, and a false one keeps the old value and
                            // shows the note.
                            ItineraryReminderStore.offsetChoices.forEach { minutes ->
                                DropdownMenuItem(
                                    text = { Text(ItineraryReminderStore.label(minutes)) },
                                    onClick = {
                                        menuOpen = false
                                        val ok = ItineraryReminderStore.setReminder(current, minutes)
                                        if (ok) reminder = minutes
                                        reminderFailed = !ok
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
