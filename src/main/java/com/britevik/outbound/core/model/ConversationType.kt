/*
 * Maps conversation kinds to their wire strings.
 */
package com.britevik.outbound.core.model

enum class ConversationType(val wire: String) {
    DIRECT("direct"),
    GROUP("group"),
    TRIP("trip"),
    SUPPORT("support"),
    ;

    companion object {
        /**
         * Matches ignoring case; null or unknown input yields DIRECT, so "Trip" gives TRIP.
         */
        fun from(wire: String?): ConversationType =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: DIRECT
    }
}
