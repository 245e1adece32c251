package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Announcement
import com.britevik.outbound.core.util.parseApiDate
import java.time.Instant

/** Earliest-first ordering for announcements by `startDate`; a missing date sorts last (so dated rows lead). */
internal object AnnouncementStartComparator : Comparator<Announcement> {
    override fun compare(a: Announcement, b: Announcement): Int {
        // Both undated gives 0, so a stable sort such as sortedWith leaves those announcements in
        // input order.
        val da: Instant = parseApiDate(a.startDate) ?: Instant.MAX
        val db: Instant = parseApiDate(b.startDate) ?: Instant.MAX
        return compareValues(da, db)
    }
}
