/*
 * Resolves a position's content type by passing the item at that index to contentType; an index
 * outside items throws.
 */
package com.britevik.outbound.feature.trips

internal class FirstItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
