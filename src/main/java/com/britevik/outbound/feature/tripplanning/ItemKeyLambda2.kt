package com.britevik.outbound.feature.tripplanning

class ItemKeyLambda2<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
