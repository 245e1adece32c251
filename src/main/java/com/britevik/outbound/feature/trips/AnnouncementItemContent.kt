/*
 * A composable callable for lazy-list items that looks up the announcement at the given index and
 * renders it with AnnouncementRow.
 */
package com.britevik.outbound.feature.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.britevik.outbound.core.model.Announcement

internal class AnnouncementItemContent(
    private val items: List<Announcement>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val announcement = items[index]
        AnnouncementRow(announcement)
    }
}
