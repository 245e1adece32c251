package com.britevik.outbound.core.model

/** How travellers join a trip's companion group, keyed by its [wire] value. */
enum class CompanionJoinMode(val wire: String) {
    OPEN("open"),
    APPROVAL("approval");

    companion object {
        /**
         * Matches wire case-insensitively. Null or unknown values give null, so a trip without a
         * known mode is neither OPEN nor APPROVAL.
         */
        fun from(wire: String?): CompanionJoinMode? =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) }
    }
}
