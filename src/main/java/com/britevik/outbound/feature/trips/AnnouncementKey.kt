/*
 * Turns a key function on announcements into a lookup by index by applying it to items[index].
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Announcement

internal class AnnouncementKey(
    private val key: (Announcement) -> Any,
    private val items: List<Announcement>
): Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
