/*
 * Shows one travel leg as two white text lines, the endpoint names and then the distance, emitted
 * without a layout so the caller's container arranges them.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import kotlin.math.roundToInt

@Composable
internal fun TravelLegLabel(leg: TravelLeg) {
    Text(
        "${leg.from.name} to ${leg.to.name}",
        style = MaterialTheme.typography.bodyLarge,
        color = Color.White,
    )
    // roundToInt rounds to the nearest whole mile with halves going up, so 12.5 miles reads "13
    // miles"; the 70% alpha dims it beneath the route line.
    Text(
        "${leg.miles.roundToInt()} miles",
        style = MaterialTheme.typography.labelLarge,
        color = Color.White.copy(alpha = 0.7f),
    )
}
