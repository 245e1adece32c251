package com.britevik.outbound.feature.photos

/** Maps each grid index to the content type of the item at that index. */
class ResourcePhotosScreenItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * The item count must match items.size, or indexing here throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
