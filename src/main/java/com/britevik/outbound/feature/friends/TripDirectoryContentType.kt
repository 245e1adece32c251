/*
 * Turns a per-profile content-type function into one taking a list index; an out-of-range index
 * throws.
 */
package com.britevik.outbound.feature.friends

import com.britevik.outbound.core.model.Profile

internal class TripDirectoryContentType(
    private val contentType: (Profile) -> Any?,
    private val items: List<Profile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
