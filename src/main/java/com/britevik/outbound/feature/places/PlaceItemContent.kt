/*
 * Renders one entry of a places list by index. PlaceItemContent looks up the place in items and
 * hands it, with onOpenPlace, to PlaceRow. PlaceRow draws a clickable row with an icon, the name
 * and an optional location line, then a divider beneath it.
 */
package com.britevik.outbound.feature.places

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.theme.OUTboundTheme

// One row of the places list: icon, name and optional location, followed by a divider.
class PlaceItemContent(
    private val items: List<Place>,
    private val onOpenPlace: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, otherwise List.get throws IndexOutOfBoundsException.
        val place = items[index]
        PlaceRow(place, onOpenPlace)
    }
}

/** A place's row: tapping it hands the place id to [onOpenPlace]. */
@Composable
fun PlaceRow(place: Place, onOpenPlace: (String) -> Unit) {
    // clickable comes before padding, so the whole padded area responds to taps, and each tap
    // passes place.id.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenPlace(place.id) }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.LocationOn,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
        )
        Column(modifier = Modifier.weight(1f)) {
            // A null name falls back to the literal "Place"; an empty name is shown as is.
            val name = place.name ?: "Place"
            Text(
                text = name,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge,
            )
            val locationName = place.locationName
            // Null and blank locations both become null, so "  " gives no second line rather than
            // an empty one.
            val shownLocation: String? = if (locationName.isNullOrBlank()) {
                null
            } else {
                locationName
            }
            if (shownLocation != null) {
                Text(
                    text = shownLocation,
                    color = OUTboundTheme.colors.secondaryLabel,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
    // The divider follows the Row, outside its clickable area, so it sits below the row.
    ListRowDivider()
}
