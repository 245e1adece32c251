package com.britevik.outbound.feature.weather

import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Open-Meteo client, no API key needed. Fetches a forecast, climate normals (the same
 * calendar week over past years) for trip dates, and marine wave data for coastal spots.
 *
 * Units are chosen at the fetch: forecast calls request °F/mph/in, archive calls °F/in and
 * marine calls imperial lengths, so the models only ever hold one unit system.
 */
object OpenMeteo {
    // Each address can be overridden by its outbound.openmeteo.*.url system property.
    private val FORECAST_URL: String
        get() = System.getProperty("outbound.openmeteo.forecast.url") ?: "https://api.open-meteo.com/v1/forecast"
    private val ARCHIVE_URL: String
        get() = System.getProperty("outbound.openmeteo.archive.url") ?: "https://archive-api.open-meteo.com/v1/archive"
    private val MARINE_URL: String
        get() = System.getProperty("outbound.openmeteo.marine.url") ?: "https://marine-api.open-meteo.com/v1/marine"

    /** Forecast horizon in days. */
    const val FORECAST_HORIZON_DAYS = 10

    /**
     * ignoreUnknownKeys keeps extra fields in the API response from failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val http =
        OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .build()

    private suspend fun get(url: String): String =
        withContext(Dispatchers.IO) {
            // execute() blocks the thread, which is why this runs on the IO dispatcher. use closes
            // the response on every path.
            http.newCall(Request.Builder().url(url).get().build())
                .execute()
                .use { resp ->
                    val body = resp.body?.string().orEmpty()
                    // The body is read before the check so the error can carry up to 200
                    // characters of it.
                    check(resp.isSuccessful) { "Open-Meteo ${resp.code}: ${body.take(200)}" }
                    body
                }
        }

    /** Forecast for a single point: current + hourly + 16-day daily. */
    suspend fun forecast(latitude: Double, longitude: Double): OpenMeteoForecast {
        val url = buildString {
            append(FORECAST_URL)
            append("?latitude=").append(latitude)
            append("&longitude=").append(longitude)
            append("&current=temperature_2m,apparent_temperature,relative_humidity_2m,")
            append("weather_code,wind_speed_10m,wind_direction_10m,is_day")
            append("&hourly=temperature_2m,weather_code,precipitation_probability")
            append("&daily=weather_code,temperature_2m_max,temperature_2m_min,")
            append("precipitation_probability_max,wind_speed_10m_max,sunrise,sunset,uv_index_max")
            append("&timezone=auto&forecast_days=16")
            append("&temperature_unit=fahrenheit&wind_speed_unit=mph&precipitation_unit=inch")
        }
        return json.decodeFromString(OpenMeteoForecast.serializer(), get(url))
    }

    /**
     * Expected conditions for [date] — averaged from the same calendar week in the past
     * [years] years (±3 days).
     */
    suspend fun climateNormal(
        latitude: Double,
        longitude: Double,
        date: LocalDate,
        years: Int = 10,
    ): ClimateNormal {
        // now() uses the device's default time zone.
        val today = LocalDate.now()
        val samples = mutableListOf<DailySample>()
        // Years are counted back from today's year, not from the year of date, so one back is
        // always last year. withYear turns Feb 29 into Feb 28 in a non-leap year, so the window is
        // then centred one day early.
        for (back in 1..years) {
            val year = today.year - back
            val start = date.withYear(year).minusDays(3)
            val end = date.withYear(year).plusDays(3)
            val url = buildString {
                append(ARCHIVE_URL)
                append("?latitude=").append(latitude)
                append("&longitude=").append(longitude)
                append("&start_date=").append(start)
                append("&end_date=").append(end)
                append("&daily=temperature_2m_max,temperature_2m_min,precipitation_sum,weather_code")
                append("&timezone=auto&temperature_unit=fahrenheit&precipitation_unit=inch")
            }
            // A year with missing archive data is skipped, never fatal.
            val daily = runCatching { json.decodeFromString(OpenMeteoArchive.serializer(), get(url)) }
                .getOrNull()?.daily ?: continue
            // Value arrays shorter than time yield null fields rather than an exception, and
            // mapNotNull drops those nulls below.
            for (i in daily.time.indices) {
                samples +=
                    DailySample(
                        high = daily.temperatureMax.getOrNull(i),
                        low = daily.temperatureMin.getOrNull(i),
                        precipitation = daily.precipitationSum.getOrNull(i),
                        code = daily.weatherCode.getOrNull(i),
                    )
            }
        }
        val highs = samples.mapNotNull { it.high }
        val lows = samples.mapNotNull { it.low }
        val precips = samples.mapNotNull { it.precipitation }
        return ClimateNormal(
            date = date,
            averageHigh = highs.averageOrNull(),
            averageLow = lows.averageOrNull(),
            recordHigh = highs.maxOrNull(),
            recordLow = lows.minOrNull(),
            wetDayFraction = if (precips.isEmpty()) null else precips.count { it >= 0.01 }.toDouble() / precips.size,
            sampleCount = samples.size,
            dominantCode = samples.mapNotNull { it.code }.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key,
        )
    }

    /** Current wave height/period for a coastal point; null when the call fails or no wave height is available. */
    suspend fun marine(latitude: Double, longitude: Double): MarineConditions? {
        val url = buildString {
            append(MARINE_URL)
            append("?latitude=").append(latitude)
            append("&longitude=").append(longitude)
            append("&daily=wave_height_max,wave_period_max,wave_direction_dominant")
            append("&current=wave_height,wave_period&timezone=auto&length_unit=imperial")
        }
        val res = runCatching { json.decodeFromString(OpenMeteoMarine.serializer(), get(url)) }.getOrNull() ?: return null
        // The current height is preferred, with the first daily maximum as fallback. Without any
        // height the result is null even if a period exists.
        val height = res.current?.waveHeight ?: res.daily?.waveHeightMax?.firstOrNull() ?: return null
        return MarineConditions(
            waveHeightFeet = height,
            wavePeriodSeconds = res.current?.wavePeriod ?: res.daily?.wavePeriodMax?.firstOrNull(),
        )
    }

    private data class DailySample(
        val high: Double?,
        val low: Double?,
        val precipitation: Double?,
        val code: Int?,
    )

    /**
     * average() on an empty list returns NaN, so empty maps to null instead.
     */
    private fun List<Double>.averageOrNull(): Double? = if (isEmpty()) null else average()
}
