package com.britevik.outbound.feature.photos

/** Default grid item content type: every item gets `null`. */
object ResourcePhotosScreenItemNoop : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item puts all items in one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
