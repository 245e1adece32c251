/*
 * Builds a RowScope composable for a top-bar actions slot. Its icon button inverts the shared
 * showMap flag to switch between map and list.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Map/list toggle action in the trip directory top bar. */
internal fun TripDirectoryMapToggleAction(
    showMap: MutableState<Boolean>
): @Composable RowScope.() -> Unit = {
    IconButton(onClick = remember { { showMap.value = !showMap.value } }) {
        // The click lambda is remembered, so recomposition reuses it, and it reads showMap.value
        // only when tapped.
        Icon(Icons.Default.Map, contentDescription = "Toggle map")
    }
}
