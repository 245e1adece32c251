package com.britevik.outbound.feature.tripplanning

class ItemKeyLambda<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Keys must be distinct across items; a lazy list rejects duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
