/*
 * Builds the trip-detail screen's blocks as Compose UI. These are the navigation links with chat
 * lookup, the overview with highlight chips, the ship card, a map of places, a day-grouped
 * itinerary for a lazy list, and rows for announcements, hotels and flights. The trip and its
 * children arrive as arguments, and each block reads only what it is handed. Navigation goes back
 * out through callbacks. Date and label text for announcements, stays and flights comes from
 * OUTboundSwift functions, which are given the model serialized with ApiClient.json. Itinerary
 * days remember whether they are expanded through LocalPrefs flags keyed by trip and day.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Support
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.chat.ChatBackend
import com.britevik.outbound.core.maps.MapKitWebView
import com.britevik.outbound.core.maps.MapPin
import com.britevik.outbound.core.maps.MapPolyline
import com.britevik.outbound.core.model.Announcement
import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.model.TripType
import com.britevik.outbound.core.model.Venue
import com.britevik.outbound.core.swift.OUTboundSwift
import com.britevik.outbound.core.util.parseApiDate
import com.britevik.outbound.ui.components.ListRow
import com.britevik.outbound.ui.components.ListRowDivider
import com.britevik.outbound.ui.components.LocalPrefs
import com.britevik.outbound.ui.theme.OUTboundTheme
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.launch

/** The navigation links block. */
@Composable
internal fun TripActions(
    tripId: String,
    hasTripChat: Boolean,
    hasGroupChat: Boolean,
    onOpenTripPlan: (String) -> Unit,
    onOpenPassengers: (String) -> Unit,
    onOpenCompanions: (String) -> Unit,
    onOpenCrew: (String) -> Unit,
    onOpenConversation: (String) -> Unit,
) {
    // The path being resolved; the chat rows stay enabled while it is null.
    var resolvingPath by remember { mutableStateOf<String?>(null) }
    // Coroutines launched here are tied to this composable, so leaving the composition cancels a
    // lookup still in flight.
    val scope = rememberCoroutineScope()
    // Resolves the trip's shared conversation for [path] before opening it.
    val openTripConversation = { path: String ->
        resolvingPath = path
        scope.launch {
            // A failed lookup is swallowed and opens nothing; on success the resolved
            // conversation's id goes to the navigation callback.
            runCatching { ChatBackend.tripConversation(tripId, path) }.onSuccess { onOpenConversation(it.id) }
            // This runs after both success and failure, so the chat rows become tappable again
            // either way. The trailing Unit after launch gives the lambda the type (String) ->
            // Unit instead of returning the Job.
            resolvingPath = null
        }
        Unit
    }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface),
    ) {
        // The four fixed links pass only the trip id and do no work of their own, unlike the chat
        // rows below.
        ListRow("My Trip Plan", null, null, Icons.Filled.Checklist, showChevron = true, onClick = { onOpenTripPlan(tripId) })
        ListRowDivider()
        ListRow("Passengers", null, null, Icons.Filled.People, showChevron = true, onClick = { onOpenPassengers(tripId) })
        ListRowDivider()
        ListRow("Travel Companions", null, null, Icons.Filled.Groups, showChevron = true, onClick = { onOpenCompanions(tripId) })
        ListRowDivider()
        ListRow("Crew", null, null, Icons.Filled.Badge, showChevron = true, onClick = { onOpenCrew(tripId) })
        // Group chat appears only when the trip has one.
        if (hasGroupChat) {
            ListRowDivider()
            // All chat rows share one resolvingPath, so while any lookup runs every chat row is
            // disabled and a second tap cannot start another.
            ListRow("Group Chat", null, null, Icons.AutoMirrored.Filled.Chat, showChevron = true, enabled = resolvingPath == null,
                onClick = { openTripConversation("group") })
        }
        if (hasTripChat) {
            ListRowDivider()
            ListRow("Trip Chat", null, null, Icons.AutoMirrored.Filled.Chat, showChevron = true, enabled = resolvingPath == null,
                onClick = { openTripConversation("chat") })
            // Customer Service sits inside the hasTripChat branch, so it appears and disappears
            // together with Trip Chat.
            ListRowDivider()
            ListRow("Customer Service", null, null, Icons.Filled.Support, showChevron = true, enabled = resolvingPath == null,
                onClick = { openTripConversation("support") })
        }
    }
}

/** The overview block. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TripOverviewSection(trip: Trip) {
    // Both strings come from helpers keyed on the trip; an empty duration hides its label entirely
    // instead of leaving a gap.
    val dateRange = rememberTripDateRange(trip)
    val duration = rememberTripDuration(trip)
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CalendarMonth, null, modifier = Modifier.size(16.dp), tint = OUTboundTheme.colors.secondaryLabel)
            // The weight lets the date range take the remaining width, which pushes the duration
            // text to the row's end.
            Text("  $dateRange", style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            if (duration.isNotBlank()) Text(duration, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
        }
        // Null and blank start locations are treated alike and produce no row.
        trip.startLocation?.takeIf { it.isNotBlank() }?.let { loc ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.FlightTakeoff, null, modifier = Modifier.size(16.dp), tint = OUTboundTheme.colors.secondaryLabel)
                Text("  $loc", style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
            }
        }
        trip.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
        }
        // Highlights are a comma-separated string in the payload — chips.
        trip.highlights?.takeIf { it.isNotBlank() }?.let { raw ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Highlights", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold,
                    color = OUTboundTheme.colors.secondaryLabel)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Pieces are trimmed and empties dropped, so "a, ,b," yields exactly two
                    // chips, "a" and "b".
                    raw.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { tag ->
                        Text(
                            tag,
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.padding(vertical = 3.dp).clip(RoundedCornerShape(50))
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                        )
                    }
                }
            }
        }
    }
}

/** The ship block — name/operator, capacity & build year, description. */
@Composable
fun TripVenueSection(trip: Trip, venue: Venue, onOpenShip: (Venue) -> Unit) {
    // The trip's type only picks the icon shown beside the venue name.
    val type = TripType.from(trip.tripType)
    // The clickable modifier comes before the padding, so the whole padded card, not just its
    // text, opens the ship.
    Column(
        Modifier.fillMaxWidth().clickable { onOpenShip(venue) }.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(venue.name.orEmpty(), style = MaterialTheme.typography.titleMedium)
                venue.operatorName?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel) }
            }
            Icon(type.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
        // Each fact appears only when present, so a venue with neither capacity nor build year
        // leaves an empty row here.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            venue.capacity?.let { Text("$it guests", style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel) }
            venue.yearBuilt?.let { Text("Built $it", style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel) }
        }
        venue.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel)
        }
    }
}

/** The places block — numbered pins plus the connecting route line. */
@Composable
internal fun TripMapSection(trip: Trip, places: List<Place>, height: Dp = 260.dp) {
    // Only places with coordinates become pins; numbered in chronological order.
    val ordered = remember(places) {
        // Places whose start date does not parse sort to the end via Instant.MAX. Because sortedBy
        // is stable, places with equal dates keep their input order, and so do places with no
        // dates.
        places.filter { it.latitude != null && it.longitude != null }
            .sortedBy { parseApiDate(it.startDate) ?: Instant.MAX }
    }
    // With no mappable places the whole block, padding included, is omitted.
    if (ordered.isEmpty()) return
    val pins = remember(ordered) {
        // The glyph is the 1-based position after sorting, so the earliest place shows "1". The
        // non-null assertions rely on the coordinate filter above.
        ordered.mapIndexed { i, p ->
            MapPin(
                id = p.id, lat = p.latitude!!, lng = p.longitude!!,
                title = p.name.orEmpty(), subtitle = p.locationName.orEmpty(),
                color = "#2C3077", glyph = (i + 1).toString(),
            )
        }
    }
    // A straight dashed line through the places, once there are two or more.
    val polyline = remember(ordered) {
        // A single place has no line, so only its pin is drawn. Three places give one polyline
        // with three [lat, lng] points, connected in date order.
        if (ordered.size < 2) emptyList()
        else listOf(
            MapPolyline(
                coordinates = ordered.map { listOf(it.latitude!!, it.longitude!!) },
                color = "#5FBCEA", dashed = true,
            ),
        )
    }
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The inner box fixes the map's height and clips it to rounded corners; the outer box only
        // adds spacing.
        Box(Modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(12.dp))) {
            MapKitWebView(
                pins, modifier = Modifier.fillMaxWidth(), polylines = polyline,
            )
        }
    }
}

/** The itinerary timeline, grouped by trip-local day. */
fun LazyListScope.itineraryByDay(
    trip: Trip,
    itineraries: List<Itinerary>,
    nowMillis: Long,
    onOpenItinerary: (Itinerary) -> Unit,
) {
    // A null trip timezone means UTC, and an id that ZoneId rejects also falls back to UTC instead
    // of throwing.
    val zone = runCatching { ZoneId.of(trip.timezone ?: "UTC") }.getOrDefault(ZoneId.of("UTC"))
    // An itinerary whose start date does not parse is dropped from the timeline rather than
    // grouped under a guessed day.
    val grouped = itineraries.mapNotNull { itinerary -> parseApiDate(itinerary.startDate)?.let { it.atZone(zone).toLocalDate() to itinerary } }
        .groupBy({ it.first }, { it.second })
    // Days come out in ascending calendar order. Days that have no itinerary get no section.
    val dates = grouped.keys.sorted()
    // Today is taken in the trip's zone, not the device's, so "today" matches the trip-local
    // grouping.
    val today = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
    val start = parseApiDate(trip.startDate)?.atZone(zone)?.toLocalDate()
    val fmt = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.getDefault())
    dates.forEach { date ->
        val dayItems = grouped[date].orEmpty()
        // Days are counted inclusively from the trip start, so the start date is Day 1 and two
        // days later is Day 3. A day before the start yields Day 0 or less, and an unparseable
        // trip start shows Day 0 for every day.
        val dayNumber = start?.let { ChronoUnit.DAYS.between(it, date).toInt() + 1 } ?: 0
        val title = "Day $dayNumber — ${date.format(fmt)}"
        // The date makes the item key unique per day, which keeps each section's state attached to
        // its day when the list changes.
        item(key = "day-$date") {
            ItineraryDaySection(
                tripId = trip.id, day = date.toString(), title = title,
                isToday = date == today, items = dayItems, nowMillis = nowMillis,
                onOpenItinerary = onOpenItinerary,
            )
        }
    }
}

/**
 * Draws one collapsible day: a header that toggles it and, when it is open, a tappable row per
 * itinerary. The open state is saved under a preference key built from the trip id and ISO day. A
 * stored flag always wins, and only when none exists does the day start open if it is today. Each
 * toggle writes the flag back, so the choice outlasts this screen.
 */
@Composable
private fun ItineraryDaySection(
    tripId: String,
    day: String,
    title: String,
    isToday: Boolean,
    items: List<Itinerary>,
    nowMillis: Long,
    onOpenItinerary: (Itinerary) -> Unit,
) {
    val prefs = LocalPrefs.current
    // The key includes the trip id, so the same date in two trips keeps separate expanded states.
    val key = "itinDayExpanded.$tripId.$day"
    // The saved choice, else expanded only for today.
    var expanded by rememberSaveable(key) { mutableStateOf(prefs.flag(key) ?: isToday) }
    Column(Modifier.fillMaxWidth()) {
        // The state flips first and the new value is then written to prefs, so the stored flag
        // matches what is on screen.
        Row(
            Modifier.fillMaxWidth()
                .clickable { expanded = !expanded; prefs.setFlag(key, expanded) }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One arrow icon serves both states: it points down when open and is turned -90
            // degrees when closed. Its description names the action a tap will take.
            Icon(
                Icons.Filled.ArrowDropDown, if (expanded) "Collapse" else "Expand",
                modifier = Modifier.rotate(if (expanded) 0f else -90f),
                tint = OUTboundTheme.colors.secondaryLabel,
            )
            Text(title, style = MaterialTheme.typography.titleMedium)
        }
        // Collapsed days compose no rows at all, not just hidden ones.
        if (expanded) {
            items.forEach { item ->
                Box(Modifier.fillMaxWidth().clickable { onOpenItinerary(item) }.padding(horizontal = 16.dp)) {
                    ItineraryRow(item, nowMillis)
                }
            }
        }
    }
}

/**
 * Shows an announcement's subject with an OUTboundSwift-formatted date beneath. "Announcement"
 * stands in for a missing subject, and a blank date hides the second line.
 */
@Composable
fun AnnouncementRow(announcement: Announcement) {
    // The announcement is serialized to JSON for the formatter. Because of the remember keys, the
    // text is recomputed only when the id or start date changes, not on other field edits.
    val dateText = remember(announcement.id, announcement.startDate) { OUTboundSwift.announcementDate(ApiClient.json.encodeToString(Announcement.serializer(), announcement)) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top,
    ) {
        Icon(Icons.Filled.Campaign, null, tint = MaterialTheme.colorScheme.primary)
        Column {
            Text(announcement.subject ?: "Announcement", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            // A blank result from the formatter hides the date line instead of leaving an empty
            // gap.
            if (dateText.isNotBlank()) {
                Text(dateText, style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel)
            }
        }
    }
}

/**
 * Shows a hotel stay: its name or "Hotel", a line of date range and night count from
 * OUTboundSwift, and any confirmation code at the trailing edge.
 */
@Composable
fun HotelRow(stay: HotelStay) {
    // Cached by the whole stay, so a refreshed stay with new dates gets new JSON, and with it the
    // new range and nights.
    val stayJson = remember(stay) { ApiClient.json.encodeToString(HotelStay.serializer(), stay) }
    val range = remember(stayJson) { OUTboundSwift.hotelStayDateRange(stayJson) }
    val nights = remember(stayJson) { OUTboundSwift.hotelStayNights(stayJson) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top,
    ) {
        Icon(Icons.Filled.Hotel, null, tint = MaterialTheme.colorScheme.primary)
        Column(Modifier.weight(1f)) {
            Text(stay.hotelName ?: "Hotel", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            // Blank parts are dropped before joining, so a range with no night count shows just
            // the range with no dot. If both are blank the line is empty but still composed.
            Text(
                listOfNotNull(range.takeIf { it.isNotBlank() }, nights.takeIf { it.isNotBlank() }).joinToString(" · "),
                style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel,
            )
        }
        // Beside the weighted column, the code takes only the width it needs at the row's end.
        stay.confirmationCode?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel)
        }
    }
}

/**
 * Shows a flight: an OUTboundSwift display name, route and departure, plus the seat when one is
 * assigned.
 */
@Composable
fun FlightRow(flight: Flight) {
    // Cached by the whole flight, so name, route and departure follow its latest form.
    val flightJson = remember(flight) { ApiClient.json.encodeToString(Flight.serializer(), flight) }
    val name = remember(flightJson) { OUTboundSwift.flightDisplayName(flightJson) }
    val route = remember(flightJson) { OUTboundSwift.flightRoute(flightJson) }
    val departure = remember(flightJson) { OUTboundSwift.flightDepartureDateTime(flightJson) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top,
    ) {
        Icon(Icons.Filled.FlightTakeoff, null, tint = MaterialTheme.colorScheme.primary)
        Column(Modifier.weight(1f)) {
            // A blank name from the formatter falls back to the literal "Flight".
            Text(name.ifBlank { "Flight" }, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            Text(
                listOfNotNull(route.takeIf { it.isNotBlank() }, departure.takeIf { it.isNotBlank() }).joinToString(" · "),
                style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel,
            )
        }
        // A seat number such as "14C" is shown as "Seat 14C". Null and blank seats show nothing.
        flight.seatAssignment?.takeIf { it.isNotBlank() }?.let {
            Text("Seat $it", style = MaterialTheme.typography.labelLarge, color = OUTboundTheme.colors.secondaryLabel)
        }
    }
}
