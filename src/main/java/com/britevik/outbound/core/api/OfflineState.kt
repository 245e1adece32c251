package com.britevik.outbound.core.api

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.britevik.outbound.core.util.formatShortTime
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Process-wide singleton tracking whether data was served from cache.
 *
 * Surfaced to the UI via a `StateFlow<Long?>` holding the stored-at timestamp
 * of the cached data; null when the latest data came from the network.
 */
object OfflineState {
    private val _servingCacheFrom = MutableStateFlow<Long?>(null)
    val servingCacheFrom: StateFlow<Long?> = _servingCacheFrom

    /**
     * Snapshot read only; collect servingCacheFrom to react to changes.
     */
    val isServingCache: Boolean
        get() = _servingCacheFrom.value != null

    fun noteServedFromCache(storedAtMillis: Long) {
        // Keep the OLDEST stored timestamp we've served — that's what the user
        // should consider as the "data freshness."
        val current = _servingCacheFrom.value
        // A later cache hit with a newer time never replaces the stored one: serving 1000 then
        // 2000 keeps 1000, while 500 would replace it.
        if (current == null || storedAtMillis < current) {
            _servingCacheFrom.value = storedAtMillis
        }
    }

    fun noteServedFromNetwork() {
        // Clearing lets the next cache hit start a fresh minimum instead of comparing against
        // stale data.
        _servingCacheFrom.value = null
    }
}

/** Drop-in UI hint that the app is currently rendering from cache. Only
 *  renders when [OfflineState.servingCacheFrom] is non-null. */
@Composable
fun OfflineBadge(modifier: Modifier = Modifier) {
    // Collection pauses while the lifecycle is below STARTED.
    val storedAt by OfflineState.servingCacheFrom.collectAsStateWithLifecycle()
    // Returning early emits nothing, so the badge takes no space when data came from the network.
    val ts = storedAt ?: return
    val rel = formatShortTime(ts)
    Row(
        modifier = modifier.semantics { contentDescription = "Showing offline data from $rel" },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The row carries the spoken description, so the icon passes null to avoid a second
        // announcement.
        Icon(
            Icons.Filled.Schedule,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = OUTboundTheme.colors.warning,
        )
        Text(
            rel,
            color = OUTboundTheme.colors.warning,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
