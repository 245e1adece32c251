/*
 * Draws one selectable row in a lazy list of profile options: a check or empty-circle icon, the
 * option's name and an optional description, then a divider. Selection is read from a shared
 * snapshot list of option ids, and a tap hands the attribute, that list, the option and its
 * current state to toggleOption.
 */
package com.britevik.outbound.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.theme.OUTboundTheme

@Composable
fun LazyItemScope.ProfileAttributeItem(
    items: List<ProfileOption>,
    selected: SnapshotStateList<String>,
    attribute: ProfileAttribute,
    index: Int
) {
    // index must fall within items, or the lookup throws.
    val option = items[index]
    // Reading the snapshot list here ties recomposition to it, so after a change the row redraws
    // and the click below captures the fresh state.
    val isSelected = selected.contains(option.id)
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { toggleOption(attribute, selected, option, isSelected) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            if (isSelected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (isSelected) MaterialTheme.colorScheme.primary else OUTboundTheme.colors.secondaryLabel.copy(alpha = 0.5f),
        )
        Column(Modifier.weight(1f)) {
            Text(
                option.displayName,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
            )
            // A blank description, including one of only spaces, adds no second line.
            if (option.description.isNotBlank())
                Text(
                    option.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = OUTboundTheme.colors.secondaryLabel
                )
        }
    }
    // Every row, the last included, is followed by a divider given 50.dp.
    ListRowDivider(50.dp)
}
