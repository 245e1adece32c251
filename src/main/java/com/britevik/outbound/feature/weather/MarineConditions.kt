package com.britevik.outbound.feature.weather

/** Sea state at a coastal point: wave height in feet and, when known, wave period in seconds. */
data class MarineConditions(
    val waveHeightFeet: Double,
    val wavePeriodSeconds: Double?,
) {
    /** The sea state for the wave height, on the Douglas sea scale's bands (converted to feet). */
    val description: String
        get() = when {
            waveHeightFeet < 0.33 -> "Calm seas"
            waveHeightFeet < 1.6 -> "Smooth seas"
            waveHeightFeet < 4.1 -> "Slight seas"
            waveHeightFeet < 8.2 -> "Moderate seas"
            waveHeightFeet < 13.1 -> "Rough seas"
            waveHeightFeet < 19.7 -> "Very rough seas"
            else -> "High seas"
        }
}
