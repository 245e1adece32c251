/*
 * Draws a centered placeholder for screens with nothing to show: an icon and title always, then a
 * spinner, subtitle and action button only when their parameters ask for them.
 */
package com.britevik.outbound.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.britevik.outbound.ui.theme.OUTboundTheme

@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: ImageVector = Icons.Filled.FlightTakeoff,
    showProgress: Boolean = false,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The 32dp padding comes after the caller's modifier, so it insets the content within the
    // caller's size; spacedBy puts 12dp between children and centers the group vertically.
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative (no content description) and drawn at 60% of the secondary label
        // color.
        Icon(icon, contentDescription = null, tint = OUTboundTheme.colors.secondaryLabel.copy(alpha = 0.6f), modifier = Modifier.size(52.dp))
        Text(title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        if (showProgress) CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        subtitle?.let {
            // Full width lets the centered subtitle wrap across the whole column.
            Text(it, style = MaterialTheme.typography.bodyMedium, color = OUTboundTheme.colors.secondaryLabel, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
        // Both the label and the callback must be non-null; passing only one shows no button.
        if (actionLabel != null && onAction != null) {
            Button(onClick = onAction) { Text(actionLabel) }
        }
    }
}
