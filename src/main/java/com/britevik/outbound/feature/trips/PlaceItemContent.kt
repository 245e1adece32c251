/*
 * Renders places in a lazy list: PlaceItemContent resolves an index to its Place and hands it to
 * PlaceRow. PlaceRow draws a full-width row with a location icon, then the place name with the
 * location name stacked beneath it when there is one.
 */
package com.britevik.outbound.feature.trips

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
import com.britevik.outbound.ui.theme.OUTboundTheme

internal class PlaceItemContent(
    private val items: List<Place>
) {
    @Composable
    operator fun invoke(
    scope: LazyItemScope,
    index: Int
) {
        val place = items[index]
        PlaceRow(place)
    }
}

@Composable
internal fun PlaceRow(place: Place) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative: with a null contentDescription, accessibility services skip it.
        Icon(imageVector = Icons.Filled.LocationOn, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A null name falls back to the literal "Place" label, so the first line is never
            // empty.
            Text(text = place.name ?: "Place", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            // The second line is left out when locationName is null, empty or only whitespace. For
            // example, "  " shows nothing, and the row shrinks to one line.
            place.locationName?.takeIf { it.isNotBlank() }?.let {
                Text(text = it, color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}
