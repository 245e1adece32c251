package com.britevik.outbound.feature.photos

/** Maps each `LazyRow` index to the key of the item at that index. */
class TripPhotosStripItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    /**
     * Keys must stay unique across items, as the lazy list rejects duplicates.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
