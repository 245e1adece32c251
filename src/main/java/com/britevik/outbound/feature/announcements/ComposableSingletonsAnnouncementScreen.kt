package com.britevik.outbound.feature.announcements

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Keeps the back-arrow content as one shared instance that every composition reuses.
 */
object ComposableSingletonsAnnouncementScreen {
    // Back-arrow icon used by the announcement screen's navigation button.
    internal val lambda_1: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
