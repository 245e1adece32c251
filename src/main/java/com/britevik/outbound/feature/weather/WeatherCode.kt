package com.britevik.outbound.feature.weather

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dehaze
import androidx.compose.material.icons.filled.Grain
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Thunderstorm
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.WbCloudy
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * WMO weather interpretation codes, as Open-Meteo reports them in `weather_code`, mapped to an icon
 * and a short description. A null or unknown code gets a plain cloud and "Unknown".
 */
object WeatherCode {

    /** Icon for [code]; clear and partly cloudy skies show a moon when [isDay] is false. */
    fun icon(code: Int?, isDay: Boolean = true): ImageVector = when (code) {
        0, 1 -> if (isDay) Icons.Filled.WbSunny else Icons.Filled.Bedtime
        2 -> if (isDay) Icons.Filled.WbCloudy else Icons.Filled.NightsStay
        3 -> Icons.Filled.Cloud
        45, 48 -> Icons.Filled.Dehaze
        51, 53, 55, 56, 57 -> Icons.Filled.Grain
        61, 63, 65, 66, 67, 80, 81, 82 -> Icons.Filled.WaterDrop
        71, 73, 75, 77, 85, 86 -> Icons.Filled.AcUnit
        95, 96, 99 -> Icons.Filled.Thunderstorm
        else -> Icons.Filled.Cloud
    }

    /** Short description of [code], e.g. "Partly cloudy". */
    fun description(code: Int?): String = when (code) {
        0 -> "Clear sky"
        1 -> "Mainly clear"
        2 -> "Partly cloudy"
        3 -> "Overcast"
        45 -> "Fog"
        48 -> "Freezing fog"
        51 -> "Light drizzle"
        53 -> "Drizzle"
        55 -> "Heavy drizzle"
        56 -> "Light freezing drizzle"
        57 -> "Freezing drizzle"
        61 -> "Light rain"
        63 -> "Rain"
        65 -> "Heavy rain"
        66 -> "Light freezing rain"
        67 -> "Freezing rain"
        71 -> "Light snow"
        73 -> "Snow"
        75 -> "Heavy snow"
        77 -> "Snow grains"
        80 -> "Light showers"
        81 -> "Showers"
        82 -> "Violent showers"
        85 -> "Light snow showers"
        86 -> "Snow showers"
        95 -> "Thunderstorm"
        96 -> "Thunderstorm with hail"
        99 -> "Thunderstorm with heavy hail"
        else -> "Unknown"
    }
}
