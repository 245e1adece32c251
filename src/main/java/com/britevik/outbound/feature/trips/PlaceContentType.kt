/*
 * Adapts a content-type function on places into a lookup by index that applies it to items[index].
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Place

internal class PlaceContentType(
    private val contentType: (Place) -> Any?,
    private val items: List<Place>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
