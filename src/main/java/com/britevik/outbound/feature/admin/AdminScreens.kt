/*
 * Admin area screens: a navigation host, a hub of admin sections, a searchable record list, a
 * system health page and a notification composer. Each record screen looks its resource up through
 * AdminResources.byKey using the key carried in an "adminList/{key}" route, then runs that
 * resource's load() inside a LaunchedEffect, and a failed load becomes an empty list or a count of
 * -1. The hub reads SharedData.roles and shows its sections only when one role equals "admin",
 * ignoring case. The composer loads trips from the network and falls back to ResponseCache only on
 * IOException, then sends a broadcast after two taps through sendNotificationBroadcast.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.components.ListSection
import com.britevik.outbound.ui.theme.OUTboundTheme
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

/** Route-based admin navigation. */
@Composable
fun AdminTabHost(navController: NavHostController, onExit: () -> Unit) {
    // The route names here must match the strings the hub passes to onOpen: adminRows builds
    // "adminList/$key", and the two extra rows pass "adminHealth" and "adminBroadcast".
    NavHost(navController, startDestination = "admin") {
        composable("admin") { AdminTabHostHubRoute(it, onExit, navController) }
        composable("adminList/{key}") { AdminTabHostRecordListRoute(it, navController) }
        composable("adminHealth") { AdminTabHostSystemHealthRoute(it, navController) }
        composable("adminBroadcast") { AdminTabHostNotificationRoute(it, navController) }
    }
}

/** Shown only to users holding the `admin` role. */
@Composable
fun AdminHubScreen(onBack: () -> Unit, onOpen: (key: String) -> Unit) {
    // roles is collected from a shared flow, so the hub recomposes and swaps between the sections
    // and the no-access view whenever the roles change.
    val roles by SharedData.roles.collectAsStateWithLifecycle()
    // The match ignores case, so "Admin" or "ADMIN" also passes; an empty role list always lands
    // on the no-access view.
    if (!roles.any { it.equals("admin", ignoreCase = true) }) {
        Scaffold(topBar = { BackBar("Admin", onBack) }) { AdminHubNoAccess() }
        // Returning here keeps the four sections and their navigation callbacks out of the
        // composition for non-admins.
        return
    }
    Scaffold(topBar = { BackBar("Admin", onBack) }) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(bottom = 32.dp),
        ) {
            ListSection("Content") {
                AdminHubContentRows(onOpen)
            }
            ListSection("Communication") {
                AdminHubCommunicationRows(onOpen)
            }
            ListSection("People") {
                AdminHubPeopleRows(onOpen)
            }
            ListSection("Data") {
                AdminHubDataRows(onOpen)
            }
        }
    }
}

/** Shown instead of the hub to a user without the `admin` role. */
@Composable
private fun AdminHubNoAccess() {
    EmptyState(
        title = "Admins only",
        modifier = Modifier.fillMaxSize(),
        subtitle = "Your account doesn't have the admin role.",
        icon = Icons.Filled.Lock,
    )
}

/**
 * Keys are resource keys for AdminResources.byKey, and all four rows in this section share the
 * Folder icon.
 */
@Composable
private fun AdminHubContentRows(onOpen: (String) -> Unit) {
    adminRows(listOf("trips", "places", "itineraries", "reminders"), Icons.Filled.Folder, onOpen)
}

/** Announcement records, then the notification composer. */
@Composable
private fun AdminHubCommunicationRows(onOpen: (String) -> Unit) {
    adminRows(listOf("announcements"), Icons.Filled.Campaign, onOpen)
    ListRowDivider()
    ListRow(
        title = "Send a notification",
        icon = Icons.Filled.Notifications,
        showChevron = true,
        onClick = { onOpen("adminBroadcast") },
    )
}

/**
 * Same pattern as the content section, with the People icon on all four rows.
 */
@Composable
private fun AdminHubPeopleRows(onOpen: (String) -> Unit) {
    adminRows(listOf("users", "accounts", "profiles", "friendships"), Icons.Filled.People, onOpen)
}

/** Reservation records, then the system health screen. */
@Composable
private fun AdminHubDataRows(onOpen: (String) -> Unit) {
    adminRows(listOf("reservations"), Icons.Filled.Storage, onOpen)
    ListRowDivider()
    ListRow(
        title = "System Health",
        icon = Icons.Filled.MonitorHeart,
        showChevron = true,
        onClick = { onOpen("adminHealth") },
    )
}

/**
 * Emits one row per key that AdminResources knows, and each row opens that key's record list.
 */
@Composable
private fun adminRows(keys: List<String>, icon: ImageVector, onOpen: (String) -> Unit) {
    keys.forEachIndexed { index, key ->
        val resource = AdminResources.byKey(key) ?: return@forEachIndexed
        // The divider depends on the position in keys, not on how many rows have been drawn, so it
        // goes before every entry after the first.
        if (index > 0) ListRowDivider()
        ListRow(
            title = resource.title,
            icon = icon,
            showChevron = true,
            onClick = { onOpen("adminList/$key") },
        )
    }
}
@Composable
fun AdminRecordListScreen(key: String, onBack: () -> Unit) {
    // A null resource (unknown key) leaves rows empty and makes the title fall back to "Records".
    val resource = remember(key) { AdminResources.byKey(key) }
    var rows by remember { mutableStateOf<List<AdminRow>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // The expanded state is handed to AdminRecordItemContent together with the filtered list, so
    // it is shared by every item in the list.
    val expanded = remember { mutableStateOf<String?>(null) }

    // This runs on first composition and again whenever key changes, replacing rows with the new
    // resource's records.
    LaunchedEffect(key) {
        // A failed load shows as an empty list.
        rows = resource?.let { runCatching { it.load() }.getOrDefault(emptyList()) }.orEmpty()
        // loaded becomes true even after a failure, so a failed load reads as "Nothing here"
        // rather than staying on "Loading…".
        loaded = true
    }

    // The filter matches against one joined string, so a match can span fields; for title "Oslo",
    // subtitle null, badge "new" and id "42" the text is "Oslo  new 42", and the query "new 4"
    // matches.
    val filtered = remember(rows, query) {
        // A query of only spaces counts as blank and shows every row.
        if (query.isBlank()) rows
        else rows.filter { row ->
            "${row.title} ${row.subtitle.orEmpty()} ${row.badge.orEmpty()} ${row.id}"
                .contains(query, ignoreCase = true)
        }
    }

    Scaffold(topBar = { BackBar(resource?.title ?: "Records", onBack) }) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text("Search ${resource?.title ?: "records"}") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
            // Empty state label: before the load finishes it shows "Loading…" with a progress
            // indicator, a load that returned nothing shows "Nothing here", and rows that the
            // query filtered out show "No matches".
            if (filtered.isEmpty()) {
                EmptyState(
                    title = if (!loaded) "Loading…" else if (rows.isEmpty()) "Nothing here" else "No matches",
                    modifier = Modifier.fillMaxSize(),
                    showProgress = !loaded,
                )
            } else {
                // With 10 rows loaded and 3 matching the query, this reads "3 of 10".
                Text(
                    text = "${filtered.size} of ${rows.size}",
                    style = MaterialTheme.typography.labelLarge,
                    color = OUTboundTheme.colors.secondaryLabel,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
                LazyColumn(Modifier.fillMaxSize()) {
                    // Items are keyed by row id, and LazyColumn rejects duplicate keys, so ids
                    // must be unique within the filtered list.
                    items(filtered.size, key = { filtered[it].id }) { index ->
                        AdminRecordItemContent(filtered, expanded)(this, index)
                    }
                }
            }
        }
    }
}

// --- System Health -----------------------------------------------------------
//
// Each count is the number of records a resource's load() returns. A load that
// fails shows as -1 rather than as an empty collection.

@Composable
fun AdminSystemHealthScreen(onBack: () -> Unit) {
    // The raw MutableState objects are kept so they can be passed to
    // AdminSystemHealthCountsContent, while the delegated vars read and write the same state.
    val countsState = remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    var counts by countsState
    val loadedState = remember { mutableStateOf(false) }
    var loaded by loadedState
    // These three session values are passed as State objects to AdminSystemHealthRows, which reads
    // them there.
    val user = SharedData.activeUser.collectAsStateWithLifecycle()
    val profile = SharedData.activeProfile.collectAsStateWithLifecycle()
    val authState = SharedData.authenticationState.collectAsStateWithLifecycle()

    // Resources load one after another in AdminResources.all order; resources titled A returning
    // 12 records and B whose load throws give [(A, 12), (B, -1)].
    LaunchedEffect(Unit) {
        counts = AdminResources.all.map { resource ->
            resource.title to runCatching { resource.load().size }.getOrDefault(-1)
        }
        // loaded flips only after every resource has been tried, so one slow load holds back all
        // the counts.
        loaded = true
    }

    Scaffold(topBar = { BackBar("System Health", onBack) }) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(bottom = 32.dp),
        ) {
            ListSection("Records") {
                // The helper returns a composable lambda, and the trailing () invokes it right
                // away inside the section.
                AdminSystemHealthCountsContent(loadedState, countsState)()
            }
            ListSection("This session") {
                AdminSystemHealthRows(user, profile, authState)
            }
        }
    }
}

// --- Notification Composer ---------------------------------------------------

@Composable
fun NotificationComposerScreen(onBack: () -> Unit) {
    // Each field keeps its MutableState object so that sendNotificationBroadcast can read the
    // inputs and write the result, confirming and sending flags.
    val titleState = remember { mutableStateOf("") }
    var title by titleState
    val bodyState = remember { mutableStateOf("") }
    var body by bodyState
    // The audience starts as "trip", so a trip must be picked before sending unless the switch
    // moves the audience to "all".
    val audienceState = remember { mutableStateOf("trip") }
    var audience by audienceState
    val tripIdState = remember { mutableStateOf("") }
    var tripId by tripIdState
    var trips by remember { mutableStateOf<List<Trip>>(emptyList()) }
    val sendingState = remember { mutableStateOf(false) }
    var sending by sendingState
    // Empty until the first send reports back.
    val resultState = remember { mutableStateOf("") }
    val result by resultState
    val confirmingState = remember { mutableStateOf(false) }
    var confirming by confirmingState
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        // Any exception that escapes, whether HTTP, a network failure with no usable cache, or a
        // decode error, leaves the trip list empty.
        trips = runCatching {
            val path = "trips"
            // The cache key is built from the path with null parameters, the same pair passed to
            // rawGet.
            val cacheKey = ResponseCache.key(path, null)
            try {
                val raw = ApiClient.rawGet(path, null)
                // Decoding comes before cacheOnSuccess, so a body that cannot be parsed as trips
                // throws here and is never written to the cache.
                val decoded = ApiClient.json.decodeFromString<List<Trip>>(raw)
                ApiClient.cacheOnSuccess(raw, path, cacheKey)
                decoded
            } catch (e: ApiHttpException) {
                // The server answered; only network failures fall back to the cache.
                throw e
            } catch (e: IOException) {
                // A missing cache entry, or one whose body fails to decode, yields null, and
                // OfflineState is told about the cache only when decoding succeeds.
                val cached = ResponseCache.shared.load(path, cacheKey)
                val fromCache = cached?.let { hit ->
                    runCatching { ApiClient.json.decodeFromString<List<Trip>>(hit.body) }.getOrNull()
                        ?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                }
                // With no usable cache, the original IOException is rethrown so runCatching turns
                // it into an empty list.
                fromCache ?: throw e
            }
        }.getOrDefault(emptyList())
    }

    // For example, with the audience at "trip" and no trip picked, canSend is false even when the
    // title and body are filled in.
    val canSend = title.isNotBlank() && body.isNotBlank() &&
        (audience == "all" || tripId.isNotBlank())
    // This label feeds both the warning text and the button label.
    val scopeLabel = when {
        audience == "all" -> "everyone"
        // A tripId missing from the loaded trips, or a trip with a null name, shows as "this
        // trip".
        tripId.isNotBlank() -> trips.firstOrNull { it.id == tripId }?.name ?: "this trip"
        else -> "no one yet"
    }

    Scaffold(topBar = { BackBar("Send a notification", onBack) }) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            OutlinedTextField(
                value = title, onValueChange = { title = it }, label = { Text("Title") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = body, onValueChange = { body = it }, label = { Text("Message") },
                minLines = 3, modifier = Modifier.fillMaxWidth(),
            )

            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                Text("Send to everyone, not one trip", style = MaterialTheme.typography.bodyMedium)
                // Toggling only rewrites audience, so tripId survives a round trip from "trip" to
                // "all" and back.
                Switch(
                    checked = audience == "all",
                    onCheckedChange = { audience = if (it) "all" else "trip" },
                )
            }

            // The trip picker is composed only for the "trip" audience and lists whatever the
            // startup load returned, possibly nothing.
            if (audience == "trip") {
                Text("Trip", style = MaterialTheme.typography.labelLarge)
                // Selection is shown only through the subtitle; tapping a row sets tripId to that
                // trip's id, and choosing another row replaces it.
                trips.forEach { trip ->
                    val selected = trip.id == tripId
                    ListRow(
                        title = trip.name ?: "Trip",
                        subtitle = if (selected) "Selected" else "",
                        onClick = { tripId = trip.id },
                    )
                }
            }

            if (confirming) {
                // Two-step send: the first tap only shows this warning.
                Text(
                    "This sends immediately to $scopeLabel, on iOS and Android. There is no undo.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = OUTboundTheme.colors.destructive,
                )
            }

            // Sending takes two taps. The first tap only sets confirming and shows the warning.
            // The second tap sends the broadcast. While sending is true the button stays
            // disabled, so a third tap cannot start a second send.
            Button(
                onClick = {
                    if (!confirming) { confirming = true; return@Button }
                    sending = true
                    scope.launch {
                        // tripId is sent only while the audience is "trip", so a trip picked
                        // before switching to everyone is dropped. A successful send clears
                        // confirming, so the next send needs both taps again; a failed one stays
                        // at the confirm step.
                        sendNotificationBroadcast(
                            titleState, bodyState, audienceState, tripIdState,
                            resultState, confirmingState, sendingState,
                        )
                    }
                },
                enabled = canSend && !sending,
                modifier = Modifier.fillMaxWidth(),
            ) { NotificationAudienceLabel(scopeLabel, confirmingState) }

            // An empty result, the state before any send reports back, shows no text at all.
            result.takeIf { it.isNotEmpty() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
            }
        }
    }
}
