package com.britevik.outbound.feature.photos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Back navigation icon reused by the resource-only photo screen's top bar. */
internal fun ResourcePhotosScreenBackButton(
    onBack: () -> Unit,
): @Composable () -> Unit = {
    IconButton(onClick = onBack) {
        // Passing null marks the arrow as decorative, so it adds no accessibility label of its
        // own.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
    }
}
