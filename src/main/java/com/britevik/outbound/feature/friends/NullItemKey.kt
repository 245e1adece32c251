package com.britevik.outbound.feature.friends

// Default content type: every item reports a null content type.
private object NullItemKey : (Any?) -> Any? {
    /**
     * Returning null for every item puts all rows under one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
