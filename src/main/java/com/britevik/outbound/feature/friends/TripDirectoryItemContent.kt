/*
 * Draws one profile row, then a divider inset 72dp. The row's click action wraps the open-profile
 * callback together with the profile at the given index.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.ui.components.ListRowDivider

@Composable
internal fun TripDirectoryItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<Profile>,
    onOpenProfile: (String) -> Unit,
) {
    val profile = items[index]
    // Keyed on both the callback and the profile, so the same action object is reused across
    // recompositions until either one changes.
    val openProfile = remember(onOpenProfile, profile) {
        TripDirectoryOpenProfileAction(onOpenProfile, profile)
    }
    ProfileRow(profile = profile, onClick = openProfile)
    ListRowDivider(start = 72.dp)
}
