/*
 * Maps wire strings to trip states.
 */
package com.britevik.outbound.core.model

enum class TripStatus(val wire: String) {
    NONE("none"),
    ACTIVE("active"),
    INACTIVE("inactive"),
    CANCELLED("cancelled"),
    IMPORTED("imported");

    companion object {
        /**
         * Matches ignoring case; null or unknown text gives NONE, so "Active" gives ACTIVE.
         */
        fun from(wire: String?): TripStatus = entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: NONE
    }
}
