/*
 * Shows a stateless card that explains how to link a website account so booked trips appear, and
 * offers one button to start that. The public composable stacks a header row, a numbered list of
 * steps built by the private Step helper, the link button and a closing hint. A tap only calls the
 * caller's onLink callback, so the caller handles any navigation or sign-in.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.britevik.outbound.ui.theme.OUTboundTheme

@Composable
fun RezMagicOnboardingCard(
    onLink: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth is chained after the caller's modifier, so the card stretches to full width
    // even when the caller passes only padding or other non-size modifiers.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A null content description marks the icon as decorative, so screen readers skip
                // it and rely on the header text.
                Icon(Icons.Filled.FlightTakeoff, null, Modifier.size(34.dp), tint = MaterialTheme.colorScheme.primary)
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text("Bring in your trips", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    Text("Connect your OUTbound Website account to see your OUTbound reservations right here.", color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.bodySmall)
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Step numbers are passed by hand, so adding, removing or reordering a step means
                // renumbering these calls.
                Step(1, "Tap Link OUTbound Website Account below.")
                Step(2, "Sign in with the same username and password you use to manage your reservations on the OUTbound website.")
                Step(3, "Your booked trips appear here automatically — nothing else to do.")
            }
            // The button calls onLink directly and keeps no pressed or loading state of its own.
            Button(onClick = onLink, modifier = Modifier.fillMaxWidth()) {
                Text("Link OUTbound Website Account")
            }
            Text("No booking yet? Browse Make a Reservation below — your trips will show up here once you've booked and linked your account.", color = OUTboundTheme.colors.secondaryLabel, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun Step(number: Int, text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The number gets a fixed 20dp width so every step's text starts at the same offset. The
        // primary colour is the third positional argument of Text.
        Text("$number.", Modifier.width(20.dp), MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        Text(text, style = MaterialTheme.typography.bodySmall)
    }
}
