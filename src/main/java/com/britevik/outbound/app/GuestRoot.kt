package com.britevik.outbound.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.britevik.outbound.feature.onboarding.SignInSheet
import com.britevik.outbound.feature.trips.TripsScreen
import com.britevik.outbound.ui.components.OUTboundWordmarkBar

/**
 * Guest shell: the profile icon, a trip tap and an explicit sign-in request all only set
 * showSignIn, so every guest action leads to the same sign-in sheet.
 */
@Composable
fun GuestRoot(viewModel: ContentViewModel) {
    // Held with remember, so it resets to false whenever this composition is recreated.
    var showSignIn by remember { mutableStateOf(false) }
    rememberNavController()

    Scaffold(
        topBar = {
            OUTboundWordmarkBar(
                content = {
                    IconButton(onClick = { showSignIn = true }) {
                        Icon(Icons.Filled.Person, contentDescription = "Profile")
                    }
                }
            )
        }
    ) { padding ->
        TripsScreen(
            viewModel = viewModel,
            onTripClick = { _ -> showSignIn = true }, // Guests are asked to sign in instead of opening a trip.
            onRequestSignIn = { showSignIn = true },
            modifier = Modifier.fillMaxSize().padding(padding)
        )
    }

    // Stays shown until the sheet's onDismiss clears the flag.
    if (showSignIn) {
        SignInSheet(onDismiss = { showSignIn = false })
    }
}
