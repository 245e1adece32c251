/*
 * Builds a lazy-list item lambda that renders the flight at an index as a clickable row.
 */
package com.britevik.outbound.feature.tripplanning

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.britevik.outbound.core.model.Flight
import com.britevik.outbound.feature.trips.FlightRow

internal fun FlightItemContent(
  items: List<Flight>,
  onEdit: (TripItemType, String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val flight = items[index]
  val onClick = remember(onEdit, flight) { FlightEditClick(onEdit, flight) }

  Box(modifier = Modifier.clickable(onClick = onClick)) {
    FlightRow(flight = flight)
  }
}
