/*
 * Resolves a position's key by passing the item at that index to key.
 */
package com.britevik.outbound.feature.trips

internal class FirstItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
