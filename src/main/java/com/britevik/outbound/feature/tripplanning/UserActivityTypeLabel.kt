/*
 * Draws one activity-type choice as a label whose colour shows whether it matches the current
 * selection in the shared type state.
 */
package com.britevik.outbound.feature.tripplanning

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.britevik.outbound.core.model.UserActivityType
import com.britevik.outbound.ui.theme.OUTboundTheme

/** Renders a [UserActivityType] option label inside its TextButton. */
@Composable
internal fun RowScope.UserActivityTypeLabel(
    candidate: UserActivityType,
    typeState: MutableState<UserActivityType>
) {
    // Reading typeState.value here makes the label recompose when the selection changes.
    Text(
        candidate.displayName,
        style = MaterialTheme.typography.labelLarge,
        color = if (candidate == typeState.value) MaterialTheme.colorScheme.primary
        else OUTboundTheme.colors.secondaryLabel,
    )
}
