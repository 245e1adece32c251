/*
 * Shows the trip's northernmost and southernmost places as white text lines, each drawn only when
 * the stats hold that extreme.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun TravelStatsExtremes(stats: TravelStats) {
    // A null extreme emits no Text, so when both are null this composable renders nothing.
    stats.northernmost?.let {
        Text(
            "Northernmost — ${it.name}",
            style = MaterialTheme.typography.bodyMedium,
            color = Color.White,
        )
    }
    stats.southernmost?.let {
        Text(
            "Southernmost — ${it.name}",
            style = MaterialTheme.typography.bodyMedium,
            color = Color.White,
        )
    }
}
