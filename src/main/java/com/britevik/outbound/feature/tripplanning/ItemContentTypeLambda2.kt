package com.britevik.outbound.feature.tripplanning

class ItemContentTypeLambda2<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * The index must be within items; a null result joins the default type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
