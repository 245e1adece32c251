package com.britevik.outbound.feature.tripplanning

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.core.model.UserActivity
import com.britevik.outbound.feature.trips.BackBar
import com.britevik.outbound.ui.theme.OUTboundTheme

/**
 * The user's own plan for a trip: flights, hotel stays and activities, each list in time order
 * (items without a date go last). A row opens its editor through [onEditWithId] with its kind and
 * id; each section's add button opens an empty editor through [onEdit] with the kind.
 *
 * The lists load when the screen enters composition, so coming back from an editor shows the saved
 * record.
 */
@Composable
fun TripPlanScreen(
    tripId: String,
    onBack: () -> Unit,
    onEdit: (TripItemType) -> Unit,
    onEditWithId: (TripItemType, String) -> Unit,
) {
    var flights by remember { mutableStateOf(emptyList<Flight>()) }
    var hotels by remember { mutableStateOf(emptyList<HotelStay>()) }
    var activities by remember { mutableStateOf(emptyList<UserActivity>()) }

    LaunchedEffect(tripId) {
        val filter = mapOf("tripId" to tripId)
        // Each list fails on its own: an error leaves only that section empty. ApiClient.list serves
        // the last cached list when offline.
        flights = runCatching { ApiClient.list<Flight>("flights", filter) }
            .getOrDefault(emptyList()).sortedWith(FlightDepartureComparator())
        hotels = runCatching { ApiClient.list<HotelStay>("hotelStays", filter) }
            .getOrDefault(emptyList()).sortedWith(HotelStayCheckInComparator())
        activities = runCatching { ApiClient.list<UserActivity>("userActivities", filter) }
            .getOrDefault(emptyList()).sortedWith(UserActivityStartComparator())
    }

    Scaffold(topBar = { BackBar(title = "Trip plan", onBack = onBack) }) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Keys carry the kind, so a flight and a hotel stay with the same id never clash in the
            // one list.
            planSection("Flights", "No flights yet", flights.isEmpty()) { onEdit("flight") }
            items(
                count = flights.size,
                key = ItemKeyLambda({ "flight-${it.id}" }, flights),
                contentType = ItemContentTypeLambda(ItemsNoContentType, flights),
                itemContent = FlightItemContent(flights, onEditWithId),
            )

            planSection("Hotels", "No hotels yet", hotels.isEmpty()) { onEdit("hotel") }
            items(
                count = hotels.size,
                key = ItemKeyLambda({ "hotel-${it.id}" }, hotels),
                contentType = ItemContentTypeLambda(ItemsNoContentType, hotels),
                itemContent = HotelItemContent(hotels, onEditWithId),
            )

            planSection("Activities", "No activities yet", activities.isEmpty()) { onEdit("activity") }
            val activityContent = UserActivityItemContent(activities, onEditWithId)
            items(
                count = activities.size,
                key = ItemKeyLambda({ "activity-${it.id}" }, activities),
                contentType = ItemContentTypeLambda(ItemsNoContentType, activities),
            ) { index -> activityContent(this, index) }
        }
    }
}

/** A section header with its add button, and a placeholder line when the section is empty. */
private fun LazyListScope.planSection(
    title: String,
    emptyText: String,
    isEmpty: Boolean,
    onAdd: () -> Unit,
) {
    item(key = "header-$title") {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                title,
                style = MaterialTheme.typography.labelLarge,
                color = OUTboundTheme.colors.secondaryLabel,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onAdd) {
                Icon(Icons.Filled.Add, contentDescription = "Add ${title.lowercase()}")
            }
        }
    }
    if (isEmpty) {
        item(key = "empty-$title") {
            Text(
                emptyText,
                style = MaterialTheme.typography.bodyMedium,
                color = OUTboundTheme.colors.secondaryLabel,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}
