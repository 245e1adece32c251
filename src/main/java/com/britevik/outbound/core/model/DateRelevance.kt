package com.britevik.outbound.core.model

/**
 * When an item is relevant relative to the trip or a selected date, keyed by its [wire] value.
 */
enum class DateRelevance(val wire: String) {
    /**
     * Decoding matches these wire strings case-insensitively, so renaming one makes previously
     * stored values fall back to ALWAYS instead of failing.
     */
    NEVER("never"),
    ALWAYS("always"),
    DURING_TRIP_DATES("duringTripDates"),
    BEFORE_TRIP_STARTS("beforeTripStarts"),
    BEFORE_TRIP_ENDS("beforeTripEnds"),
    AFTER_TRIP_ENDS("afterTripEnds"),
    AFTER_TRIP_STARTS("afterTripStarts"),
    SELECTED_DATE("selectedDate"),
    BEFORE_SELECTED_DATE("beforeSelectedDate"),
    AFTER_SELECTED_DATE("afterSelectedDate"),
    SELECTED_DATE_RANGE("selectedDateRange");

    companion object {
        /** Decode a raw wire value; unknown/blank data degrades to [ALWAYS] rather than throwing. */
        fun from(wire: String?): DateRelevance =
            entries.firstOrNull { it.wire.equals(wire, ignoreCase = true) } ?: ALWAYS
    }
}
