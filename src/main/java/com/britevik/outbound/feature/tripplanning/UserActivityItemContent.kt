/*
 * Draws one activity of a lazy list, looked up by index, and makes the whole row clickable so a
 * click asks onEdit to edit it.
 */
package com.britevik.outbound.feature.tripplanning

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.britevik.outbound.core.model.UserActivity

class UserActivityItemContent(
    private val items: List<UserActivity>,
    private val onEdit: (String, String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException; scope is not
        // used.
        val activity = items[index]
        Box(modifier = Modifier.clickable { onEdit("activity", activity.id) }) {
            UserActivityRow(activity)
        }
    }
}
