/*
 * Draws one list position as a flight row; the item at that index must be a Flight, or the cast
 * throws ClassCastException.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.britevik.outbound.core.model.Flight

internal class FlightItemRow(
    private val items: List<Any?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val flight = items[index] as Flight
        FlightRow(flight = flight)
    }
}
