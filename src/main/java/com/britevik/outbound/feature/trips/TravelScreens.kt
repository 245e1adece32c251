/*
 * Builds three screens (a travel map, a stats passport and a badge grid) from one loaded history
 * of sailed voyages. rememberTravelHistory reads the active account's reservations, fetches each
 * distinct trip, keeps those whose UTC start date is on or before today, and attaches each kept
 * trip's places. Every fetch goes through getCached, which decodes a fresh response and falls back
 * to a stored body only on IOException. Each screen calls the loader itself, so each runs its own
 * fetch, and shows a loading or empty state until it has something to draw. The map's satellite
 * choice is read from and written to the LocalPrefs flag.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.maps.MapKitWebView
import com.britevik.outbound.core.maps.MapPin
import com.britevik.outbound.core.maps.MapPolyline
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Reservation
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.util.UTC
import com.britevik.outbound.core.util.parseApiDate
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.LocalPrefs
import com.britevik.outbound.ui.theme.OUTboundTheme

import java.io.IOException
import java.time.Instant
import java.time.LocalDate

import kotlin.math.roundToInt

import kotlinx.coroutines.ensureActive
import kotlinx.serialization.decodeFromString

// ── Travel Map ───────────────────────────────────────────────────────────────
// Everywhere the traveller has a pin for, across every voyage that has already
// sailed (start date on or before today).

private const val TRAVEL_MAP_SATELLITE = "travelMapSatellite"

/**
 * GETs [fetch] and decodes it as [T], caching the body on success. On a network
 * failure the last cached body is used instead; HTTP errors are rethrown.
 */
private suspend inline fun <reified T> ApiClient.getCached(resource: String, cacheKey: String, fetch: () -> String): T {
    // Decoding comes before caching, so a body that fails to decode is never stored, and its
    // decode exception is not an IOException and reaches the caller.
    try {
        val body = fetch()
        val value = json.decodeFromString<T>(body)
        cacheOnSuccess(body, resource, cacheKey)
        return value
    } catch (e: ApiHttpException) {
        throw e
    } catch (e: IOException) {
        // Looked up with the same resource and cacheKey that cacheOnSuccess stored under.
        val cached = ResponseCache.shared.load(resource, cacheKey)
        val value = if (cached != null) {
            // A cached body that no longer decodes counts as no cache. OfflineState is noted only
            // when a cached value is actually returned.
            runCatching { json.decodeFromString<T>(cached.body) }.getOrNull()
                ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
        } else {
            null
        }
        // With no usable cache, the original network exception is thrown, not a decode error.
        return value ?: throw e
    }
}

/**
 * Every voyage that has already sailed, with its pins.
 */
@Composable
private fun rememberTravelHistory(): Pair<List<MappedTrip>, Boolean> {
    var history by remember { mutableStateOf<List<MappedTrip>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    // LaunchedEffect is keyed on this id, so an account change cancels the running load and starts
    // a new one.
    val accountId = SharedData.activeAccount.value?.id

    LaunchedEffect(accountId) {
        // Without an account, loading ends with an empty history (an earlier account's is dropped),
        // so the screens show their empty state instead of spinning forever.
        if (accountId == null) { history = emptyList(); loaded = true; return@LaunchedEffect }

        // Any failure here, including an HTTP error or an offline read with no cache, becomes an
        // empty list, so the load still ends with loaded = true. runCatching also swallows
        // cancellation, which is why ensureActive is checked before publishing.
        val reservations = runCatching {
            val query = mapOf("accountId" to accountId)
            ApiClient.getCached<List<Reservation>>("reservations", ResponseCache.key("reservations", query)) {
                ApiClient.rawGet("reservations", query)
            }
        }.getOrDefault(emptyList())

        val today = LocalDate.now(UTC)
        // Reservations without a trip are dropped, and distinct fetches a trip booked by several
        // reservations only once.
        val tripIds = reservations.mapNotNull { it.tripId }.distinct()
        val mapped = mutableListOf<MappedTrip>()
        for (id in tripIds) {
            // Besides a 404, any other failure for this trip (other HTTP status, offline with no
            // cache, bad body) is caught by runCatching and also skips just this trip.
            val trip = runCatching {
                try {
                    ApiClient.getCached<Trip>("trips", ResponseCache.key("trips", id)) {
                        ApiClient.rawGet("trips/$id")
                    }
                } catch (e: ApiHttpException) {
                    // A trip that no longer exists is skipped.
                    if (e.status != 404) throw e
                    null
                }
            }.getOrNull() ?: continue
            // A trip whose start date is missing or unparseable is skipped. The instant is read as
            // a UTC calendar date, so a voyage starting today counts as sailed.
            val start = parseApiDate(trip.startDate)?.atZone(UTC)?.toLocalDate()
                ?: continue
            if (start > today) continue // not sailed yet → never drop a pin
            // If places fail to load, the trip is still kept with no places: it counts as a voyage
            // and can earn a badge but adds no pins.
            val routePlaces = runCatching {
                val query = mapOf("tripId" to id)
                ApiClient.getCached<List<Place>>("places", ResponseCache.key("places", query)) {
                    ApiClient.rawGet("places", query)
                }
            }.getOrDefault(emptyList())
            mapped.add(MappedTrip(trip, routePlaces))
        }
        // History is published once, after every trip is processed, so the screens stay in the
        // loading state until the whole loop finishes. A cancelled load, whose failures were only
        // its cancellation, publishes nothing.
        ensureActive()
        history = mapped
        loaded = true
    }
    // loaded is not reset when the account changes, so the previous account's history stays
    // visible until the new load publishes.
    return history to loaded
}

/**
 * Shows every sailed voyage's ports as pins plus one route line per voyage, with a layers menu to
 * switch standard and satellite.
 */
@Composable
fun TravelMapScreen(onBack: () -> Unit) {
    val (history, loaded) = rememberTravelHistory()
    val prefs = LocalPrefs.current
    // Defaults to satellite when the pref has no value. rememberSaveable keeps the choice across
    // configuration changes, and each selection is written back to prefs.
    var satellite by rememberSaveable { mutableStateOf(prefs.flag(TRAVEL_MAP_SATELLITE) ?: true) }

    Scaffold(
        topBar = {
            BackBar("Travel Map", onBack) {
                var expanded by remember { mutableStateOf(false) }
                IconButton(onClick = { expanded = true }) {
                    Icon(Icons.Filled.Layers, contentDescription = "Map layers")
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // One selection updates the map, persists the flag and closes the menu.
                    mapTypeMenuItems(satellite, { satellite = it; prefs.setFlag(TRAVEL_MAP_SATELLITE, it); expanded = false })
                }
            }
        },
    ) { inner ->
        if (history.isEmpty()) {
            // Before loading ends this shows a progress state. After it, an empty history shows
            // the no-voyages message instead.
            EmptyState(
                if (loaded) "No voyages yet" else "Loading…",
                modifier = Modifier.fillMaxSize().padding(inner),
                subtitle = if (loaded) "Your ports will appear here once you've sailed." else null,
                icon = Icons.Filled.Map,
                showProgress = !loaded,
            )
            return@Scaffold
        }

        // All pins, across all sailed voyages.
        val allPins = remember(history) {
            // Only places with both coordinates get a pin. The title falls back from locationName
            // to name to an empty string, and the subtitle is the voyage's name.
            history.flatMap { mt ->
                mt.places.filter { it.latitude != null && it.longitude != null }.map { p ->
                    MapPin(p.id, p.latitude!!, p.longitude!!, p.locationName ?: p.name.orEmpty(), subtitle = mt.trip.name.orEmpty())
                }
            }
        }
        // Each voyage's port-to-port route, drawn as a polyline in calendar order (start date, as
        // the stats and the trip map order them).
        val polylines = remember(history) {
            // Places are ordered by start date, and undated places sort last via Instant.MAX. A
            // voyage needs two located places for a line, so a trip with three places, one lacking
            // a latitude, draws a single segment.
            history.mapNotNull { mt ->
                val pts = mt.places.filter { it.latitude != null && it.longitude != null }
                    .sortedBy { parseApiDate(it.startDate) ?: Instant.MAX }
                if (pts.size < 2) null else MapPolyline(pts.map { listOf(it.latitude!!, it.longitude!!) }, geodesic = true)
            }
        }
        // "hybrid" is sent for satellite and "standard" otherwise.
        MapKitWebView(
            pins = allPins,
            polylines = polylines,
            modifier = Modifier.fillMaxSize().padding(inner),
            mapType = if (satellite) "hybrid" else "standard",
        )
    }
}

// ── OUTbound Passport ────────────────────────────────────────────────────────

@Composable
fun TravelPassportScreen(onBack: () -> Unit) {
    // Each call runs its own load, independent of the map and badge screens.
    val (history, loaded) = rememberTravelHistory()
    // Stats are recomputed only when a new history list is published.
    val stats = remember(history) { TravelStats.from(history) }

    Scaffold(topBar = { BackBar("OUTbound Passport", onBack) }) { inner ->
        if (history.isEmpty()) {
            EmptyState(
                if (loaded) "Nothing stamped yet" else "Loading…",
                modifier = Modifier.fillMaxSize().padding(inner),
                subtitle = if (loaded) "Sail with OUTbound and your passport fills up." else null,
                icon = Icons.Filled.EmojiEvents,
                showProgress = !loaded,
            )
            return@Scaffold
        }

        // The gradient is applied inside the scaffold padding and scrolls with the content, and
        // the inner 16 dp padding sits inside the scroll.
        Column(
            modifier = Modifier.fillMaxSize().padding(inner)
                .background(Brush.verticalGradient(listOf(Color(0xFF0D1226), Color(0xFF1A0D2E))))
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                StatCard("${stats.tripCount}", "Voyages", Modifier.weight(1f))
                StatCard("${stats.cityCount}", "Ports", Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                StatCard("${stats.travelDays}", "Days travelling", Modifier.weight(1f))
                // Shown in rounded thousands, so 12,600 miles reads "13k" and anything under 500
                // reads "0k".
                StatCard("${(stats.estimatedMiles / 1000).roundToInt()}k", "Miles sailed", Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                StatCard("${stats.portDays}", "Port calls", Modifier.weight(1f))
                StatCard("${stats.seaDays}", "Days at sea", Modifier.weight(1f))
            }
            // Each card appears only when its data is non-empty, and the chart helpers rely on
            // that because maxOf and max throw on empty input.
            if (stats.milesByYear.isNotEmpty()) PassportCard("Miles by year") { milesByYearContent(stats) }
            if (stats.tripsByYear.isNotEmpty()) PassportCard("Voyages by year") { tripsByYearContent(stats) }
            // The direction card is hidden when every bucket is zero, which also covers an empty
            // bucket array.
            if (stats.directionBuckets.any { it > 0 }) PassportCard("Which way you sail") { directionContent(stats) }
            stats.longestLeg?.let { leg -> PassportCard("Longest single hop") { TravelLegLabel(leg) } }
            if (stats.northernmost != null || stats.southernmost != null) PassportCard("Extremes") { TravelStatsExtremes(stats) }
        }
    }
}

/**
 * Callers pass weight(1f), so two cards split a row evenly.
 */
@Composable
private fun StatCard(value: String, label: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(16.dp)).background(Color.White.copy(alpha = 0.08f)).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(value, style = MaterialTheme.typography.displayLarge, color = Color.White, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.labelLarge, color = Color.White.copy(alpha = 0.7f), textAlign = TextAlign.Center)
    }
}

/**
 * Wraps a titled section in the same translucent rounded style as StatCard.
 */
@Composable
private fun PassportCard(title: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color.White.copy(alpha = 0.08f)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = Color.White)
        content()
    }
}

/** The map type choices of the Travel Map's layers menu; [onSelect] gets true for satellite. */
@Composable
private fun mapTypeMenuItems(satellite: Boolean, onSelect: (Boolean) -> Unit) {
    // The check mark follows the current satellite state, not the item last tapped.
    DropdownMenuItem(
        text = { Text("Standard") },
        onClick = { onSelect(false) },
        trailingIcon = { if (!satellite) Icon(Icons.Filled.Check, contentDescription = null) },
    )
    DropdownMenuItem(
        text = { Text("Satellite") },
        onClick = { onSelect(true) },
        trailingIcon = { if (satellite) Icon(Icons.Filled.Check, contentDescription = null) },
    )
}

/** Miles per travel year, each bar relative to the busiest year. */
@Composable
private fun milesByYearContent(stats: TravelStats) {
    // The max > 0 guard avoids dividing by zero. With a busiest year of 2,000 miles, a 500-mile
    // year gets a quarter-length bar.
    val max = stats.milesByYear.maxOf { it.second }
    stats.milesByYear.forEach { (year, miles) ->
        BarRow("$year", if (max > 0) miles / max else 0.0, "${miles.roundToInt()} mi")
    }
}

/** Voyages per travel year, each bar relative to the busiest year. */
@Composable
private fun tripsByYearContent(stats: TravelStats) {
    // The count is converted to Double first, so 1 of 3 gives about 0.33 instead of integer 0.
    val max = stats.tripsByYear.maxOf { it.second }
    stats.tripsByYear.forEach { (year, count) ->
        BarRow("$year", if (max > 0) count.toDouble() / max else 0.0, "$count")
    }
}

/** Legs per compass heading, each bar relative to the most sailed heading. */
@Composable
private fun directionContent(stats: TravelStats) {
    // Bucket index and compassLabels index must line up, since each label is looked up by the
    // bucket's position.
    val max = stats.directionBuckets.max()
    stats.directionBuckets.forEachIndexed { index, count ->
        BarRow(TravelStats.compassLabels[index], if (max > 0) count.toDouble() / max else 0.0, "$count")
    }
}

/** A small horizontal proportion bar (0…1). */
@Composable
internal fun BarRow(label: String, fraction: Double, valueLabel: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The fixed 44 dp label width keeps every bar's track starting at the same x.
        Text(label, style = MaterialTheme.typography.labelLarge, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.size(width = 44.dp, height = 18.dp))
        Box(modifier = Modifier.weight(1f).height(14.dp).clip(RoundedCornerShape(7.dp)).background(Color.White.copy(alpha = 0.12f))) {
            // The fraction is clamped to 0…1, and the inner box fills that share of the track's
            // width.
            Box(modifier = Modifier.fillMaxWidth(fraction.coerceIn(0.0, 1.0).toFloat()).fillMaxSize().clip(RoundedCornerShape(7.dp)).background(OUTboundTheme.colors.brandSky))
        }
        Text(valueLabel, style = MaterialTheme.typography.labelMedium, color = Color.White.copy(alpha = 0.7f))
    }
}

// ── Badges ───────────────────────────────────────────────────────────────────
// A trip earns a badge by having a pin image ([pinImage]).

@Composable
fun OUTboundBadgesScreen(onBack: () -> Unit) {
    val (history, loaded) = rememberTravelHistory()
    // Only trips with a non-blank pinImage count. The image itself is not drawn here, and each
    // badge shows a generic trophy icon.
    val earned = remember(history) { history.map { it.trip }.filter { !it.pinImage.isNullOrBlank() } }

    Scaffold(topBar = { BackBar("Badges", onBack) }) { inner ->
        if (earned.isEmpty()) {
            EmptyState(
                if (loaded) "No Badges Yet" else "Loading your badges…",
                modifier = Modifier.fillMaxSize().padding(inner),
                subtitle = if (loaded) "You'll earn a trip pin once you set sail on each OUTbound voyage." else null,
                icon = Icons.Filled.EmojiEvents,
                showProgress = !loaded,
            )
            return@Scaffold
        }
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 110.dp),
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Keying by trip id keeps each cell tied to its trip when the list changes.
            items(earned, key = { it.id }) { trip ->
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(
                        modifier = Modifier.size(96.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.08f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.EmojiEvents, contentDescription = null, tint = Color.White.copy(alpha = 0.7f))
                    }
                    Text(trip.name.orEmpty(), style = MaterialTheme.typography.labelLarge, color = Color.White, textAlign = TextAlign.Center)
                }
            }
        }
    }
}
