/*
 * Renders one trip activity as a row: a type icon, a title over a subtitle built from time range
 * and location, and an optional trailing confirmation code. The type derived from the raw
 * activityType supplies the icon, tint, accessibility label and fallback title, while the time
 * range is cached across recompositions.
 */
package com.britevik.outbound.feature.tripplanning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.UserActivity
import com.britevik.outbound.core.model.UserActivityType
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.ui.theme.OUTboundTheme

@Composable
internal fun UserActivityRow(
    activity: UserActivity,
    modifier: Modifier = Modifier,
) {
    val activityType = UserActivityType.from(activity.activityType)
    // The shared core formats the time range from the activity serialized as JSON.
    val timeRange = remember(activity.id, activity.startDate, activity.endDate) {
        // Keyed only on id, startDate and endDate, so changes to other serialized fields reuse the
        // cached string.
        OUTboundSwift.userActivityTimeRange(ApiClient.json.encodeToString(UserActivity.serializer(), activity))
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = activityType.icon,
            contentDescription = activityType.displayName,
            tint = activityType.color,
        )

        // Weight 1f gives the text column the width left over, so the icon and confirmation code
        // keep their natural size.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = activity.name ?: activityType.displayName,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
            )

            // Blank parts are dropped before joining, so no stray separator appears: range "A"
            // with location "B" gives "A · B", and range "A" alone gives "A".
            val subtitle = listOfNotNull(
                timeRange.takeIf(String::isNotBlank),
                activity.locationName?.takeIf(String::isNotBlank),
            ).joinToString(" · ")

            // With both parts blank the list is empty and joinToString yields an empty string, so
            // no subtitle line is drawn.
            if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    color = OUTboundTheme.colors.secondaryLabel,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }

        // Shown only when the code is present and not blank.
        activity.confirmationCode?.takeIf(String::isNotBlank)?.let {
            Text(
                text = it,
                color = OUTboundTheme.colors.secondaryLabel,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
