/*
 * Draws one itinerary activity as a row with a leading icon chip, the name, an optional time line
 * and an optional reminder bell. The composable first works out four values from the itinerary:
 * whether it is completed at the given time, its type, its display text and its reminder offset.
 * These values then pick the chip's colors and glyph, show or hide the time line, and show or hide
 * the trailing bell. Reminder data is read from ItineraryReminderStore by itinerary id.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.ItineraryType
import com.britevik.outbound.feature.itineraries.ItineraryReminderStore
import com.britevik.outbound.ui.theme.OUTboundTheme

/**
 * A single itinerary activity row: type-tinted icon chip (a success-tinted
 * checkmark for activities already in the past) + name + time/date subtitle,
 * and a reminder indicator on the trailing edge when that specific activity
 * has an alert scheduled via
 * [com.britevik.outbound.feature.itineraries.ItineraryReminderStore]. Shows just the
 * time range by default, or the date + time range when [showDate] is true.
 *
 * [now] is the current time used to decide whether the activity is completed.
 */
@Composable
fun ItineraryRow(
    itinerary: Itinerary,
    now: Long,
    modifier: Modifier = Modifier,
    showDate: Boolean = false,
) {
    // Completion is judged against the caller's now argument, so the checkmark changes only when
    // the caller passes a newer time.
    val completed = itineraryIsCompleted(itinerary, now)
    // The raw itineraryType value is mapped to a type that supplies both the chip tint and the
    // glyph used below.
    val type = ItineraryType.from(itinerary.itineraryType)
    // The same string feeds the blank check and the subtitle text, so both formats must return
    // blank text when there is nothing to show.
    val timeDisplay = if (showDate) {
        rememberItineraryDateAndTimeRange(itinerary)
    } else {
        rememberItineraryTimeRange(itinerary)
    }
    // A null offset means this activity has no reminder, and the trailing bell is skipped.
    val reminderOffsetMinutes = ItineraryReminderStore.offset(itinerary.id)

    Row(
        modifier = modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Leading icon chip. For a completed (past) activity the type glyph
        // is swapped for a success-colored checkmark.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(
                    (if (completed) OUTboundTheme.colors.success else type.color)
                        .copy(alpha = 0.15f)
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The glyph is decorative, since the name text next to it carries the meaning, so it
            // has no content description.
            Icon(
                imageVector = if (completed) Icons.Filled.CheckCircle else type.icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = if (completed) OUTboundTheme.colors.success else type.color,
            )
        }
        // weight(1f) makes the text column take all leftover width, which pushes the reminder bell
        // to the trailing edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A missing name falls back to the literal "Activity", so the row never shows an empty
            // title.
            Text(
                text = itinerary.name ?: "Activity",
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
            // When the time text is blank, the whole clock-icon line is left out rather than
            // showing a clock with no text beside it.
            if (timeDisplay.isNotBlank()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = OUTboundTheme.colors.secondaryLabel,
                    )
                    Text(
                        text = timeDisplay,
                        style = MaterialTheme.typography.labelLarge,
                        color = OUTboundTheme.colors.secondaryLabel,
                    )
                }
            }
        }
        // The offset is only tested for null here, so any non-null value, including zero minutes,
        // shows the bell.
        if (reminderOffsetMinutes != null) {
            // The label is lowercased so it reads as a phrase after "Reminder". For example, a
            // label of "At Start" becomes "Reminder at start".
            val reminderLabel = ItineraryReminderStore.label(reminderOffsetMinutes).lowercase()
            // The icon's own contentDescription is null, and the description is attached through
            // semantics instead, so accessibility services announce the reminder.
            Icon(
                imageVector = Icons.Filled.NotificationsActive,
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .semantics { contentDescription = "Reminder $reminderLabel" },
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
