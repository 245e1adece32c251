package com.britevik.outbound.feature.weather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Open-Meteo marine response: the current waves and the daily maxima. Inland points come back
 * without values.
 */
@Serializable
data class OpenMeteoMarine(
    val current: MarineCurrent? = null,
    val daily: MarineDaily? = null,
)

/** Current marine block: wave height (feet, as requested) and wave period (seconds). */
@Serializable
data class MarineCurrent(
    @SerialName("wave_height") val waveHeight: Double? = null,
    @SerialName("wave_period") val wavePeriod: Double? = null,
)
