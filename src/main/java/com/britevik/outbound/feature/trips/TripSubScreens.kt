/*
 * Shows three trip sub-screens: the crew list, the ship (venue) detail and the trip editor, all
 * sharing the same top bar. Each screen starts a LaunchedEffect keyed on its id, fetches JSON with
 * ApiClient.rawGet and decodes it with kotlinx serialization. A successful body is stored through
 * ApiClient.cacheOnSuccess, and on IOException the screen reads the cached copy from ResponseCache
 * instead. The results go into remembered mutable state, and a separate loaded flag tells "still
 * fetching" apart from "fetched but empty". The editor passes its state holders to EditTripTopBar,
 * so both read and write the same values.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.CrewAssignment
import com.britevik.outbound.core.model.CrewMember
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.Venue
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import java.io.IOException

/**
 * Fetches one record and caches the raw body on success. A 404 yields null; when offline the
 * cached copy is used if it still decodes, otherwise null.
 */
private suspend fun <T : Any> fetchRecordOrNull(
    path: String,
    resource: String,
    cacheKey: String,
    deserializer: DeserializationStrategy<T>,
): T? =
    try {
        // The body is decoded before it is cached, so a body that does not decode is never stored.
        // A decoding failure is not an ApiHttpException or an IOException, so it propagates to the
        // caller; every caller shown here wraps the call in runCatching.
        val body = ApiClient.rawGet(path)
        val record = ApiClient.json.decodeFromString(deserializer, body)
        ApiClient.cacheOnSuccess(body, resource, cacheKey)
        record
    } catch (e: ApiHttpException) {
        // Only a 404 becomes null. Any other status is rethrown, and the callers' runCatching then
        // turns it into null as well.
        if (e.status == 404) null else throw e
    } catch (e: IOException) {
        // The fallback gives null when nothing is cached or the cached body no longer decodes.
        // noteServedFromCache runs only when the decode succeeds, and it receives the time the
        // copy was stored.
        ResponseCache.shared.load(resource, cacheKey)?.let { cached ->
            runCatching { ApiClient.json.decodeFromString(deserializer, cached.body) }
                .getOrNull()
                ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
        }
    }

/** Trip crew; each member's title comes from the assignment, falling back to the member's own. */
@Composable
fun TripCrewScreen(tripId: String, onBack: () -> Unit) {
    // Pairs a fetched member with the title chosen for display.
    data class CrewEntry(val member: CrewMember, val title: String?)

    // The list starts empty. Only when loaded is also true does an empty list count as "no crew"
    // rather than "not fetched yet".
    var entries by remember { mutableStateOf<List<CrewEntry>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    LaunchedEffect(tripId) {
        // runCatching turns any failure into an empty list, including an HTTP error or an
        // IOException with no usable cache.
        val assignments = runCatching {
            val params = mapOf("tripId" to tripId)
            val cacheKey = ResponseCache.key("crewAssignments", params)
            val deserializer = ListSerializer(CrewAssignment.serializer())
            try {
                // Unlike fetchRecordOrNull, a 404 here is not treated specially. It is rethrown
                // and ends up as an empty list through getOrDefault.
                val body = ApiClient.rawGet("crewAssignments", params)
                val list = ApiClient.json.decodeFromString(deserializer, body)
                ApiClient.cacheOnSuccess(body, "crewAssignments", cacheKey)
                list
            } catch (e: ApiHttpException) {
                // HTTP errors are not served from the cache.
                throw e
            } catch (e: IOException) {
                // Offline: fall back to the cached list, or fail if there is none.
                ResponseCache.shared.load("crewAssignments", cacheKey)?.let { cached ->
                    runCatching { ApiClient.json.decodeFromString(deserializer, cached.body) }
                        .getOrNull()
                        ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                } ?: throw e
            }
        }.getOrDefault(emptyList())
        // Members are fetched one request at a time, in crew order (sortOrder). Assignments without
        // an id are dropped, as are members whose fetch fails or returns 404.
        entries = assignments.sortedWith(CrewOrderComparator()).mapNotNull { assignment ->
            val crewId = assignment.crewMemberId ?: return@mapNotNull null
            // Each fetch is wrapped on its own, so a failing member drops only that entry. For
            // example, with assignments for crew 7 (no title) and crew 9 (title "Chef"), a 404 for
            // crew 7 leaves a single entry, crew 9 titled "Chef".
            val member = runCatching {
                fetchRecordOrNull("crew/$crewId", "crew", ResponseCache.key("crew", crewId), CrewMember.serializer())
            }.getOrNull()
            // If the assignment has no title, the member's own title is used; if both are null, no
            // title line is shown.
            member?.let { CrewEntry(it, assignment.title ?: it.title) }
        }.distinctBy { it.member.id } // A member with two assignments is listed once, under the first.
        // This is set only after every sequential member fetch has finished, so the empty state
        // cannot flash while members are still arriving.
        loaded = true
    }
    Scaffold(topBar = { BackBar("Crew", onBack) }) { padding ->
        if (entries.isEmpty() && loaded) {
            // Covers three cases: no assignments, a failed assignment fetch, and every member
            // being dropped.
            EmptyState(
                title = "Crew list coming soon",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                subtitle = "The crew for this sailing hasn't been published yet.",
                icon = Icons.Filled.Groups,
            )
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // Items are keyed by member id. The distinctBy above keeps these keys unique,
                // which LazyColumn requires.
                items(entries, key = { it.member.id }) { entry ->
                    Text(entry.member.name.orEmpty())
                    entry.title?.let { Text(it, color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.labelLarge) }
                }
            }
        }
    }
}

/** Ship / venue detail. */
@Composable
fun ShipDetailScreen(venueId: String, tripId: String, onBack: () -> Unit) {
    var venue by remember { mutableStateOf<Venue?>(null) }
    var loaded by remember { mutableStateOf(false) }
    LaunchedEffect(venueId) {
        // Any exception gives null, the same as a 404, so both end as "Ship Unavailable".
        venue = runCatching {
            fetchRecordOrNull("venues/$venueId", "venues", ResponseCache.key("venues", venueId), Venue.serializer())
        }.getOrNull()
        loaded = true
    }
    // The title reads "Ship" while loading, when the venue is unavailable, or when the venue has
    // no name.
    Scaffold(topBar = { BackBar(venue?.name ?: "Ship", onBack) }) { padding ->
        val v = venue
        // venue stays null after a failed fetch or a 404; once the fetch has ended that shows as
        // unavailable instead of loading.
        if (v == null) {
            EmptyState(
                title = if (loaded) "Ship Unavailable" else "Loading…",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                showProgress = !loaded,
            )
            // Leaves the content lambda early, so the detail column is not built without a venue.
            return@Scaffold
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null or blank hero URL adds no image.
            v.heroImage?.takeIf { it.isNotBlank() }?.let { heroUrl ->
                SubcomposeAsyncImage(
                    model = heroUrl,
                    contentDescription = v.name,
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)),
                )
            }
            Text(v.name ?: "", style = MaterialTheme.typography.displayMedium)
            v.operatorName?.let {
                Text(it, color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.bodyMedium)
            }
            // Each stat appears only when its field is non-null; if all three are null the Row is
            // empty.
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
                v.capacity?.let { Stat("$it", "Guests") }
                v.yearBuilt?.let { Stat("$it", "Built") }
                v.imoNumber?.let { Stat(it, "IMO") }
            }
            v.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyLarge)
            }
            // Features come as one comma-separated string. For example, "Spa, , Pool " gives the
            // bullets "Spa" and "Pool", because empty pieces are filtered out after trimming.
            v.features?.takeIf { it.isNotBlank() }?.let { featuresText ->
                val features = featuresText
                    .split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                    Text("Features", style = MaterialTheme.typography.titleMedium)
                    features.forEach {
                        Text("• $it", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // The gallery images are decorative, so they get no content description.
            v.images.forEach { image ->
                SubcomposeAsyncImage(
                    model = image,
                    contentDescription = null,
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)),
                )
            }
        }
    }
}

/**
 * Stacks a bold value above a smaller, secondary-coloured label; ShipDetailScreen uses it for the
 * guest, build and IMO figures.
 */
@Composable
private fun Stat(value: String, label: String) {
    Column(horizontalAlignment = Alignment.Start) {
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(label, color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.labelMedium)
    }
}

/** Trip editor. */
@Composable
fun EditTripScreen(tripId: String, onBack: () -> Unit) {
    // The states themselves are handed to the top bar, whose Save reads and resets them.
    val tripState = remember { mutableStateOf<Trip?>(null) }
    val nameState = remember { mutableStateOf("") }
    val taglineState = remember { mutableStateOf("") }
    val descriptionState = remember { mutableStateOf("") }
    val savingState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // These delegates read and write the same state objects that are handed to EditTripTopBar, so
    // edits made in the fields are visible to the top bar.
    var trip by tripState
    var name by nameState
    var tagline by taglineState
    var description by descriptionState
    val scope = rememberCoroutineScope()
    // When the fetch ends, its result overwrites all three fields, replacing anything typed before
    // then. If the fetch fails or returns 404, trip is null and the fields are set to empty
    // strings.
    LaunchedEffect(tripId) {
        trip = runCatching {
            fetchRecordOrNull("trips/$tripId", "trips", ResponseCache.key("trips", tripId), Trip.serializer())
        }.getOrNull()
        name = trip?.name ?: ""
        tagline = trip?.tagline ?: ""
        description = trip?.description ?: ""
    }
    Scaffold(
        topBar = {
            EditTripTopBar(onBack, scope, tripState, savingState, nameState, taglineState, descriptionState, errorState)
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name") },
            )
            OutlinedTextField(
                value = tagline,
                onValueChange = { tagline = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Tagline") },
            )
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Description") },
                minLines = 4,
            )
            // The message appears only while errorState is non-null. This function never sets it
            // itself; it only passes the holder to EditTripTopBar.
            errorState.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            Text(
                "Dates, ports and the day-by-day programme are edited on the web dashboard.",
                color = OUTboundTheme.colors.secondaryLabel,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/** Shared back-bar used by the sub-screens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    // The title is kept to a single line. The bar colour is brandSky at 18% alpha, and actions
    // defaults to none, so callers add buttons only when they need them.
    TopAppBar(
        title = { Text(title, maxLines = 1) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = OUTboundTheme.colors.brandSky.copy(alpha = 0.18f)),
    )
}
