package com.britevik.outbound.feature.friends

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.maps.MapKitWebView
import com.britevik.outbound.core.maps.MapPin
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.Reservation
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.theme.OUTboundTheme

/**
 * The trip's passenger directory: everyone holding a reservation on [tripId] whose profile appears
 * in passenger lists, other than the user. The top bar toggles between the list and a map of the
 * passengers who share a location; choosing one hands its profile id to [onPassenger].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripDirectoryScreen(tripId: String, onBack: () -> Unit, onPassenger: (String) -> Unit) {
    var passengers by remember { mutableStateOf<List<Profile>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    val showMap = remember { mutableStateOf(false) }

    LaunchedEffect(tripId) {
        val myProfileId = SharedData.activeProfile.value?.id
        // Passengers are the accounts with a reservation on this trip. A failed load shows as an
        // empty directory.
        val accountIds = runCatching {
            ApiClient.list<Reservation>("reservations", mapOf("tripId" to tripId))
        }.getOrDefault(emptyList()).mapNotNull { it.accountId }.distinct()
        // Each account's profile is looked up on its own; one that fails or has no profile is
        // left out, as is anyone who turned passenger lists off.
        passengers = accountIds
            .mapNotNull { accountId ->
                runCatching {
                    ApiClient.list<Profile>("profiles", mapOf("accountId" to accountId)).firstOrNull()
                }.getOrNull()
            }
            .filter { it.isVisibleInPassengerList && it.id != myProfileId }
            .sortedBy { it.displayName.lowercase() }
        loaded = true
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Passengers") },
                navigationIcon = TripDirectoryBackButtonContent(onBack),
                actions = TripDirectoryMapToggleAction(showMap),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = OUTboundTheme.colors.brandSky.copy(alpha = 0.18f)),
            )
        },
    ) { padding ->
        when {
            passengers.isEmpty() -> EmptyState(
                title = if (loaded) "No passengers yet" else "Loading…",
                modifier = Modifier.fillMaxSize().padding(padding),
                subtitle = if (loaded) "Fellow passengers show up here once they've booked and joined the list." else null,
                icon = Icons.Filled.Groups,
                showProgress = !loaded,
            )
            // Only passengers with a known position get a pin; the pin id is the profile id.
            showMap.value -> MapKitWebView(
                pins = passengers.mapNotNull { p ->
                    val lat = p.latitude ?: return@mapNotNull null
                    val lng = p.longitude ?: return@mapNotNull null
                    MapPin(id = p.id, lat = lat, lng = lng, title = p.displayName, subtitle = p.currentCity.orEmpty())
                },
                modifier = Modifier.fillMaxSize().padding(padding),
                onPinSelected = onPassenger,
            )
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                items(
                    count = passengers.size,
                    key = TripDirectoryItemKey({ it.id }, passengers),
                    contentType = TripDirectoryContentType(TripDirectoryNullContentType(), passengers),
                ) { index ->
                    TripDirectoryItemContent(this, index, passengers, onPassenger)
                }
            }
        }
    }
}
