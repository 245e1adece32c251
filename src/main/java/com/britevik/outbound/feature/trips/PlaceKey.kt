/*
 * Turns a key function on places into a lookup by index by applying it to items[index].
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Place

internal class PlaceKey(
    private val key: (Place) -> Any,
    private val items: List<Place>
): Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
