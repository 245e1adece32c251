/*
 * Renders the trips tab. It reads the content view model's state and the shared sign-in, user and
 * keychain flows, builds titled trip sections from those lists, and then shows one of three
 * screens. Until trips are fetched it shows a progress state. When there are no trips and the user
 * is not a guest, it offers account linking. Otherwise a pull-to-refresh list shows an optional
 * onboarding card, then the hero sections, then the upcoming, bookable and past sections, with
 * each entry drawn by TripFeatureCard.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.britevik.outbound.app.ContentViewModel
import com.britevik.outbound.core.auth.AuthenticationState
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.components.GridSectionHeader
import com.britevik.outbound.ui.theme.OUTboundTheme
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripsScreen(
    viewModel: ContentViewModel,
    onOpenTrip: (String) -> Unit,
    onLinkAccounts: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Local grouping for one titled block of cards. The id prefixes the lazy-list keys,
    // opensBookingWebsite switches taps from in-app navigation to the web, and showsPin is passed
    // through to each card.
    data class TripSection(
        val id: String,
        val title: String,
        val trips: List<Trip>,
        val opensBookingWebsite: Boolean = false,
        val showsPin: Boolean = false
    )

    val state by viewModel.state.collectAsStateWithLifecycle()
    val authenticationState by SharedData.authenticationState.collectAsStateWithLifecycle()
    val activeUser by SharedData.activeUser.collectAsStateWithLifecycle()
    val rezMagicKeychains by SharedData.rezMagicKeychains.collectAsStateWithLifecycle()
    val rezMagicKeychainsLoaded by SharedData.rezMagicKeychainsLoaded.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    val coroutineScope = rememberCoroutineScope()
    val refreshing = remember { mutableStateOf(false) }
    // Current, upcoming and past sections are only shown once the user has reservations.
    val reservations = state.reservations
    // The check uses currentTrips, but the cards come from myCurrentTrips. The title is singular
    // only when that list has exactly one trip, so two trips give "My Current Trips".
    val currentSection = if (reservations.isEmpty() || state.currentTrips.isEmpty()) {
        null
    } else {
        TripSection(
            "current",
            if (state.myCurrentTrips.size == 1) "My Current Trip" else "My Current Trips",
            state.myCurrentTrips
        )
    }
    // Unlike the other personal sections, the next-trip section does not require reservations. It
    // appears whenever myNextTrip is non-null.
    val nextSection = state.myNextTrip?.let { nextTrip ->
        TripSection(
            "next",
            "My Next Trip",
            listOf(nextTrip)
        )
    }
    // Drops any hero section with no trips. For example, a current section built from an empty
    // myCurrentTrips is removed here.
    val heroSections = listOfNotNull(currentSection, nextSection).filter { section ->
        section.trips.isNotEmpty()
    }
    val mySection = if (reservations.isEmpty() || state.myFutureTrips.isEmpty()) {
        null
    } else {
        TripSection("upcoming", "My Upcoming Trips", state.myFutureTrips)
    }
    // The bookable section needs no reservations, so it is the one list section a user without
    // bookings can still see.
    val reservationSection = if (state.futureTrips.isEmpty()) {
        null
    } else {
        TripSection(
            id = "bookable",
            title = "Make a Reservation",
            trips = state.futureTrips,
            opensBookingWebsite = true
        )
    }
    val pastSection = if (reservations.isEmpty() || state.myPastTrips.isEmpty()) {
        null
    } else {
        TripSection(id = "past", title = "My Past Trips", trips = state.myPastTrips, showsPin = true)
    }
    // This order fixes the on-screen order after the hero sections: upcoming, bookable, then past.
    val sections = listOfNotNull(mySection, reservationSection, pastSection)

    when {
        // Branch order matters. The fetch check comes first, so the "no trips" prompt never
        // appears before the first fetch completes.
        !state.didFetchTrips -> EmptyState(
            title = "Fetching Trips",
            subtitle = "Gathering Roamly Trips",
            showProgress = true,
            modifier = modifier.fillMaxSize()
        )

        // Guests with no trips skip this prompt and fall through to the list, which may then hold
        // no sections at all.
        state.allTrips.isEmpty() && authenticationState != AuthenticationState.GUEST -> {
            EmptyState(
                title = "No Trips Available",
                subtitle = "Link your Roamly accounts to view and manage your trips.",
                actionLabel = "Link Accounts",
                onAction = onLinkAccounts,
                modifier = modifier.fillMaxSize()
            )
        }

        else -> PullToRefreshBox(
            modifier = modifier.fillMaxSize(),
            isRefreshing = refreshing.value,
            onRefresh = {
                refreshing.value = true
                coroutineScope.launch {
                    // runCatching swallows any sync failure, so the view model refresh still runs
                    // and the indicator is cleared afterwards.
                    runCatching { RezMagicSync.sync(force = true) }
                    viewModel.refresh()
                    refreshing.value = false
                }
            }
        ) {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The card appears only once keychains have finished loading for a signed-in user
                // and none exist. This keeps it from flashing while the keychain list is still
                // empty during loading.
                if (activeUser != null && rezMagicKeychainsLoaded && rezMagicKeychains.isEmpty()) {
                    item {
                        RezMagicOnboardingCard(onLink = onLinkAccounts)
                    }
                }
                (heroSections + sections).forEach { section ->
                    item(key = "header-${section.id}") {
                        GridSectionHeader(section.title)
                    }
                    // Keys join the section id and trip id, so the same trip can appear in the
                    // next and upcoming sections without a clash. Trip ids must still be unique
                    // within one section, because the lazy list rejects duplicate keys.
                    items(section.trips.size, key = { index -> "${section.id}-${section.trips[index].id}" }) { index ->
                        val trip = section.trips[index]
                        TripFeatureCard(
                            trip = trip,
                            showsPin = section.showsPin,
                            onClick = {
                                if (section.opensBookingWebsite) {
                                    // A trip with no url opens the general trips page instead.
                                    uriHandler.openUri(trip.url ?: "https://roamly.example/trips/")
                                } else {
                                    onOpenTrip(trip.id)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * One trip of a section: its hero image (with the trip pin when [showsPin] and the trip has
 * started), name and date range. The whole card is tappable.
 */
@Composable
private fun TripFeatureCard(trip: Trip, showsPin: Boolean, onClick: () -> Unit) {
    // A blank range means the trip has no parseable dates, and the line below is skipped.
    val dateRange = rememberTripDateRange(trip)
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        TripHero(trip, showPin = showsPin)
        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A null name renders as an empty title rather than hiding the line.
            Text(trip.name.orEmpty(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // A blank range (no parseable dates) leaves the line out.
            if (dateRange.isNotBlank()) {
                Text(dateRange, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
            }
        }
    }
}
