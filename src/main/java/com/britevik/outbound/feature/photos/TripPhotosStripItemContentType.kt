package com.britevik.outbound.feature.photos

/** Maps each `LazyRow` index to the content type of the item at that index. */
class TripPhotosStripItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * The row's item count must equal items.size, or indexing throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
