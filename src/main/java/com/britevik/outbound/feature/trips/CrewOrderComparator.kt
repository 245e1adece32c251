package com.britevik.outbound.feature.trips

import com.britevik.outbound.core.model.CrewAssignment

/**
 * Orders crew by `sortOrder`; entries without one go last.
 */
class CrewOrderComparator : Comparator<CrewAssignment> {
    override fun compare(first: CrewAssignment, second: CrewAssignment): Int {
        // A missing sortOrder counts as Int.MAX_VALUE, so it ties with an explicit MAX_VALUE.
        val firstOrder = first.sortOrder ?: Int.MAX_VALUE
        val secondOrder = second.sortOrder ?: Int.MAX_VALUE
        // compareValues avoids subtraction overflow: 3 versus null compares 3 with 2147483647.
        return compareValues(firstOrder, secondOrder)
    }
}
