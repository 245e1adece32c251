package com.britevik.outbound.feature.photos

/** Default `LazyRow` item content type: every item gets `null`. */
object TripPhotosStripItemNoop : Function1<Any?, Nothing?> {
    /**
     * A single null type lets any strip item reuse another's composition.
     */
    override fun invoke(item: Any?): Nothing? = null
}
