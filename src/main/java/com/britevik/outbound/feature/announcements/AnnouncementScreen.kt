/*
 * Shows one announcement by id, fetching it again whenever the id changes, then drawing a loading,
 * unavailable or full-content state. The effect fetches over the network and caches the raw body
 * on success. On an IOException it decodes the last cached copy instead and notes that the data
 * came from the cache. The outcome lands in two state values that the Scaffold body reads. A 404,
 * a network failure with no usable cached copy, or any other error except cancellation ends in the
 * unavailable state.
 */
package com.britevik.outbound.feature.announcements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Announcement
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.theme.OUTboundTheme
import java.io.IOException
import kotlinx.coroutines.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnnouncementScreen(announcementId: String, onBack: () -> Unit) {
    // Null with failed false means still loading; these values survive recomposition and are reset
    // only by the effect when the id changes.
    var announcement by remember { mutableStateOf<Announcement?>(null) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(announcementId) {
        // The new id shows as loading, not as the last one's content or failure.
        announcement = null; failed = false
        // Anything the inner catches rethrow or miss, such as a non-404 status or a decode error,
        // becomes a failure here. A null result also sets failed, so a 404 ends as unavailable,
        // not as an endless spinner. CancellationException is rethrown so that cancelling the
        // effect on an id change or on leaving the screen is not shown as a failure.
        runCatching {
            val cacheKey = ResponseCache.key("announcements", announcementId)
            try {
                val body = ApiClient.rawGet("announcements/$announcementId")
                // Decoding comes before caching, so a body that fails to parse throws before it
                // can be stored.
                val record = ApiClient.json.decodeFromString(Announcement.serializer(), body)
                ApiClient.cacheOnSuccess(body, "announcements", cacheKey)
                record
            } catch (e: ApiHttpException) {
                // A missing announcement yields null instead of an error.
                if (e.status != 404) throw e
                null
            } catch (e: IOException) {
                // Network failure: fall back to the last cached copy, if any.
                val cached = ResponseCache.shared.load("announcements", cacheKey)
                // A cached body that no longer decodes is treated the same as having no cache. The
                // offline note is recorded only when decoding succeeds.
                cached?.let { entry ->
                    runCatching { ApiClient.json.decodeFromString(Announcement.serializer(), entry.body) }
                        .getOrNull()
                        ?.also { OfflineState.noteServedFromCache(entry.storedAtMillis) }
                }
            }
        }.onSuccess { announcement = it; failed = it == null }.onFailure { if (it is CancellationException) throw it else failed = true }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AnnouncementTitle(announcement) },
                navigationIcon = { AnnouncementBackIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = OUTboundTheme.colors.brandSky.copy(alpha = 0.18f)),
            )
        },
    ) { padding ->
        val current = announcement
        // The failed check must come first, because announcement stays null after a failure and
        // would otherwise show the spinner forever.
        when {
            failed -> EmptyState("Announcement Unavailable", Modifier.fillMaxSize().padding(padding), "This announcement couldn't be loaded.")
            current == null -> EmptyState("Loading…", Modifier.fillMaxSize().padding(padding), showProgress = true)
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // A null or blank featured image URL draws nothing, so no empty image slot
                // appears.
                current.featuredImage?.takeIf { it.isNotBlank() }?.let {
                    SubcomposeAsyncImage(
                        model = it,
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.FillWidth,
                    )
                }
                Text(current.subject.orEmpty(), style = MaterialTheme.typography.displayMedium)
                // The date text comes from re-encoding the announcement to JSON for
                // OUTboundSwift.announcementDate. It is recomputed only when the id changes, not
                // on every recomposition.
                val date = remember(current.id) {
                    OUTboundSwift.announcementDate(ApiClient.json.encodeToString(Announcement.serializer(), current))
                }
                // An empty or blank result hides the date line entirely.
                if (date.isNotBlank()) {
                    Text(date, color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.bodySmall)
                }
                Text(current.message.orEmpty(), style = MaterialTheme.typography.bodyLarge)
                // Gallery images are drawn in list order, each at full width, with entries passed
                // to the image loader as given.
                current.galleryImages.forEach {
                    SubcomposeAsyncImage(
                        model = it,
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.FillWidth,
                    )
                }
            }
        }
    }
}

/** The top bar title: the announcement's subject once loaded, on one line. */
@Composable
private fun AnnouncementTitle(announcement: Announcement?) {
    // Before loading, after a failure, or when the subject is null, the fallback title
    // "Announcement" shows. Long subjects end in an ellipsis.
    Text(announcement?.subject ?: "Announcement", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/**
 * Held at top level, so every back button passes the same content lambda.
 */
private val backArrowIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

/** Back button of the top bar, drawing the shared back arrow. */
@Composable
private fun AnnouncementBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack, content = backArrowIcon)
}
