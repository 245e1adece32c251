package com.britevik.outbound.feature.friends

/**
 * Key function that yields null for every item, whatever its value.
 */
internal class TripDirectoryNullKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? =
        null
}
