/*
 * Content-type function that ignores its item and always yields null.
 */
package com.britevik.outbound.feature.trips

internal object FirstItemsNullType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
