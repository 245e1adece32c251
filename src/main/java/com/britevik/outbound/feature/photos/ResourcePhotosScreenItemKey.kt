package com.britevik.outbound.feature.photos

/** Maps each grid index to the `LazyVerticalGrid` key of the item at that index. */
class ResourcePhotosScreenItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    /**
     * The grid's item count must equal items.size, or indexing here throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
