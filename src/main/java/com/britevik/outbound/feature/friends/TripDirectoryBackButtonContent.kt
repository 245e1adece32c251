/*
 * Returns a composable lambda for a top-bar navigation slot: an icon button with a back arrow that
 * calls onBack when tapped.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Back affordance in the trip directory top bar. */
internal fun TripDirectoryBackButtonContent(
    onBack: () -> Unit,
): @Composable () -> Unit = {
    IconButton(onClick = onBack) {
        // The auto-mirrored icon flips in right-to-left layouts, and contentDescription gives
        // screen readers a label.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
