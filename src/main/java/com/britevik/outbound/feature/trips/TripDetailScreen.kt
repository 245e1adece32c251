/*
 * Shows one trip's detail page. It asks the view model to load the trip by id, reads its state
 * stream plus the shared role and signed-in-user streams, and on each recomposition picks a
 * loading view, an unavailable view or a scrolling list of sections built from that state. Every
 * navigation goes out through the callback parameters. The screen itself does only two kinds of
 * work: it reschedules itinerary reminders whenever the itinerary list changes, and it resolves
 * shared trip chats through the chat backend before opening them. The hero, countdown tiles and
 * overview rows are drawn by the private and internal helpers further down.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Anchor
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DirectionsBoat
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Support
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.britevik.outbound.core.auth.Roles
import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.chat.ChatBackend
import com.britevik.outbound.core.model.CompanionJoinMode
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.Venue
import com.britevik.outbound.core.util.asMmmDdYyyy
import com.britevik.outbound.core.util.parseApiDate
import com.britevik.outbound.feature.itineraries.ItineraryReminderStore
import com.britevik.outbound.feature.photos.TripPhotosStrip
import com.britevik.outbound.feature.weather.WeatherButton
import com.britevik.outbound.ui.components.EmptyState
import com.britevik.outbound.ui.theme.OUTboundTheme
import com.britevik.outbound.ui.theme.OUTboundType
import kotlinx.coroutines.launch

/**
 * Stateless apart from toolbar flags. Every section reads from one TripDetailViewModel state
 * snapshot, so a new emission recomposes the whole page. Sections appear or disappear as their
 * lists fill, and the list item keys keep the scroll position stable while that happens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripDetailScreen(
    tripId: String,
    onBack: () -> Unit,
    onOpenItinerary: (Itinerary) -> Unit,
    onOpenPassengers: (String) -> Unit,
    onOpenCompanions: (String) -> Unit,
    onOpenCrew: (String) -> Unit,
    onOpenTripPlan: (String) -> Unit,
    onOpenShip: (Venue) -> Unit,
    onOpenPhotos: (String) -> Unit,
    onOpenConversation: (String) -> Unit,
    onEditTrip: (String) -> Unit,
    onOpenPlaces: (String) -> Unit,
    onOpenReminders: (String) -> Unit,
    onOpenAnnouncement: (String) -> Unit,
    viewModel: TripDetailViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so background emissions are not
    // drawn until the screen is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Used only for the chat lookups in the actions list. These coroutines are cancelled when the
    // screen leaves composition, so a lookup that finishes after the user has navigated away never
    // calls onOpenConversation.
    val scope = rememberCoroutineScope()
    // Roles and the active user together gate the overflow menu. The active user alone gates the
    // Trip Actions section.
    val roles by SharedData.roles.collectAsStateWithLifecycle()
    val activeUser by SharedData.activeUser.collectAsStateWithLifecycle()
    // Toolbar overflow menu.
    var showMenu by remember { mutableStateOf(false) }

    // Refreshed whenever the itineraries change so "past/upcoming" grouping stays current.
    val now = remember(state.itineraries) { System.currentTimeMillis() }

    // Keyed on tripId, so load runs once per trip id rather than on every recomposition. Passing a
    // different id starts a fresh load.
    LaunchedEffect(tripId) { viewModel.load(tripId) }
    // Re-runs whenever the itinerary list instance changes. An empty list never reaches
    // reschedule, so nothing is rescheduled while no entries have arrived or when the trip has
    // none.
    LaunchedEffect(state.itineraries) {
        if (state.itineraries.isNotEmpty()) {
            ItineraryReminderStore.reschedule(state.itineraries)
        }
    }

    // Copied to a local so the null checks in the body's when can smart-cast it to non-null in the
    // else branch. A smart cast is not possible on the state property itself.
    val trip = state.trip

    // The Scaffold's inner padding is applied separately in each of the three body branches, so no
    // branch draws under the top bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                  title = {
                      Text(
                          trip?.name ?: "Overview",
                          fontWeight = FontWeight.SemiBold
                      )
                  },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    // The weather pill reads the trip's places once they are loaded.
                    if (trip != null) {
                        // Places may still be empty at this point. The button is handed whatever
                        // the current state holds and is recomposed when places arrive.
                        WeatherButton(trip, state.places)
                    }
                    // Pin action shows whenever there is a ship or a trip pin.
                    if (trip != null && (state.venue != null || !trip.pinImage.isNullOrBlank())) {
                                // Remembered inside the conditional. If the condition turns false,
                                // this flag leaves composition, so the dialog is closed again when
                                // the action reappears.
                                var showPinAlert by remember { mutableStateOf(false) }
                                IconButton(onClick = { showPinAlert = true }) {
                                    Icon(
                                        Icons.Filled.Anchor,
                                        contentDescription = "Pin locations",
                                        tint = MaterialTheme.colorScheme.primary
                                    )
                                }
                                if (showPinAlert) {
                                    // Both buttons and an outside tap only clear the flag. The
                                    // dialog triggers no other action.
                                    AlertDialog(
                                        onDismissRequest = { showPinAlert = false },
                                        title = { Text("Pin Your Spots") },
                                        text = {
                                            Text("Pin interface on the way.")
                                        },
                                        confirmButton = {
                                            TextButton(onClick = {
                                                showPinAlert = false
                                            }) { Text("OK") }
                                        },
                                        dismissButton = {
                                            TextButton(onClick = { showPinAlert = false }) {
                                                Text("Cancel")
                                            }
                                        }
                                    )
                                }
                            }
                    // Show the overflow only for a signed-in user who has the
                    // Traveler role.
                    if (activeUser != null && Roles.TRAVELER in roles) {
                        // The flag lives at screen level rather than inside this block, so the
                        // open or closed state survives recompositions of the actions row.
                        IconButton(onClick = { showMenu = true }) {
                            Icon(Icons.Filled.MoreVert, contentDescription = "More")
                        }
                        DropdownMenu(
                            expanded = showMenu,
                            onDismissRequest = { showMenu = false }
                        ) {
                            // Closing the menu before navigating matters because showMenu is
                            // remembered. Left true, the menu would still be open when the user
                            // returns to this screen.
                            DropdownMenuItem(
                                text = { Text("Edit Trip") },
                                onClick = {
                                    showMenu = false
                                    onEditTrip(tripId)
                                }
                            )
                        }
                    }
                }
            )
        }
    ) { padding ->
        when {
            // Order matters here. A trip already in state is shown even while a reload is in
            // progress, and the spinner appears only when there is nothing to show yet.
            trip == null && state.isLoading -> EmptyState(
                title = "Loading Trip…",
                modifier = Modifier.fillMaxSize().padding(padding),
                showProgress = true
            )
            // Reached when loading has finished without a trip.
            trip == null -> EmptyState(
                title = "Trip Unavailable",
                modifier = Modifier.fillMaxSize().padding(padding),
                subtitle = "This trip couldn't be loaded. Pull to refresh your trips and try again."
            )
            else -> {
                // Every item carries a string key, and row keys get a section prefix. Hotel,
                // flight, place and announcement ids therefore cannot collide with each other,
                // because duplicate keys make a LazyColumn throw.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(bottom = 32.dp)
                ) {
                    item(key = "hero") {
                        // Venue presence is only the first condition. TripHero also requires a
                        // non-blank pin image and a start date that has passed.
                        TripHero(trip, showPin = state.venue != null)
                    }
                    item(key = "tiles") {
                        // TripInfoTiles may emit nothing, which leaves this item empty.
                        TripInfoTiles(trip, state.venue, onOpenShip)
                    }

                    // Shown only to a signed-in user. Role is not checked here, unlike the
                    // overflow menu.
                    if (activeUser != null) {
                        item(key = "actions-header") {
                            Text(
                                "Trip Actions",
                                style = MaterialTheme.typography.titleLarge,
                                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
                            )
                        }
                        item(key = "actions") {
                            // Insertion order is display order. For example, an approval-mode trip
                            // with no pending request, no companion group and no reservation
                            // yields four rows: Get the Word, Find Voyagers, Find Crew, Reminders.
                            val actions = buildList {
                                add(TripActionItem(Icons.Filled.Public, "Get the Word") { onOpenTripPlan(trip.id) })
                                add(TripActionItem(Icons.Filled.PersonAdd, "Find Voyagers") { onOpenPassengers(trip.id) })
                                // In approval mode the companion row links to the user's pending
                                // request conversation and is omitted when there is none. Every
                                // other mode offers the open companion search.
                                if (trip.parsedCompanionJoinMode == CompanionJoinMode.APPROVAL) {
                                    state.pendingCompanionReqId?.let { reqId ->
                                        add(TripActionItem(Icons.Filled.Group, "View Companion Request") { onOpenConversation(reqId) })
                                    }
                                } else {
                                    add(TripActionItem(Icons.Filled.Group, "Find Companions") { onOpenCompanions(trip.id) })
                                }
                                add(TripActionItem(Icons.Filled.People, "Find Crew") { onOpenCrew(trip.id) })
                                add(TripActionItem(Icons.Filled.Alarm, "Reminders") { onOpenReminders(trip.id) })
                                // The trip's shared chats, as TripActions offers them: each is
                                // resolved through the API before it opens.
                                val openTripChat = { path: String ->
                                    scope.launch {
                                        // Each tap starts a new lookup. A thrown failure is caught
                                        // by runCatching and ends silently, with no navigation and
                                        // no message. On success the returned conversation id is
                                        // opened.
                                        runCatching { ChatBackend.tripConversation(trip.id, path) }.onSuccess { onOpenConversation(it.id) }
                                    }
                                    Unit
                                }
                                // Both flags come from the view model's state. Group chat needs a
                                // companion group, while the trip chat and customer service rows
                                // need a reservation.
                                if (state.hasCompanionGroup) add(TripActionItem(Icons.AutoMirrored.Filled.Chat, "Group Chat") { openTripChat("group") })
                                if (state.hasReservation) {
                                    add(TripActionItem(Icons.AutoMirrored.Filled.Chat, "Trip Chat") { openTripChat("chat") })
                                    add(TripActionItem(Icons.Filled.Support, "Customer Service") { openTripChat("support") })
                                }
                            }
                            // A plain Column inside one lazy item, so all action rows are composed
                            // together. The list holds at most eight entries.
                            Column {
                                actions.forEach { action ->
                                    ListItem(
                                        headlineContent = { Text(action.label) },
                                        leadingContent = { Icon(action.icon, contentDescription = null) },
                                        modifier = Modifier.clickable(onClick = action.onClick)
                                    )
                                }
                            }
                        }
                    }

                    item(key = "overview") {
                        // The total is a Long, so it is compared with 0L. For example, 3 becomes
                        // "Travelers (3)" and 0 becomes a dash.
                        val travelerText = if (trip.totalTravelers == 0L) "—" else "Travelers (${trip.totalTravelers})"
                        // The first matching branch wins. An approval-mode trip therefore always
                        // reads "Request", even when full. A full trip in another mode reads
                        // "Full". An open trip with no spots and not full reads "Traveling Solo".
                        val companionText = when {
                            trip.parsedCompanionJoinMode == CompanionJoinMode.APPROVAL ->
                                "Companion Spots (${trip.totalCompanions}): Request"
                            trip.companionsFull -> "Companion Spots (${trip.totalCompanions}): Full"
                            trip.totalCompanions > 0 -> "Companion Spots (${trip.totalCompanions})"
                            trip.parsedCompanionJoinMode == CompanionJoinMode.OPEN -> "Traveling Solo"
                            else -> "—"
                        }
                        // Same pattern as the companions text. For example, crewFull with
                        // totalCrew 4 gives "Crew Openings (4): Full", while not full with 0 crew
                        // gives a dash.
                        val crewText = when {
                            trip.crewFull -> "Crew Openings (${trip.totalCrew}): Full"
                            trip.totalCrew > 0 -> "Crew Openings (${trip.totalCrew})"
                            else -> "—"
                        }
                        Column(Modifier.padding(horizontal = 16.dp)) {
                            InfoRow("${trip.operatorName} • ${trip.venueName}", style = OUTboundType.labelLarge, fontWeight = FontWeight.Bold)
                            // When parseApiDate returns null, the raw API string is shown instead
                            // of a formatted date, so an unparseable value still appears.
                            InfoRow("Starts ${parseApiDate(trip.startDate)?.asMmmDdYyyy() ?: trip.startDate}", style = OUTboundType.labelSmall, foreground = OUTboundTheme.colors.secondaryLabel)
                            InfoRow("Ends ${parseApiDate(trip.endDate)?.asMmmDdYyyy() ?: trip.endDate}", style = OUTboundType.labelSmall, foreground = OUTboundTheme.colors.secondaryLabel)
                            InfoRow("Party status", style = OUTboundType.labelLarge, fontWeight = FontWeight.Bold)
                            InfoRow("Min Age for Companions: ${trip.minAge}", style = OUTboundType.labelSmall, foreground = OUTboundTheme.colors.secondaryLabel)
                            InfoRow(travelerText, style = OUTboundType.labelSmall, foreground = OUTboundTheme.colors.secondaryLabel)
                            InfoRow(companionText, style = OUTboundType.labelSmall, foreground = OUTboundTheme.colors.secondaryLabel)
                            InfoRow(crewText, style = OUTboundType.labelSmall, foreground = OUTboundTheme.colors.secondaryLabel)
                            // The description row is added only for non-blank text. Null or
                            // whitespace-only descriptions produce no empty line.
                            if (!trip.description.isNullOrBlank()) {
                                InfoRow(AnnotatedString(trip.description.orEmpty()), style = OUTboundType.bodyMedium, modifier = Modifier.padding(top = 4.dp))
                            }
                        }
                    }

                    // This row opens the same venue callback as the Ship Info tile.
                    state.venue?.let { venue ->
                        item(key = "venue") {
                            ListItem(
                                headlineContent = { Text(venue.name ?: "Details") },
                                supportingContent = { Text(trip.venueName) },
                                leadingContent = { Icon(Icons.Filled.DirectionsBoat, contentDescription = null) },
                                modifier = Modifier.clickable { onOpenShip(venue) }
                            )
                        }
                    }

                    // The header and its rows are emitted together, so the header never appears
                    // without messages under it.
                    if (state.announcements.isNotEmpty()) {
                        item(key = "announcements-header") {
                            Text(
                                "Ship Messages",
                                style = MaterialTheme.typography.titleLarge,
                                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
                            )
                        }
                        // Each ship message opens its announcement.
                        items(state.announcements, key = { "ann-${it.id}" }) { ann ->
                            Box(Modifier.fillMaxWidth().clickable { onOpenAnnouncement(ann.id) }) {
                                AnnouncementRow(ann)
                            }
                        }
                    }

                    // The map shares the places list with the "Do Not Miss" section further down.
                    // Both appear only once places exist.
                    if (state.places.isNotEmpty()) {
                        item(key = "map") {
                            TripMapSection(trip, state.places)
                        }
                    }

                    if (state.hotelStays.isNotEmpty()) {
                        item(key = "hotels-header") {
                            Text(
                                "Your Hotel Stays",
                                style = MaterialTheme.typography.titleLarge,
                                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
                            )
                        }
                        // The "hotel-" prefix keeps these keys apart from flights, places and
                        // announcements that might share an id.
                        items(state.hotelStays, key = { "hotel-${it.id}" }) { HotelRow(it) }
                    }

                    if (state.flights.isNotEmpty()) {
                        item(key = "flights-header") {
                            Text(
                                "Your Flights",
                                style = MaterialTheme.typography.titleLarge,
                                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
                            )
                        }
                        // Same keying scheme, with a "flight-" prefix.
                        items(state.flights, key = { "flight-${it.id}" }) { FlightRow(it) }
                    }

                    // Itinerary entries grouped per day.
                    itineraryByDay(trip, state.itineraries, now, onOpenItinerary)

                    // Places are listed in full here, in state order. "See All" hands only the
                    // trip id to the places screen.
                    if (state.places.isNotEmpty()) {
                        // The header's "See All" opens the trip's places list.
                        item(key = "places-header") {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 16.dp, bottom = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    "Do Not Miss",
                                    style = MaterialTheme.typography.titleLarge,
                                    modifier = Modifier.weight(1f)
                                )
                                TextButton(onClick = { onOpenPlaces(trip.id) }) { Text("See All") }
                            }
                        }
                        // Each place becomes its own lazy item, keyed by "place-" plus its id.
                        items(state.places, key = { "place-${it.id}" }) { place ->
                            PlaceRow(place)
                        }
                    }

                    // Unlike the other sections, photos are always shown. The strip loads its own
                    // content from the trip id.
                    item(key = "photos-header") {
                        Text(
                            "Photos",
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
                        )
                    }
                    item(key = "photos") {
                        TripPhotosStrip(tripId = trip.id, onSeeAll = { onOpenPhotos(trip.id) })
                    }
                }
            }
        }
    }
}

/** Hero image for the trip, with the trip pin overlaid once the trip has started. */
@Composable
internal fun TripHero(trip: Trip, showPin: Boolean) {
    // A missing or unparseable start date makes the let return null, and null == true is false, so
    // such a trip never counts as started. A start time exactly equal to now does count as
    // started.
    val started = parseApiDate(trip.startDate)?.let { it.toEpochMilli() <= System.currentTimeMillis() } == true
    // All three must hold. For example, a venue and a pin image on a trip starting tomorrow still
    // show no pin.
    val showPinImage = showPin && !trip.pinImage.isNullOrBlank() && started
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        val context = LocalContext.current
        // The Cache-Control max-age=0 header is added to this image request. While the image
        // loads, a 200dp box with a spinner holds its place, and the image then fills the width at
        // its own aspect ratio.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(context)
                .data(trip.heroImage)
                .setHeader("Cache-Control", "max-age=0")
                .crossfade(true)
                .build(),
            contentDescription = trip.name,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)),
            loading = {
                Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            },
            contentScale = ContentScale.FillWidth
        )
        if (showPinImage) {
            // Drawn after the hero inside the same Box, so it sits on top, pinned to the top-end
            // corner at 64dp.
            SubcomposeAsyncImage(
                model = trip.pinImage,
                contentDescription = "Trip pin",
                modifier = Modifier.align(Alignment.TopEnd).padding(12.dp).size(64.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/** Countdown and ship info tiles under the hero; nothing is shown when neither applies. */
@Composable
internal fun TripInfoTiles(trip: Trip, venue: Venue?, onOpenShip: (Venue) -> Unit) {
    // Only the sign of the count and the value 1 change what is drawn below.
    val daysAway = rememberTripDaysAway(trip)
    // The early return avoids leaving an empty padded Row under the hero when there is neither a
    // countdown nor a ship.
    if (daysAway <= 0 && venue == null) return
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (daysAway > 0) {
            // For example, 1 gives "Tomorrow!" and 5 gives "5 days away". Zero or negative counts
            // show no tile.
            InfoTile(
                icon = Icons.Filled.CalendarMonth,
                tint = MaterialTheme.colorScheme.primary,
                title = if (daysAway == 1) "Tomorrow!" else "$daysAway days away",
                subtitle = "Get ready!",
                modifier = Modifier.weight(1f)
            )
        }
        if (venue != null) {
            // When both tiles show, each takes weight 1f, so they split the width evenly. A lone
            // tile fills the row.
            InfoTile(
                icon = Icons.Filled.DirectionsBoat,
                tint = OUTboundTheme.colors.info,
                title = "Ship Info",
                subtitle = venue.name ?: "Details",
                modifier = Modifier.weight(1f).clickable { onOpenShip(venue) }
            )
        }
    }
}

/**
 * A compact tile whose background is the tint at 10% alpha. The icon takes the full tint, so each
 * tile's color comes from the single tint argument.
 */
@Composable
private fun InfoTile(
    icon: ImageVector,
    tint: Color,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here. Clip comes before background so the fill is rounded, and
    // padding comes after background so the fill reaches the tile's edge. Caller modifiers such as
    // weight or clickable apply first.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(tint.copy(alpha = 0.1f))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = tint)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                title,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // Limited to one line so long venue names cannot make one tile taller than its
            // neighbour.
            Text(
                subtitle,
                color = OUTboundTheme.colors.secondaryLabel,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

/**
 * One row of the Trip Actions list. The click lambda already captures its target id or chat path.
 */
private data class TripActionItem(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit
)

/** One line of the overview block: [text] in [style], tinted [foreground] when given. */
@Composable
private fun InfoRow(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    foreground: Color = Color.Unspecified
) {
    /**
     * Wraps the text in an AnnotatedString and delegates, so both overloads render identically.
     */
    InfoRow(AnnotatedString(text), style, modifier, fontWeight, foreground)
}

/**
 * Every overview line is full width with 2dp vertical spacing. Leaving foreground as
 * Color.Unspecified lets the given style's own color apply.
 */
@Composable
private fun InfoRow(
    text: AnnotatedString,
    style: TextStyle,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    foreground: Color = Color.Unspecified
) {
    Text(
        text,
        modifier = modifier.fillMaxWidth().padding(vertical = 2.dp),
        color = foreground,
        fontWeight = fontWeight,
        style = style
    )
}
