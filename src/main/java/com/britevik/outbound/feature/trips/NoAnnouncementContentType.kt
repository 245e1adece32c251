/*
 * A content-type function that returns null for every announcement, whatever it holds.
 */
package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.Announcement

internal object NoAnnouncementContentType: Function1<Announcement, Nothing?> {
    override fun invoke(announcement: Announcement): Nothing? = null
}
