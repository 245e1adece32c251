/*
 * Turns a per-place content-type function into a lookup by index into items.
 */
package com.britevik.outbound.feature.places

import com.britevik.outbound.core.model.Place

class ItemContentTypeLambda(
    private val contentType: (Place) -> Any?,
    private val items: List<Place>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
