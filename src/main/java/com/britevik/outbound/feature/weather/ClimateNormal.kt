package com.britevik.outbound.feature.weather

import java.time.LocalDate

/**
 * Expected conditions for [date], averaged over the same calendar week of past years (°F).
 * [sampleCount] is the number of archive days behind the figures; [wetDayFraction] the share of
 * them with measurable rain; [dominantCode] the WMO code seen most often.
 */
data class ClimateNormal(
    val date: LocalDate,
    val averageHigh: Double?,
    val averageLow: Double?,
    val recordHigh: Double?,
    val recordLow: Double?,
    val wetDayFraction: Double?,
    val sampleCount: Int,
    val dominantCode: Int?,
) {
    /** True when at least one archive day gave a temperature. */
    val hasData: Boolean
        get() = sampleCount > 0 && (averageHigh != null || averageLow != null)
}
