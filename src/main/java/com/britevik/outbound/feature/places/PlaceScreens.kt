/*
 * Two Compose screens load a trip's places and one place's detail. Each fetch gets live JSON
 * through ApiClient and caches the body once it decodes. On an IOException it decodes the last
 * cached body from ResponseCache and reports the stored time to OfflineState. PlacesScreen holds
 * the list and a loaded flag in remembered state. PlaceDetailScreen loads the place and then its
 * guides, one after the other in a single effect, and its loadingGuide flag drives both the
 * loading and unavailable states. PlaceGuideSection decodes the guide's spots string into rows,
 * and a spot with a URL opens it when tapped.
 */
package com.britevik.outbound.feature.places

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.maps.MapKitWebView
import com.britevik.outbound.core.maps.MapPin
import com.britevik.outbound.core.maps.MapRegion
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.PlaceGuide
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.components.SectionHeader
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * The trip's places and a place's detail.
 *
 * `GET /places` returns an **array**; `GET /places/{id}` a single [Place]. PlaceDetail pins the
 * place on a map and shows its description and guide.
 */

@Composable
fun PlacesScreen(tripId: String, onBack: () -> Unit, onOpenPlace: (String) -> Unit) {
    // Starts empty and is replaced once per tripId by the effect below.
    var places by remember { mutableStateOf(emptyList<Place>()) }
    // Separates "not fetched yet" from "fetched and empty", so the empty state is not shown before
    // the first load ends.
    var loaded by remember { mutableStateOf(false) }
    // Try live and cache on success; on a network failure fall back to the last cached list.
    // Any failure leaves the list empty.
    LaunchedEffect(tripId) {
        // The outer runCatching absorbs every failure, including the rethrown HTTP error and the
        // IOException rethrown when no cache is usable, and turns it into an empty list.
        places = runCatching {
            val params = mapOf("tripId" to tripId)
            // The same name and params form the key for both the cache write and the offline read,
            // so they hit one entry.
            val key = ResponseCache.key("places", params)
            try {
                val body = ApiClient.rawGet("places", params)
                ApiClient.json.decodeFromString(ListSerializer(Place.serializer()), body)
                    .also { ApiClient.cacheOnSuccess(body, "places", key) }
            } catch (e: ApiHttpException) {
                // The server answered, so an HTTP error is not treated as offline and the cache is
                // not consulted; the outer runCatching then yields an empty list.
                throw e
            } catch (e: IOException) {
                // This is null when nothing is cached. A cached body that fails to decode also
                // gives null through the inner runCatching, and either case rethrows the original
                // IOException. OfflineState is told only when a cached list really decodes.
                val cached = ResponseCache.shared.load("places", key)
                cached?.let {
                    runCatching { ApiClient.json.decodeFromString(ListSerializer(Place.serializer()), it.body) }
                        .getOrNull()
                        ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                } ?: throw e
            }
        }.getOrDefault(emptyList())
        // Reached on every path because runCatching never throws, so the screen always leaves its
        // pre-load state.
        loaded = true
    }

    Scaffold(topBar = { BackBar(title = "Places", onBack = onBack) }) { padding ->
        if (places.isEmpty() && loaded) {
            // Shown only after a finished load that found zero places.
            EmptyState(
                title = "No places yet",
                subtitle = "Ports and points of interest for this trip will appear here.",
                icon = Icons.Filled.Place,
                modifier = Modifier.fillMaxSize().padding(padding),
            )
        } else {
            // Before the load finishes, this renders an empty list with no progress indicator.
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Ids must be unique within the list, since LazyColumn rejects duplicate keys.
                items(places, key = { it.id }) { place ->
                    PlaceRow(place, onOpenPlace)
                }
            }
        }
    }
}

@Composable
fun PlaceDetailScreen(placeId: String, onBack: () -> Unit) {
    // Null until the effect ends, and it stays null after a 404 or a failed load.
    var place by remember { mutableStateOf<Place?>(null) }
    var guide by remember { mutableStateOf<PlaceGuide?>(null) }
    // Starts true and is cleared only after both fetches, so it is the whole screen's loading flag
    // and not just the guide's.
    var loadingGuide by remember { mutableStateOf(true) }
    val uriHandler = LocalUriHandler.current

    LaunchedEffect(placeId) {
        // Try live, cache on success; a 404 means no place; on a network failure fall back to the
        // last cached place.
        place = runCatching {
            // One key serves both the cache write and the offline read for this place.
            val key = ResponseCache.key("places", placeId)
            try {
                val body = ApiClient.rawGet("places/$placeId")
                ApiClient.json.decodeFromString(Place.serializer(), body)
                    .also { ApiClient.cacheOnSuccess(body, "places", key) }
            } catch (e: ApiHttpException) {
                // A 404 gives a null place without checking the cache. Any other status rethrows,
                // and getOrNull below also turns that into null.
                if (e.status == 404) null else throw e
            } catch (e: IOException) {
                // Unlike the list fetches, nothing is rethrown here. A missing or undecodable
                // cache entry simply gives a null place.
                val cached = ResponseCache.shared.load("places", key)
                cached?.let {
                    runCatching { ApiClient.json.decodeFromString(Place.serializer(), it.body) }
                        .getOrNull()
                        ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                }
            }
        }.getOrNull()

        // The guide for this place; only the first one is shown.
        guide = runCatching {
            // The guide fetch runs after the place fetch ends, whatever its outcome, even after a
            // 404. Its failures all become a null guide.
            val params = mapOf("placeId" to placeId)
            val key = ResponseCache.key("placeGuides", params)
            try {
                // Only the first guide in the list is kept, and an empty list also gives a null
                // guide.
                val body = ApiClient.rawGet("placeGuides", params)
                ApiClient.json.decodeFromString(ListSerializer(PlaceGuide.serializer()), body)
                    .also { ApiClient.cacheOnSuccess(body, "placeGuides", key) }
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                val cached = ResponseCache.shared.load("placeGuides", key)
                cached?.let {
                    runCatching { ApiClient.json.decodeFromString(ListSerializer(PlaceGuide.serializer()), it.body) }
                        .getOrNull()
                        ?.also { OfflineState.noteServedFromCache(cached.storedAtMillis) }
                } ?: throw e
            }.firstOrNull()
        }.getOrNull()
        // Place and guide are both assigned before this, so the UI moves straight from loading to
        // content or to the unavailable message.
        loadingGuide = false
    }

    // A blank locationName falls through to name. For example, locationName "  " with name
    // "Harbour" gives "Harbour", and both null give "Place".
    val title = place?.locationName?.ifBlank { null } ?: place?.name ?: "Place"
    Scaffold(topBar = { BackBar(title = title, onBack = onBack) }) { padding ->
        val current = place
        // `place` is null until the effect finishes, and it stays null after a 404 or a failed
        // load; loadingGuide turns false once both fetches have ended, so that shows as unavailable.
        if (current == null) {
            // A null place while loadingGuide is still true means the fetches are still running; a
            // null place once it is false means the load ended without a place.
            if (loadingGuide) EmptyState(title = "Loading…", showProgress = true, modifier = Modifier.fillMaxSize().padding(padding))
            else EmptyState(title = "Place Unavailable", subtitle = "This place couldn't be loaded.", modifier = Modifier.fillMaxSize().padding(padding))
            // Skips the detail layout below, since it needs a non-null place.
            return@Scaffold
        }
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Map pinned to the place, when it has coordinates.
            val lat = current.latitude
            val lon = current.longitude
            // The map appears only when both coordinates are present.
            if (lat != null && lon != null) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                        .height(200.dp).clip(RoundedCornerShape(12.dp)),
                ) {
                    // Shows a single pin centred in a fixed region 0.12 degrees wide on each axis,
                    // and the map does not respond to input. A null name or location becomes an
                    // empty label.
                    MapKitWebView(
                        pins = listOf(MapPin(current.id, lat, lon, current.name ?: "", current.locationName ?: "")),
                        modifier = Modifier.fillMaxSize(),
                        region = MapRegion(lat, lon, latitudeDelta = 0.12, longitudeDelta = 0.12),
                        interactive = false,
                    )
                }
            }
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A null name renders as empty text rather than hiding the row.
                Text(text = current.name ?: "", style = MaterialTheme.typography.displayMedium)
                current.description?.takeIf { it.isNotBlank() }?.let {
                    Text(text = it, style = MaterialTheme.typography.bodyLarge)
                }
            }
            // The place is assigned before the guide fetch starts, so the place content can show
            // with this spinner while the guide is still loading.
            if (loadingGuide) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp) }
            } else if (guide != null) {
                // guide is a delegated var, so Kotlin cannot smart-cast it; the null check just
                // above guards the !! within this composition.
                PlaceGuideSection(guide!!, onOpenUrl = uriHandler::openUri)
            }
        }
    }
}

/**
 * The guide for a place ([PlaceGuide]): "Ashore" — its overview — and "Worth a look" — its spots
 * in stored order (`spots` is a JSON string and is decoded here).
 */
@Composable
private fun PlaceGuideSection(guide: PlaceGuide, onOpenUrl: (String) -> Unit) {
    // Decoding reruns only when the spots string changes. The parser ignores unknown keys, so
    // extra fields in a spot do not fail the whole list. A null or malformed string gives an empty
    // list.
    val spots = remember(guide.spots) {
        // `spots` is a JSON string of spot objects; anything that fails to decode gives no spots.
        runCatching { Json { ignoreUnknownKeys = true }.decodeFromString(ListSerializer(GuideSpot.serializer()), guide.spots ?: "") }
            .getOrNull().orEmpty()
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The "Ashore" header and text appear only for a non-blank overview.
        guide.overview?.takeIf { it.isNotBlank() }?.let {
            SectionHeader("Ashore")
            Text(
                text = it,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        // The "Worth a look" header appears only when at least one spot decoded.
        if (spots.isNotEmpty()) {
            SectionHeader("Worth a look")
            spots.forEach { spot ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        // A spot with a URL opens it.
                        .then(if (!spot.url.isNullOrBlank()) Modifier.clickable { onOpenUrl(spot.url) } else Modifier)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(text = spot.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                        // This uses the same test as the clickable modifier, so only tappable rows
                        // show the link icon.
                        if (!spot.url.isNullOrBlank()) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    }
                    // Category · "N min walk".
                    val meta = listOfNotNull(
                        spot.category?.ifBlank { null },
                        spot.walkingMinutes?.let { "$it min walk" },
                    ).joinToString(" · ")
                    // For example, category "Museum" with walkingMinutes 5 gives "Museum · 5 min
                    // walk". A blank category with null minutes joins to "", so no line is shown.
                    if (meta.isNotBlank()) {
                        Text(meta, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                    }
                    // A blank or null description is skipped entirely.
                    spot.description?.takeIf { it.isNotBlank() }?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
                    }
                }
                // Every spot is followed by a divider, including the last one.
                ListRowDivider(start = 16.dp)
            }
        }
    }
}
