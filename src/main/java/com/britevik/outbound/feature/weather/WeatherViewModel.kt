/*
 * Loads weather for a trip and publishes it as a single State through a StateFlow. `load` first
 * classifies the trip against today's UTC date, then picks one anchor coordinate: the current
 * position for a trip in progress, otherwise the earliest itinerary stop. It then queries the
 * OpenMeteo forecast, climate-normal and marine calls for that point and replaces the state in one
 * assignment. The private helpers are pure reads of the trip and its places.
 */
package com.britevik.outbound.feature.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.britevik.outbound.core.model.Place
import com.britevik.outbound.core.model.Trip
import com.britevik.outbound.core.util.UTC
import com.britevik.outbound.core.util.parseApiDate
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WeatherViewModel : ViewModel() {

    /** Where the trip stands relative to today; decides which anchor to use. */
    enum class TripPhase { UPCOMING, IN_PROGRESS, PAST }

    data class State(
        val isLoading: Boolean = false,
        val locationName: String? = null,
        val forecast: OpenMeteoForecast? = null,
        val climate: ClimateNormal? = null,
        val marine: MarineConditions? = null,
        val planningDate: LocalDate? = null,
        val daysAway: Int? = null,
        val phase: TripPhase = TripPhase.IN_PROGRESS,
        val error: String? = null
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    fun load(trip: Trip, places: List<Place>, deviceLocation: Pair<Double, Double>? = null) {
        viewModelScope.launch {
            // Copying the old state keeps any previously shown weather visible while the refresh
            // runs.
            _state.value = _state.value.copy(isLoading = true, error = null)

            val phase = phaseOf(trip)
            val anchor = when (phase) {
                TripPhase.IN_PROGRESS -> currentCoordinate(places, deviceLocation)
                    ?: embarkation(places)
                TripPhase.UPCOMING, TripPhase.PAST -> embarkation(places)
            }
            if (anchor == null) {
                // A fresh State replaces everything, so stale weather from an earlier load is
                // dropped and isLoading is false.
                _state.value = State(error = "No location for this trip yet.")
                return@launch
            }
            val (name, coord) = anchor
            val (lat, lon) = coord
            // Only upcoming trips get a planning date (their start date).
            val planning = when (phase) {
                TripPhase.UPCOMING -> parseApiDate(trip.startDate)?.atZone(UTC)?.toLocalDate()
                TripPhase.IN_PROGRESS, TripPhase.PAST -> null
            }
            // Whole UTC days from today to the start date. For example, a start three days ahead
            // gives 3. Zero or negative results become null.
            val away = planning?.let { ChronoUnit.DAYS.between(LocalDate.now(UTC), it).toInt() }
                ?.takeIf { it > 0 }

            // The three endpoints are independent; each failure is isolated so one
            // Open-Meteo hiccup doesn't take the whole screen down.
            val forecast = runCatching { OpenMeteo.forecast(lat, lon) }.getOrNull()
            // Climate normals are only fetched for trips more than 10 days away.
            val climate = if ((away ?: 0) > OpenMeteo.FORECAST_HORIZON_DAYS && planning != null) {
                // `planning` is only non-null for UPCOMING trips, so climate normals never load
                // for trips in progress or past trips.
                runCatching { OpenMeteo.climateNormal(lat, lon, planning) }.getOrNull()
            } else null
            val marine = runCatching { OpenMeteo.marine(lat, lon) }.getOrNull()

            _state.value = State(
                isLoading = false,
                locationName = name,
                forecast = forecast,
                climate = climate,
                marine = marine,
                planningDate = planning,
                daysAway = away,
                phase = phase,
                error = if (forecast == null && climate == null) "Weather unavailable right now." else null
            )
        }
    }

    /**
     * Compares today's UTC date with the trip's start and end dates, and both bounds are inclusive
     * for IN_PROGRESS. A missing date leaves only the other bound to decide, so an end of
     * yesterday with no start gives PAST. With neither date, the trip counts as IN_PROGRESS.
     */
    private fun phaseOf(trip: Trip): TripPhase {
        val today = LocalDate.now(UTC)
        val start = parseApiDate(trip.startDate)?.atZone(UTC)?.toLocalDate()
        val end = parseApiDate(trip.endDate)?.atZone(UTC)?.toLocalDate()
        return when {
            start != null && end != null -> when {
                today > end -> TripPhase.PAST
                today < start -> TripPhase.UPCOMING
                else -> TripPhase.IN_PROGRESS
            }
            end != null && today > end -> TripPhase.PAST
            start != null && today < start -> TripPhase.UPCOMING
            else -> TripPhase.IN_PROGRESS
        }
    }

    /** The current coordinate: the device fix if we have one, else the
     *  itinerary leg that's underway today, else null (caller falls back). */
    private fun currentCoordinate(
        places: List<Place>,
        deviceLocation: Pair<Double, Double>?
    ): Pair<String?, Pair<Double, Double>>? {
        if (deviceLocation != null) return "Your location" to deviceLocation
        val today = LocalDate.now(UTC)
        // Takes the first match in list order, not the earliest by date, so overlapping legs
        // resolve by position.
        val underway = places.firstOrNull { p ->
            val s = parseApiDate(p.startDate)?.atZone(UTC)?.toLocalDate() ?: return@firstOrNull false
            // A missing end date makes the leg a single day, ending on its start date.
            val e = parseApiDate(p.endDate)?.atZone(UTC)?.toLocalDate() ?: s
            p.latitude != null && p.longitude != null && today >= s && today <= e
        }
        // The coordinate null checks in the predicate are what make these non-null assertions
        // hold.
        return underway?.let { (it.locationName ?: it.name) to (it.latitude!! to it.longitude!!) }
    }

    /** Earliest itinerary stop with coordinates. */
    private fun embarkation(places: List<Place>): Pair<String?, Pair<Double, Double>>? {
        val first = places
            .filter { it.latitude != null && it.longitude != null }
            .minByOrNull { parseApiDate(it.startDate) ?: Instant.MAX }
        return first?.let {
            (it.locationName ?: it.name) to (it.latitude!! to it.longitude!!)
        }
    }
}
