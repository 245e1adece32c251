/*
 * Shows every profile attribute but location-sharing scope as a tappable row with its current
 * value, passing the attribute's kind to onEditAttribute on tap.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.runtime.Composable

import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider

@Composable
fun ProfileAttributeRows(current: Profile, onEditAttribute: (String) -> Unit) {
    ProfileAttribute.entries.filterNot { it == ProfileAttribute.LOCATION_SHARING_SCOPE }
        .forEachIndexed { i, attr ->
            if (i > 0) ListRowDivider()
            ListRow(
                attr.label,
                value = labelsFor(attr.kind, current.values(attr)).take(28),
                showChevron = true,
                onClick = { onEditAttribute(attr.kind) }
            )
        }
}
