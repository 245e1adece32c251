package com.britevik.outbound.feature.tripplanning

class ItemContentTypeLambda<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Items that report equal content types may reuse each other's compositions when scrolled.
     * The index must be within items; a null result joins the default type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
