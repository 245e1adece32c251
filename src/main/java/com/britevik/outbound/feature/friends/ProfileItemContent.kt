/*
 * Renders the profile at a list index as a row with a 72 dp divider below it.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.ui.components.ListRowDivider

/**
 * The index must lie within items; a tapped row passes its profile's id to onOpenProfile.
 */
internal fun profileItemContent(
    items: List<Profile>,
    onOpenProfile: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val profile = items[index]
    ProfileRow(profile) { onOpenProfile(profile.id) }
    ListRowDivider(72.dp)
}
