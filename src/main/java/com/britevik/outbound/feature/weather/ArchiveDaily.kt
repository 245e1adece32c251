package com.britevik.outbound.feature.weather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Daily block of an Open-Meteo archive response: parallel arrays indexed like [time]. A day
 * without a value holds null.
 */
@Serializable
data class ArchiveDaily(
    val time: List<String> = emptyList(),
    @SerialName("temperature_2m_max") val temperatureMax: List<Double?> = emptyList(),
    @SerialName("temperature_2m_min") val temperatureMin: List<Double?> = emptyList(),
    @SerialName("precipitation_sum") val precipitationSum: List<Double?> = emptyList(),
    @SerialName("weather_code") val weatherCode: List<Int?> = emptyList(),
)
