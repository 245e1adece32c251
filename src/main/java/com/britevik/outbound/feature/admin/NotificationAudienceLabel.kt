/*
 * Chooses the send button text from the confirming flag: with audience "All users" it reads "Send
 * to All users", then "Yes — send to All users" while confirmation is pending.
 */
package com.britevik.outbound.feature.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.NotificationAudienceLabel(
    audienceLabel: String,
    confirmingState: MutableState<Boolean>,
) {
    val label =
        if (confirmingState.value) {
            "Yes \u2014 send to $audienceLabel"
        } else {
            "Send to $audienceLabel"
        }
    Text(text = label)
}
