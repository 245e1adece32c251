/*
 * A function that ignores its argument and always returns null.
 */
package com.britevik.outbound.feature.places

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(p0: Any?) = null
}
