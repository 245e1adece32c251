package com.britevik.outbound.feature.updates

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.ui.graphics.vector.ImageVector
import com.britevik.outbound.core.model.Announcement
import com.britevik.outbound.core.model.Itinerary
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.util.parseApiDate
import java.time.Instant

/**
 * One entry on the Updates screen, with its display ``title``/``detail`` and trip name resolved onto the
 * item. ``sortDate`` carries when the item occurred.
 */
internal data class UpdateItem(
    val id: String,
    val kind: Kind,
    val title: String,
    val detail: String?,
    val tripId: String?,
    val tripName: String?,
    val sortDate: Instant?,
    val announcementId: String? = null,
    val itineraryId: String? = null,
) {
    /**
     * Each kind carries the icon and label shown for it.
     */
    enum class Kind(val icon: ImageVector, val label: String) {
        ANNOUNCEMENT(Icons.Filled.Campaign, "Announcement"),
        ITEM_ADDED(Icons.Filled.EventAvailable, "Added to your day"),
        ITEM_RETIMED(Icons.Filled.Schedule, "Time changed"),
        ITEM_REMOVED(Icons.Filled.EventBusy, "Removed"),
    }

    /**
     * Ids are prefixed by kind, so an announcement and an itinerary that share a raw id (say 7)
     * still get distinct ids, "announcement-7" and "added-7". An announcement is dated by
     * startDate, falling back to createdAt. A missing subject or name falls back to a fixed title.
     */
    companion object {
        /** Maps an [Announcement] into a display row, resolving its trip name. */
        fun from(announcement: Announcement, trip: Trip?) = UpdateItem(
            id = "announcement-${announcement.id}",
            kind = Kind.ANNOUNCEMENT,
            title = announcement.subject ?: "Announcement",
            detail = announcement.message,
            tripId = announcement.tripId,
            tripName = trip?.name,
            sortDate = parseApiDate(announcement.startDate ?: announcement.createdAt),
            announcementId = announcement.id,
        )

        /** Maps an [Itinerary] into an ``ITEM_ADDED`` row, dated by its ``createdAt``. */
        fun added(itinerary: Itinerary, trip: Trip?) = UpdateItem(
            id = "added-${itinerary.id}",
            kind = Kind.ITEM_ADDED,
            title = itinerary.name ?: "New activity",
            detail = itinerary.description,
            tripId = itinerary.tripId,
            tripName = trip?.name,
            sortDate = parseApiDate(itinerary.createdAt),
            itineraryId = itinerary.id,
        )
    }
}
