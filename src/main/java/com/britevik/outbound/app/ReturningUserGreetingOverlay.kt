/*
 * Draws a full-screen dimmed layer with a centred card that greets a returning user and names the
 * next trip when one is given; the caller decides when to show it and removes it through
 * onDismiss.
 */
package com.britevik.outbound.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Welcome-back card shown over the tabs when a signed-in user returns, naming the next upcoming
 * trip when there is one.
 */
@Composable
fun ReturningUserGreetingOverlay(tripName: String?, onDismiss: () -> Unit) {
    // Black at 40% opacity dims the tabs beneath, and the full-size Box centres the card.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center,
    ) {
        Card(Modifier.padding(32.dp)) {
            Column(
                Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Welcome back", style = MaterialTheme.typography.titleLarge)
                // A null name drops the line entirely, but an empty string would still show "Next
                // up: ".
                if (tripName != null) {
                    Text("Next up: $tripName", style = MaterialTheme.typography.bodyLarge)
                }
                // The overlay does not hide itself, so the caller must stop composing it when
                // onDismiss runs.
                Button(onClick = onDismiss) { Text("Continue") }
            }
        }
    }
}
