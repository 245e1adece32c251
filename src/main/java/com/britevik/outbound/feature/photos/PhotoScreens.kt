/*
 * Loads a photo list from the "photos" endpoint and renders it either as a short horizontal strip
 * or as a full grid. Both loaders follow the same path: fetch the raw JSON, decode it, and cache
 * it only after decoding succeeds. On a network IOException they fall back to the cached body for
 * the same key, while HTTP errors and other failures end as an empty list. Every tile is drawn by
 * SensitiveAwareImage, which blurs photos marked sensitive until tapped when the account or local
 * filter is on.
 */
package com.britevik.outbound.feature.photos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Photo
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.LocalPrefs
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.builtins.ListSerializer

/** Horizontal strip of a trip's photos. */
@Composable
fun TripPhotosStrip(tripId: String, onSeeAll: () -> Unit, modifier: Modifier = Modifier) {
    // Starts empty and has no loaded flag, so the strip shows "No photos yet" until the fetch
    // finishes, and also whenever the fetch fails.
    var photos by remember { mutableStateOf<List<Photo>>(emptyList()) }
    // Keyed on tripId, so a new trip cancels the running fetch and starts another one;
    // cancellation reaches the getOrElse below.
    LaunchedEffect(tripId) {
        // runCatching also catches CancellationException, so getOrElse rethrows it to let the
        // coroutine cancel properly. Every other failure becomes an empty list.
        photos = runCatching {
            val query = mapOf("tripId" to tripId)
            // Reads and writes go through the same key built from the endpoint and query, so the
            // fallback finds what cacheOnSuccess stored.
            val key = ResponseCache.key("photos", query)
            try {
                // The body is decoded before cacheOnSuccess runs, so a response that fails to
                // decode is never cached and instead ends in getOrElse as an empty list.
                val raw = ApiClient.rawGet("photos", query)
                ApiClient.json.decodeFromString(ListSerializer(Photo.serializer()), raw)
                    .also { ApiClient.cacheOnSuccess(raw, "photos", key) }
            } catch (e: ApiHttpException) {
                // HTTP error responses skip the cache fallback and end as an empty strip; only I/O
                // failures try the cache.
                throw e
            } catch (e: java.io.IOException) {
                // Network failure: fall back to the cached response, if it still decodes.
                val c = ResponseCache.shared.load("photos", key)
                // A cached body that no longer decodes yields null rather than an exception. The
                // offline note is recorded only when decoding succeeds, and it carries the entry's
                // stored time.
                val cached = if (c != null) runCatching {
                    ApiClient.json.decodeFromString(ListSerializer(Photo.serializer()), c.body)
                }.getOrNull()?.also { OfflineState.noteServedFromCache(c.storedAtMillis) } else null
                // With no usable cache, the network error propagates and getOrElse shows an
                // empty strip.
                cached ?: throw e
            }
        }.getOrElse { if (it is CancellationException) throw it else emptyList() }
    }
    if (photos.isEmpty()) {
        Row(
            modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(Icons.Filled.PhotoLibrary, null, tint = OUTboundTheme.colors.secondaryLabel)
            Text("No photos yet", color = OUTboundTheme.colors.secondaryLabel)
        }
        // Early return from the composable, so the LazyRow below is never composed for an empty
        // list.
        return
    }
    // Shows at most 12 photos, followed by a "See all" tile.
    Box(modifier.fillMaxWidth()) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With 30 photos, indices 0 to 11 are drawn, so 13 items appear including the trailing
            // tile.
            val recent = photos.take(12)
            items(
                count = recent.size,
                key = TripPhotosStripItemKey({ it.id }, recent),
                contentType = TripPhotosStripItemContentType(TripPhotosStripItemNoop, recent),
            ) { index ->
                SensitiveAwareImage(
                    photo = recent[index],
                    modifier = Modifier
                        .size(80.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(OUTboundTheme.colors.secondarySystemBackground),
                )
            }
            // Appended after the photo items and never part of the count above. It is the only
            // clickable item in the strip that is not a photo.
            item {
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(
                            androidx.compose.foundation.BorderStroke(
                                1.dp,
                                OUTboundTheme.colors.separator,
                            ),
                            RoundedCornerShape(8.dp),
                        )
                        .clickable { onSeeAll() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "See all",
                        style = OUTboundTheme.typography.caption,
                        color = OUTboundTheme.colors.accent,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
                    )
                }
            }
        }
    }
}

/**
 * Full photo grid. Fetches photos for a resource and shows them in an
 * adaptive grid.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResourcePhotosScreen(resourceType: String, resourceId: String, onBack: () -> Unit) {
    // Holds the last result. A failed fetch sets it to an empty list, just like a fetch that
    // returns no photos.
    var photos by remember { mutableStateOf<List<Photo>>(emptyList()) }
    // Separates "not fetched yet" from "fetched and empty". While false, the empty grid is shown
    // instead of EmptyState.
    var loaded by remember { mutableStateOf(false) }
    // Refetches whenever either the resource type or the id changes.
    LaunchedEffect(resourceType, resourceId) {
        photos = runCatching {
            // Trips are queried by tripId; other resources by type and id.
            val query = if (resourceType == "trip") mapOf("tripId" to resourceId)
            else mapOf("resourceType" to resourceType, "resourceId" to resourceId)
            // For a trip, this is the same endpoint and query map that TripPhotosStrip uses, so
            // both screens read and write one cache entry.
            val key = ResponseCache.key("photos", query)
            try {
                val raw = ApiClient.rawGet("photos", query)
                ApiClient.json.decodeFromString(ListSerializer(Photo.serializer()), raw)
                    .also { ApiClient.cacheOnSuccess(raw, "photos", key) }
            } catch (e: ApiHttpException) {
                // As in the strip, HTTP errors bypass the cache and end as an empty list with
                // loaded set to true.
                throw e
            } catch (e: java.io.IOException) {
                // Network failure: fall back to the cached response, if it still decodes.
                val c = ResponseCache.shared.load("photos", key)
                val cached = if (c != null) runCatching {
                    ApiClient.json.decodeFromString(ListSerializer(Photo.serializer()), c.body)
                }.getOrNull()?.also { OfflineState.noteServedFromCache(c.storedAtMillis) } else null
                // Without a usable cached copy, the I/O error is rethrown and getOrElse turns it
                // into an empty list.
                cached ?: throw e
            }
        }.getOrElse { if (it is CancellationException) throw it else emptyList() }
        // Runs after success and after any handled failure, but not after cancellation, because
        // getOrElse rethrows that before reaching this line.
        loaded = true
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Photos") },
                navigationIcon = ResourcePhotosScreenBackButton(onBack),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = OUTboundTheme.colors.brandSky.copy(alpha = 0.18f),
                ),
            )
        },
    ) { padding ->
        if (photos.isEmpty() && loaded) {
            // Shown only once loading has finished with no photos, whether the server returned
            // none or the fetch failed.
            EmptyState(
                title = "No photos yet",
                subtitle = "Photos shared for this trip will appear here.",
                icon = Icons.Filled.PhotoLibrary,
                modifier = Modifier.fillMaxSize().padding(padding),
            )
        } else {
            // Adaptive(110.dp) fits as many columns as allow each at least 110dp, counting the 4dp
            // spacing. For example, 360dp minus 16dp of padding leaves 344dp, and (344 + 4) / (110
            // + 4) gives 3 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(110.dp),
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Keys must be unique here too, since duplicate photo ids would throw.
                // Every photo takes one cell of the adaptive grid.
                items(
                    count = photos.size,
                    key = ResourcePhotosScreenItemKey({ it.id }, photos),
                    span = ResourcePhotosScreenItemSpan({ GridItemSpan(1) }, photos),
                    contentType = ResourcePhotosScreenItemContentType(ResourcePhotosScreenItemNoop, photos),
                ) { index ->
                    SensitiveAwareImage(
                        photo = photos[index],
                        modifier = Modifier
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(6.dp))
                            .background(OUTboundTheme.colors.secondarySystemBackground),
                    )
                }
            }
        }
    }
}

/**
 * Photo tile that honors the account's `sensitiveContentFilter`: a photo whose
 * `visibility == "sensitive"` renders heavily blurred until the user taps to
 * reveal. Non-sensitive photos render normally.
 */
@Composable
internal fun SensitiveAwareImage(photo: Photo, modifier: Modifier = Modifier) {
    // Collected in a lifecycle-aware way, so every tile recomposes when the active account or its
    // filter setting changes.
    val account = SharedData.activeAccount.collectAsStateWithLifecycle().value
    // The account's setting wins. Local preferences apply only when no account is active.
    val filterOn = account?.sensitiveContentFilter ?: LocalPrefs.current.sensitiveContentFilter
    // The comparison ignores case, so "Sensitive" and "SENSITIVE" also count.
    val isSensitive = photo.visibility.equals("sensitive", ignoreCase = true)
    // Keyed on photo.id, so a reused tile showing a different photo starts blurred again. The
    // reveal lasts only while this tile stays composed.
    var revealed by remember(photo.id) { mutableStateOf(false) }
    // All three must hold. With the filter off or the photo not sensitive, the tile is never
    // blurred and never clickable.
    val blur = filterOn && isSensitive && !revealed

    // The click is enabled only while blurred, so a tap reveals the photo once and later taps do
    // nothing. Nothing in this code blurs it again.
    SubcomposeAsyncImage(
        model = photo.url,
        contentDescription = photo.caption,
        modifier = modifier
            .then(if (blur) Modifier.blur(18.dp) else Modifier)
            .clickable(enabled = blur) { revealed = true },
        contentScale = ContentScale.Crop,
    )
}
