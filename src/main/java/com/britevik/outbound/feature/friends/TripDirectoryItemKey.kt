package com.britevik.outbound.feature.friends

/** Key for the item at an index, resolved by the key function. */
internal class TripDirectoryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    /**
     * An index outside items throws IndexOutOfBoundsException before the key function runs.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
