/*
 * A composable callable for lazy-list items that looks up the hotel stay at the given index and
 * renders it with HotelRow.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.britevik.outbound.core.model.HotelStay

internal class HotelStayItemContent(
    private val items: List<HotelStay>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val stay = items[index]
        HotelRow(stay)
    }
}
