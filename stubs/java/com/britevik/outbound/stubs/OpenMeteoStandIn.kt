/*
 * Turns a query map into an Open-Meteo-shaped status and JSON body. answer wraps respond and turns
 * any BadRequest raised while parsing into a 400. respond checks the coordinates, resolves the
 * zone, and picks the endpoint's allowed variable sets and its list of days. It then builds one
 * Day per date and reads current and hourly values through hourValue and daily ones through
 * dayValue, passing each through Units.convert for the unit change and rounding. The random parts
 * of every value come only from the unit hash of the coordinates, the date and a salt.
 */
package com.britevik.outbound.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Stand-in for the Open-Meteo forecast, archive and marine APIs, served by [BackendStandIn] under
 * `/v1/forecast`, `/v1/archive` and `/v1/marine`.
 *
 * Each day's weather is a deterministic function of latitude, longitude and date: a seasonal
 * temperature by latitude, and cloud, rain, wind, UV and waves from a hash of the three, with
 * sunrise and sunset from the sun's declination. The answer carries the variables asked for in
 * `current`, `hourly` and `daily`, under Open-Meteo's JSON keys, in the units asked for
 * (`temperature_unit`, `wind_speed_unit`, `precipitation_unit`, `length_unit`), for
 * `forecast_days` (forecast, marine) or `start_date`..`end_date` (archive). `timezone=auto` takes
 * the offset of the longitude's solar zone. An unknown variable or a missing parameter gets
 * Open-Meteo's 400 `{"error": true, "reason": ...}`.
 */
internal object OpenMeteoStandIn {

    private val dayFormat = DateTimeFormatter.ISO_LOCAL_DATE
    private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")

    private val forecastCurrent = setOf("temperature_2m", "apparent_temperature", "relative_humidity_2m", "weather_code",
        "wind_speed_10m", "wind_direction_10m", "is_day", "precipitation")
    private val forecastHourly = setOf("temperature_2m", "apparent_temperature", "relative_humidity_2m", "weather_code",
        "precipitation_probability", "wind_speed_10m")
    private val forecastDaily = setOf("weather_code", "temperature_2m_max", "temperature_2m_min", "precipitation_probability_max",
        "precipitation_sum", "wind_speed_10m_max", "sunrise", "sunset", "uv_index_max")
    private val archiveDaily = setOf("weather_code", "temperature_2m_max", "temperature_2m_min", "precipitation_sum",
        "wind_speed_10m_max", "sunrise", "sunset")
    private val marineCurrent = setOf("wave_height", "wave_period", "wave_direction")
    private val marineDaily = setOf("wave_height_max", "wave_period_max", "wave_direction_dominant")

    private class BadRequest(reason: String) : Exception(reason)

    /** Status and JSON body for [endpoint] (`forecast`, `archive` or `marine`) with query [q]. */
    fun answer(endpoint: String, q: Map<String, String>): Pair<Int, String> = try {
        200 to respond(endpoint, q).toString()
    } catch (e: BadRequest) {
        400 to JsonObject(mapOf("error" to JsonPrimitive(true), "reason" to JsonPrimitive(e.message))).toString()
    }

    private fun respond(endpoint: String, q: Map<String, String>): JsonObject {
        val lat = q["latitude"]?.toDoubleOrNull()?.takeIf { it in -90.0..90.0 } ?: throw BadRequest("Parameter 'latitude' is required and must be within -90 to 90")
        val lon = q["longitude"]?.toDoubleOrNull()?.takeIf { it in -180.0..180.0 } ?: throw BadRequest("Parameter 'longitude' is required and must be within -180 to 180")
        val (zoneName, offsetSeconds) = zone(q["timezone"], lon)
        val units = Units(q)
        val (currentVars, hourlyVars, dailyVars) = when (endpoint) {
            "forecast" -> Triple(forecastCurrent, forecastHourly, forecastDaily)
            "archive" -> Triple(emptySet<String>(), forecastHourly, archiveDaily)
            "marine" -> Triple(marineCurrent, marineCurrent, marineDaily)
            else -> throw BadRequest("Unknown endpoint $endpoint")
        }
        val localNow = LocalDateTime.ofInstant(Instant.now(), ZoneOffset.ofTotalSeconds(offsetSeconds))
        val days: List<LocalDate> = if (endpoint == "archive") {
            val start = q["start_date"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: throw BadRequest("Parameter 'start_date' is required")
            val end = q["end_date"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: throw BadRequest("Parameter 'end_date' is required")
            if (end < start) throw BadRequest("Parameter 'end_date' must be on or after 'start_date'")
            generateSequence(start) { it.plusDays(1) }.takeWhile { it <= end }.toList()
        } else {
            // Forecast and marine days always start at today in the chosen offset. Open-Meteo also
            // reads past_days, and start_date/end_date on these endpoints, but this stub ignores
            // them.
            val count = (q["forecast_days"] ?: "7").toIntOrNull()?.takeIf { it in 1..16 } ?: throw BadRequest("Parameter 'forecast_days' must be between 1 and 16")
            (0 until count).map { localNow.toLocalDate().plusDays(it.toLong()) }
        }
        val out = LinkedHashMap<String, JsonElement>()
        // The stub echoes the requested point rounded to four places. Open-Meteo instead returns
        // the coordinates of the model grid cell it used, which usually differ slightly.
        out["latitude"] = JsonPrimitive(round(lat, 4))
        out["longitude"] = JsonPrimitive(round(lon, 4))
        // This is a fixed value; the real service reports its actual processing time here.
        out["generationtime_ms"] = JsonPrimitive(0.1)
        out["utc_offset_seconds"] = JsonPrimitive(offsetSeconds)
        out["timezone"] = JsonPrimitive(zoneName)
        out["timezone_abbreviation"] = JsonPrimitive(abbreviation(offsetSeconds))
        // Elevation is hashed from the point (day 0, salt 99) into a whole number from 0 to 400.
        // Open-Meteo takes it from terrain data.
        out["elevation"] = JsonPrimitive((unit(lat, lon, 0, 99) * 400).roundToInt().toDouble())

        vars(q["current"], currentVars, "current")?.let { names ->
            val at = localNow.withMinute(localNow.minute / 15 * 15).withSecond(0).withNano(0)
            val day = day(lat, lon, at.toLocalDate(), offsetSeconds)
            out["current_units"] = JsonObject(mapOf("time" to JsonPrimitive("iso8601"), "interval" to JsonPrimitive("seconds")) + names.associateWith { JsonPrimitive(units.label(it)) })
            out["current"] = JsonObject(mapOf("time" to JsonPrimitive(timeFormat.format(at)), "interval" to JsonPrimitive(900)) +
                names.associateWith { units.convert(it, hourValue(it, day, at.hour + at.minute / 60.0)) })
        }
        vars(q["hourly"], hourlyVars, "hourly")?.let { names ->
            val hours = days.flatMap { d -> (0 until 24).map { d.atTime(it, 0) } }
            out["hourly_units"] = JsonObject(mapOf("time" to JsonPrimitive("iso8601")) + names.associateWith { JsonPrimitive(units.label(it)) })
            val byDay = days.associateWith { day(lat, lon, it, offsetSeconds) }
            out["hourly"] = JsonObject(mapOf("time" to JsonArray(hours.map { JsonPrimitive(timeFormat.format(it)) })) +
                names.associateWith { name -> JsonArray(hours.map { h -> units.convert(name, hourValue(name, byDay.getValue(h.toLocalDate()), h.hour.toDouble())) }) })
        }
        vars(q["daily"], dailyVars, "daily")?.let { names ->
            out["daily_units"] = JsonObject(mapOf("time" to JsonPrimitive("iso8601")) + names.associateWith { JsonPrimitive(units.label(it)) })
            val all = days.map { day(lat, lon, it, offsetSeconds) }
            out["daily"] = JsonObject(mapOf("time" to JsonArray(days.map { JsonPrimitive(dayFormat.format(it)) })) +
                names.associateWith { name -> JsonArray(all.map { units.convert(name, dayValue(name, it)) }) })
        }
        return JsonObject(out)
    }

    /** The comma-separated variables in [raw], each checked against [allowed]; null when none were asked. */
    private fun vars(raw: String?, allowed: Set<String>, key: String): List<String>? {
        val names = raw?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() } ?: return null
        names.firstOrNull { it !in allowed }?.let { throw BadRequest("Cannot initialize WeatherVariable from invalid String value $it for key $key") }
        return names
    }

    private fun zone(timezone: String?, lon: Double): Pair<String, Int> = when {
        timezone == null || timezone.equals("GMT", true) || timezone.equals("UTC", true) -> "GMT" to 0
        timezone == "auto" -> {
            // The zone is the solar zone of the longitude. For example, lon 10.7 gives 1 hour,
            // "Etc/GMT-1" and 3600 seconds. Open-Meteo's auto instead resolves the point's actual
            // time zone, including daylight saving.
            val hours = (lon / 15).roundToInt()
            (if (hours == 0) "GMT" else "Etc/GMT${if (hours > 0) "-" else "+"}${abs(hours)}") to hours * 3600
        }
        else -> runCatching { ZoneId.of(timezone) }.getOrNull()
            ?.let { it.id to it.rules.getOffset(Instant.now()).totalSeconds }
            ?: throw BadRequest("Invalid timezone $timezone")
    }

    private fun abbreviation(offsetSeconds: Int): String {
        val hours = offsetSeconds / 3600
        return if (hours == 0) "GMT" else "GMT${if (hours > 0) "+" else "-"}${abs(hours)}"
    }

    /** One day's weather in metric units. */
    private class Day(
        val date: LocalDate, val tMax: Double, val tMin: Double, val code: Int, val rainChance: Int, val rain: Double,
        val humidity: Double, val wind: Double, val windDir: Int, val uv: Double, val sunrise: LocalTime, val sunset: LocalTime,
        val wave: Double, val wavePeriod: Double, val waveDir: Int,
    )

    private fun day(lat: Double, lon: Double, date: LocalDate, offsetSeconds: Int): Day {
        val r = { salt: Int -> unit(lat, lon, date.toEpochDay(), salt) }
        val doy = date.dayOfYear
        // +1 at the height of the local summer, -1 in midwinter.
        val season = cos(2 * PI * (doy - 196) / 365.25) * (if (lat >= 0) 1 else -1)
        val mean = 27 - 0.35 * abs(lat) + season * 0.2 * abs(lat) + (r(1) - 0.5) * 6
        val spread = 5 + r(2) * 7
        val wet = r(3)
        var code = when {
            wet < 0.35 -> 0
            wet < 0.50 -> 1
            wet < 0.62 -> 2
            wet < 0.72 -> 3
            wet < 0.77 -> 45
            wet < 0.86 -> 61
            wet < 0.92 -> 63
            wet < 0.97 -> 80
            else -> 95
        }
        if (mean < 1 && code in setOf(61, 63, 80)) code = if (code == 63) 73 else 71
        val rain = if (wet >= 0.77) round((wet - 0.74) * 60, 1) else 0.0
        val cloud = (wet / 0.77).coerceAtMost(1.0)
        val declination = Math.toRadians(23.44) * sin(2 * PI * (284 + doy) / 365)
        val cosH = (-tan(Math.toRadians(lat)) * tan(declination)).coerceIn(-1.0, 1.0)
        val halfDay = Math.toDegrees(acos(cosH)) / 15
        val noon = 12 + (offsetSeconds / 3600.0) - lon / 15
        return Day(
            date = date,
            tMax = mean + spread / 2,
            tMin = mean - spread / 2,
            code = code,
            rainChance = (wet * 100).roundToInt().coerceIn(0, 100),
            rain = rain,
            humidity = 35 + wet * 55,
            wind = 4 + r(4) * 30,
            windDir = (r(5) * 360).toInt(),
            uv = ((11 - 0.12 * abs(lat) + season * 3) * (1 - 0.6 * cloud)).coerceAtLeast(0.0),
            sunrise = clock(noon - halfDay),
            sunset = clock(noon + halfDay),
            wave = 0.3 + r(6) * 2.5,
            wavePeriod = 5 + r(7) * 8,
            waveDir = (r(8) * 360).toInt(),
        )
    }

    private fun clock(hours: Double): LocalTime {
        val minutes = ((hours * 60).roundToInt()).coerceIn(0, 24 * 60 - 1)
        return LocalTime.of(minutes / 60, minutes % 60)
    }

    /** The metric value of [name] at [hour] of [day]; temperatures peak at 15:00 and bottom out at 03:00. */
    private fun hourValue(name: String, day: Day, hour: Double): Any? {
        val temp = (day.tMax + day.tMin) / 2 + (day.tMax - day.tMin) / 2 * cos(2 * PI * (hour - 15) / 24)
        val light = hour >= day.sunrise.toSecondOfDay() / 3600.0 && hour < day.sunset.toSecondOfDay() / 3600.0
        return when (name) {
            "temperature_2m" -> temp
            "apparent_temperature" -> temp + (day.humidity - 50) * 0.04 - day.wind * 0.06
            "relative_humidity_2m" -> (day.humidity + 10 * cos(2 * PI * (hour - 4) / 24)).roundToInt().coerceIn(0, 100)
            "weather_code" -> day.code
            "precipitation_probability" -> (day.rainChance + 15 * sin(2 * PI * hour / 24)).roundToInt().coerceIn(0, 100)
            "precipitation" -> day.rain / 24
            "wind_speed_10m" -> day.wind * (0.6 + 0.4 * cos(2 * PI * (hour - 14) / 24))
            "wind_direction_10m" -> day.windDir
            "is_day" -> if (light) 1 else 0
            "wave_height" -> day.wave * (0.8 + 0.2 * cos(2 * PI * hour / 12))
            "wave_period" -> day.wavePeriod
            "wave_direction" -> day.waveDir
            else -> null
        }
    }

    private fun dayValue(name: String, day: Day): Any? = when (name) {
        "weather_code" -> day.code
        "temperature_2m_max" -> day.tMax
        "temperature_2m_min" -> day.tMin
        "precipitation_probability_max" -> day.rainChance
        "precipitation_sum" -> day.rain
        "wind_speed_10m_max" -> day.wind
        "uv_index_max" -> day.uv
        "sunrise" -> timeFormat.format(day.date.atTime(day.sunrise))
        "sunset" -> timeFormat.format(day.date.atTime(day.sunset))
        "wave_height_max" -> day.wave
        "wave_period_max" -> day.wavePeriod
        "wave_direction_dominant" -> day.waveDir
        else -> null
    }

    /** Unit conversion and labels for the units the request asked for. */
    private class Units(q: Map<String, String>) {
        val fahrenheit = q["temperature_unit"] == "fahrenheit"
        val wind = q["wind_speed_unit"] ?: "kmh"
        val inch = q["precipitation_unit"] == "inch"
        val imperial = q["length_unit"] == "imperial"

        fun label(name: String): String = when {
            name.startsWith("temperature") || name.startsWith("apparent") -> if (fahrenheit) "°F" else "°C"
            name.startsWith("wind_speed") -> mapOf("mph" to "mp/h", "ms" to "m/s", "kn" to "kn").getOrDefault(wind, "km/h")
            name.startsWith("wind_direction") || name.startsWith("wave_direction") -> "°"
            name.startsWith("precipitation_probability") || name.startsWith("relative_humidity") -> "%"
            name.startsWith("precipitation") -> if (inch) "inch" else "mm"
            name.startsWith("wave_height") -> if (imperial) "ft" else "m"
            name.startsWith("wave_period") -> "s"
            name == "sunrise" || name == "sunset" -> "iso8601"
            name == "weather_code" -> "wmo code"
            else -> ""
        }

        fun convert(name: String, value: Any?): JsonElement {
            val number = value as? Double ?: return when (value) {
                is Int -> JsonPrimitive(value)
                is String -> JsonPrimitive(value)
                else -> JsonNull
            }
            val converted = when {
                name.startsWith("temperature") || name.startsWith("apparent") -> if (fahrenheit) number * 9 / 5 + 32 else number
                name.startsWith("wind_speed") -> when (wind) { "mph" -> number / 1.609344; "ms" -> number / 3.6; "kn" -> number / 1.852; else -> number }
                name.startsWith("precipitation") -> if (inch) number / 25.4 else number
                name.startsWith("wave_height") -> if (imperial) number * 3.28084 else number
                else -> number
            }
            return JsonPrimitive(round(converted, if (name.startsWith("precipitation") && inch) 3 else 1))
        }
    }

    private fun round(value: Double, places: Int): Double {
        val scale = Math.pow(10.0, places.toDouble())
        return (value * scale).roundToLong() / scale
    }

    /** A number in [0, 1) fixed by the point (to 0.01°), the day and [salt]. */
    private fun unit(lat: Double, lon: Double, day: Long, salt: Int): Double {
        var h = (lat * 100).roundToLong() * -0x61c8864680b583ebL xor (lon * 100).roundToLong() * 0x5851f42d4c957f2dL xor
            day * 0x14057b7ef767814fL xor salt.toLong() * 0x2545f4914f6cdd1dL
        h = (h xor (h ushr 30)) * -0x40a7b892e31b1a47L
        h = (h xor (h ushr 27)) * -0x6b2fb644ecceee15L
        h = h xor (h ushr 31)
        return (h ushr 11).toDouble() / (1L shl 53).toDouble()
    }
}
