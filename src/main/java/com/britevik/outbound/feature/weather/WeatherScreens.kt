/*
 * Shows a small weather pill for a trip and, when tapped, a bottom sheet with the details.
 * WeatherButton gets a WeatherViewModel, asks it to load once the trip has places, and reads its
 * State. The pill prefers the live current reading and falls back to the climate average.
 * WeatherSheet reads the same State and picks one view: a loading spinner, an error message,
 * ClimateOutlook or LiveForecast. WeatherStat and DailyColumn are small building blocks used by
 * LiveForecast. Marine conditions are added below whichever view is chosen.
 */
package com.britevik.outbound.feature.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.Umbrella
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.ui.theme.OUTboundTheme
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The default model is keyed by "weather-" plus the trip id, so each trip gets its own ViewModel
 * instance in the owner's store, and the pill and the sheet always show that same instance's
 * state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeatherButton(
    trip: Trip,
    places: List<Place>,
    modifier: Modifier = Modifier,
    model: WeatherViewModel = viewModel(key = "weather-${trip.id}"),
) {
    // Collection pauses while the lifecycle is below started, so updates in the background only
    // appear on return.
    val state by model.state.collectAsStateWithLifecycle()
    // Sheet visibility is local UI state held across recompositions, not part of the model's
    // State.
    var showSheet by remember { mutableStateOf(false) }

    // The effect restarts when the trip id or the places list changes, and any load still running
    // from the earlier keys is cancelled. With no places nothing is requested, and the pill shows
    // whatever the model already holds.
    LaunchedEffect(trip.id, places) {
        if (places.isNotEmpty()) model.load(trip, places)
    }

    val current = state.forecast?.current
    // Rounds half up, so a reading of 71.5 shows as 72°. When there is no current reading,
    // climate's averageHigh is shown instead. If both are null, only the icon is drawn.
    val temperature = current?.temperature?.roundToInt()
        ?: state.climate?.averageHigh?.roundToInt()
    // Follows the same fallback order as the temperature, so the icon and the number come from the
    // same source whenever both exist.
    val code = current?.weatherCode ?: state.climate?.dominantCode
    // Unknown day/night falls back to the day icon.
    val isDay = (current?.isDay ?: 1) == 1

    // The first padding spaces the pill from its neighbours outside the clickable area. The second
    // padding is inside the clip and background, so it makes the tappable pill bigger.
    Row(
        modifier
            .padding(end = 8.dp)
            .clip(RoundedCornerShape(50))
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF66B3FF), Color(0xFF99D9FF)),
                ),
            )
            .clickable { showSheet = true }
            .padding(horizontal = 11.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            WeatherCode.icon(code, isDay),
            "Weather",
            Modifier.size(18.dp),
            tint = Color.White,
        )
        if (temperature != null) {
            Text(
                "$temperature°",
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
                color = Color.White,
                softWrap = false,
                maxLines = 1,
            )
        }
    }

    // Dismissing the sheet resets the flag, which removes the sheet from composition. Its state is
    // remembered again the next time it opens.
    if (showSheet) {
        ModalBottomSheet(
            onDismissRequest = { showSheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        ) {
            // The sheet gets the state snapshot read in this composition, so it updates live if a
            // load finishes while it is open.
            WeatherSheet(state)
        }
    }
}

@Composable
private fun WeatherSheet(state: WeatherViewModel.State) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            state.locationName ?: "Weather",
            style = MaterialTheme.typography.headlineSmall,
        )
        // Only the first matching branch is drawn. Loading hides everything else, and an error
        // hides data even when climate is present. Climate with data wins over a live forecast. If
        // nothing matches, only the title shows.
        when {
            state.isLoading -> CircularProgressIndicator()
            state.error != null -> Text(
                state.error,
                style = MaterialTheme.typography.bodyMedium,
                color = OUTboundTheme.colors.secondaryLabel,
                textAlign = TextAlign.Center,
            )
            state.climate?.hasData == true -> ClimateOutlook(state)
            state.forecast != null -> LiveForecast(state)
        }
        // Marine conditions are outside the when, so they also appear during loading or next to an
        // error.
        state.marine?.let { marine ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(OUTboundTheme.colors.info.copy(alpha = 0.1f))
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Waves, null, tint = OUTboundTheme.colors.info)
                Column {
                    Text(marine.description, style = MaterialTheme.typography.titleMedium)
                    // The height always has one decimal and the period is rounded: 4.0 ft and 8.6
                    // s give "4.0 ft seas, 9s period". Without a period the text stops after
                    // "seas".
                    Text(
                        "${"%.1f".format(marine.waveHeightFeet)} ft seas" +
                            (marine.wavePeriodSeconds?.let { ", ${it.roundToInt()}s period" } ?: ""),
                        style = MaterialTheme.typography.labelLarge,
                        color = OUTboundTheme.colors.secondaryLabel,
                    )
                }
            }
        }
    }
}

/**
 * Shows typical conditions for a date, used when the sheet's climate data is present.
 */
@Composable
private fun ClimateOutlook(state: WeatherViewModel.State) {
    // The caller has already checked climate, but the early return keeps this safe if it is called
    // on its own.
    val climate = state.climate ?: return
    // The month name follows the device locale, for example "July 4".
    val dateText = climate.date.format(DateTimeFormatter.ofPattern("MMMM d", Locale.getDefault()))

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The days-away line is left out when daysAway is null.
        state.daysAway?.let { days ->
            Text(
                "$days days away — beyond the forecast",
                style = MaterialTheme.typography.labelLarge,
                color = OUTboundTheme.colors.secondaryLabel,
            )
        }
        Icon(
            WeatherCode.icon(climate.dominantCode),
            null,
            Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        // Each bound falls back to a dash on its own, so a missing low gives something like "68° /
        // —°".
        Text(
            "${climate.averageHigh?.roundToInt() ?: "—"}° / ${climate.averageLow?.roundToInt() ?: "—"}°",
            style = MaterialTheme.typography.displayMedium,
        )
        Text(
            "Typical for $dateText",
            style = MaterialTheme.typography.bodyMedium,
            color = OUTboundTheme.colors.secondaryLabel,
        )
        // A fraction of 0.333 becomes "rain on 33% of them". When the fraction is null, the suffix
        // is empty.
        val rainNote =
            climate.wetDayFraction?.let { " · rain on ${(it * 100).roundToInt()}% of them" } ?: ""
        Text(
            "Based on ${climate.sampleCount} days of records from the last decade$rainNote",
            style = MaterialTheme.typography.labelMedium,
            color = OUTboundTheme.colors.secondaryLabel,
            textAlign = TextAlign.Center,
        )
        // The range line needs both extremes, so a single missing record hides it.
        if (climate.recordHigh != null && climate.recordLow != null) {
            Text(
                "Recorded range ${climate.recordLow.roundToInt()}° to ${climate.recordHigh.roundToInt()}°",
                style = MaterialTheme.typography.labelMedium,
                color = OUTboundTheme.colors.secondaryLabel,
            )
        }
    }
}

/**
 * Shows the current reading, three optional stats and up to ten daily columns.
 */
@Composable
private fun LiveForecast(state: WeatherViewModel.State) {
    val forecast = state.forecast ?: return
    val current = forecast.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Unlike the pill, a null isDay compares unequal to 1 here, so false is passed.
        Icon(
            WeatherCode.icon(current?.weatherCode, current?.isDay == 1),
            null,
            Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(
            "${current?.temperature?.roundToInt() ?: "—"}°",
            style = MaterialTheme.typography.displayLarge,
        )
        Text(
            WeatherCode.description(current?.weatherCode),
            style = MaterialTheme.typography.bodyLarge,
            color = OUTboundTheme.colors.secondaryLabel,
        )
        current?.feelsLike?.let {
            Text(
                "Feels like ${it.roundToInt()}°",
                style = MaterialTheme.typography.labelLarge,
                color = OUTboundTheme.colors.secondaryLabel,
            )
        }
        // Each stat is left out when its value is null, so the row can hold zero to three items.
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
            current?.windSpeed?.let {
                WeatherStat(Icons.Filled.Air, "${it.roundToInt()} mph", "Wind")
            }
            current?.humidity?.let {
                WeatherStat(Icons.Filled.Umbrella, "$it%", "Humidity")
            }
            // Only the first daily UV value is shown. An empty list or a null list drops the stat.
            forecast.daily?.uvIndex?.firstOrNull()?.let {
                WeatherStat(Icons.Filled.WbSunny, it.roundToInt().toString(), "UV index")
            }
        }
        // The "Next days" header and the row are both skipped when there are no daily dates.
        forecast.daily?.let { daily ->
            if (daily.time.isNotEmpty()) {
                Text(
                    "Next days",
                    Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.labelLarge,
                    color = OUTboundTheme.colors.secondaryLabel,
                )
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The loop runs over the indices of time, capped at ten: sixteen days show ten
                    // columns. The other daily lists use getOrNull, so a shorter or null list
                    // gives dashes instead of an index error.
                    items(daily.time.indices.take(10).toList()) { index ->
                        DailyColumn(
                            date = daily.time[index],
                            code = daily.weatherCode?.getOrNull(index),
                            high = daily.temperatureMax?.getOrNull(index),
                            low = daily.temperatureMin?.getOrNull(index),
                            rain = daily.precipitationProbability?.getOrNull(index),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a small icon with a value above a label. The icon has no content description, so the text
 * carries the meaning.
 */
@Composable
private fun WeatherStat(icon: ImageVector, value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, Modifier.size(18.dp), tint = OUTboundTheme.colors.secondaryLabel)
        Text(value, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = OUTboundTheme.colors.secondaryLabel,
        )
    }
}

/**
 * Draws one forecast day. Every input is nullable and is shown as a dash when absent.
 */
@Composable
private fun DailyColumn(date: LocalDate?, code: Int?, high: Double?, low: Double?, rain: Int?) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // "EEE" gives the short weekday in the device locale, such as "Mon".
        Text(
            date?.format(DateTimeFormatter.ofPattern("EEE", Locale.getDefault())) ?: "—",
            style = MaterialTheme.typography.labelLarge,
            color = OUTboundTheme.colors.secondaryLabel,
        )
        Icon(
            WeatherCode.icon(code),
            WeatherCode.description(code),
            Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        // A missing high shows as "—°".
        Text("${high?.roundToInt() ?: "—"}°", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
        Text(
            "${low?.roundToInt() ?: "—"}°",
            color = OUTboundTheme.colors.secondaryLabel,
            style = MaterialTheme.typography.labelMedium,
        )
        // A null chance counts as 0. The percentage only shows above 20, so 20% stays hidden and
        // 21% appears.
        if ((rain ?: 0) > 20) {
            Text(
                "$rain%",
                color = OUTboundTheme.colors.info,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
