package com.britevik.outbound.feature.friends

import com.britevik.outbound.core.model.Profile

/** Key for the item at an index, resolved by the key function. */
internal class TripDirectoryItemKey(
    private val key: (Profile) -> Any,
    private val items: List<Profile>,
) : (Int) -> Any {

    /**
     * An index outside items throws IndexOutOfBoundsException before the key function runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
