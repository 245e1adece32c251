/*
 * Orders user activities by start date, earliest first.
 */
package com.britevik.outbound.feature.tripplanning

import com.britevik.outbound.core.model.UserActivity
import com.britevik.outbound.core.util.parseApiDate

import java.time.Instant

internal class UserActivityStartComparator : Comparator<UserActivity> {
    override fun compare(a: UserActivity, b: UserActivity): Int = compareValues(
        parseApiDate(a.startDate) ?: Instant.MAX,
        parseApiDate(b.startDate) ?: Instant.MAX,
    )
}
