/*
 * Renders one record row in a lazy admin list. It shows a title, an optional subtitle and badge,
 * and a key/value detail section that only opens when the row is tapped, then a divider. The
 * caller owns the row list and the shared expanded state and passes the index for each item.
 * Because every row reads the same single id, opening one row closes whichever row was open
 * before.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.theme.OUTboundTheme

/**
 * expanded holds the id of the one open row, or null when none is open; the caller owns it, so it
 * survives as long as the caller keeps that state.
 */
internal class AdminRecordItemContent(
    private val items: List<AdminRow>,
    private val expanded: MutableState<String?>,
) {
    /**
     * index must lie within items, since the lookup below throws on an out-of-range value.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        items[index].let { row ->
            Column(
                modifier =
                Modifier
                    .fillMaxWidth()
                    // Tapping a row toggles its expanded field list
                    .clickable { expanded.value = if (expanded.value == row.id) null else row.id }
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    row.title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                )
                // A null or blank subtitle is skipped entirely, so it adds no empty line or extra
                // spacing to the column.
                row.subtitle?.takeIf { it.isNotBlank() }?.let { sub ->
                    Text(
                        sub,
                        style = MaterialTheme.typography.bodySmall,
                        color = OUTboundTheme.colors.secondaryLabel,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                row.badge?.takeIf { it.isNotBlank() }?.let { badge ->
                    Text(
                        badge,
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // Rows are matched by id, so rows that share an id open and close together; with
                // expanded set to "a", every row with id "a" shows its details.
                if (expanded.value == row.id) {
                    Column(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        row.detailFields.forEach { (k, v) ->
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The key takes 40% of the row width and the value gets the rest,
                                // which keeps values aligned across fields.
                                Text(
                                    k,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = OUTboundTheme.colors.secondaryLabel,
                                    modifier = Modifier.fillMaxWidth(0.4f),
                                )
                                Text(v, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                }
            }
            // The divider sits outside the clickable column, so it is not part of the tap target,
            // and it follows every row, including the last.
            ListRowDivider(start = 16.dp)
        }
    }
}
