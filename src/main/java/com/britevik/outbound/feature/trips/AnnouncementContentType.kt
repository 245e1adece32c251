/*
 * Adapts a content-type function on announcements into a lookup by index that applies it to
 * items[index].
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Announcement

internal class AnnouncementContentType(
    private val contentType: (Announcement) -> Any?,
    private val items: List<Announcement>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
