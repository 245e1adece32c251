package com.britevik.outbound.feature.weather

import java.time.LocalDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Open-Meteo forecast response: the current reading and the daily block. Units are those the
 * request asks for (°F, mph); keys the app does not read are ignored by the decoder.
 */
@Serializable
data class OpenMeteoForecast(
    val current: ForecastCurrent? = null,
    val daily: ForecastDaily? = null,
)

/** The `current` block; any value the service leaves out stays null. */
@Serializable
data class ForecastCurrent(
    @SerialName("temperature_2m") val temperature: Double? = null,
    @SerialName("apparent_temperature") val feelsLike: Double? = null,
    @SerialName("relative_humidity_2m") val humidity: Int? = null,
    @SerialName("weather_code") val weatherCode: Int? = null,
    @SerialName("wind_speed_10m") val windSpeed: Double? = null,
    /** 1 by day, 0 at night. */
    @SerialName("is_day") val isDay: Int? = null,
)

/**
 * The `daily` block: parallel arrays indexed like [time], the local calendar days. A value list may
 * be missing or hold nulls for days without data.
 */
@Serializable
data class ForecastDaily(
    val time: List<@Serializable(with = IsoLocalDateSerializer::class) LocalDate> = emptyList(),
    @SerialName("weather_code") val weatherCode: List<Int?>? = null,
    @SerialName("temperature_2m_max") val temperatureMax: List<Double?>? = null,
    @SerialName("temperature_2m_min") val temperatureMin: List<Double?>? = null,
    @SerialName("precipitation_probability_max") val precipitationProbability: List<Int?>? = null,
    @SerialName("uv_index_max") val uvIndex: List<Double?>? = null,
)

/** Reads and writes a day as Open-Meteo sends it, `yyyy-MM-dd`. */
internal object IsoLocalDateSerializer : KSerializer<LocalDate> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("OpenMeteoLocalDate", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): LocalDate = LocalDate.parse(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: LocalDate) = encoder.encodeString(value.toString())
}
