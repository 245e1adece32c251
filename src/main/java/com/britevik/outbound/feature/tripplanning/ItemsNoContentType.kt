package com.britevik.outbound.feature.tripplanning

// Default content type: every item reports none.
@Suppress("UNUSED_PARAMETER")
object ItemsNoContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all items into one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
