package com.britevik.outbound.feature.weather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Daily marine block: maximum wave height and maximum wave period per day.
 */
@Serializable
data class MarineDaily(
    @SerialName("wave_height_max") val waveHeightMax: List<Double?> = emptyList(),
    @SerialName("wave_period_max") val wavePeriodMax: List<Double?> = emptyList(),
)
