/*
 * Builds a lazy-list item lambda that renders the hotel stay at an index as a clickable row.
 */
package com.britevik.outbound.feature.tripplanning

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.britevik.outbound.core.model.HotelStay
import com.britevik.outbound.feature.trips.HotelRow

internal fun HotelItemContent(
  items: List<HotelStay>,
  onEdit: (TripItemType, String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val stay = items[index]
  val onClick = remember(onEdit, stay) { HotelStayEditClick(onEdit, stay) }

  Box(modifier = Modifier.clickable(onClick = onClick)) {
    HotelRow(stay = stay)
  }
}
