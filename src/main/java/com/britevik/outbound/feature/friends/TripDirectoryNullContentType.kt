package com.britevik.outbound.feature.friends

/**
 * Content-type function that yields null for every item, whatever its value.
 */
internal class TripDirectoryNullContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? =
        null
}
