/*
 * Shows the system health counts as list rows. A placeholder row appears until loaded becomes
 * true, then each label and count pair gets its own row.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider

internal class AdminSystemHealthCountsContent(
    private val loaded: MutableState<Boolean>,
    private val counts: MutableState<List<Pair<String, Int>>>,
) {
    @Composable
    operator fun invoke() {
        if (!loaded.value) {
            ListRow(title = "Counting…", value = "")
        } else {
            // Dividers go only between entries, so none appears above the first.
            counts.value.forEachIndexed { i, entry ->
                if (i > 0) ListRowDivider(start = 16.dp)
                val (label, n) = entry
                // A negative count reads as "unavailable", so -1 shows that word while 0 shows
                // "0".
                ListRow(
                    title = label,
                    value = if (n < 0) "unavailable" else n.toString(),
                )
            }
        }
    }
}
